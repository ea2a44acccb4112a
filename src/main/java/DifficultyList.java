/*
 * Shows the three difficulty choices as an implicit list, preselected at the MIDlet's stored
 * level. Choosing one writes its index back to that shared level field, saves settings and returns
 * to the main menu, while Back returns without saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DifficultyList
        extends List implements CommandListener {

    private final GameMIDlet midlet;
    private final Command selectCommand;
    private final Command backCommand;

    public DifficultyList(GameMIDlet midlet) {

        super("Difficulty", List.IMPLICIT);
        
        this.midlet = midlet;

        append("Easy", null);
        append("Normal", null);
        append("Difficult", null);
        
        // The item index doubles as the level value, so midlet.level must be 0, 1 or 2 for this
        // selection to be valid.
        setSelectedIndex(midlet.level, true /* state */);

        selectCommand = new Command("Select", Command.OK, 1);
        backCommand = new Command("Back", Command.EXIT, 1);

        addCommand(selectCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    /*
    Called by AMS when user presses a command key.
     */
    public void commandAction(Command command, Displayable displayable) {

        // a menu item was selected?
        if (command == selectCommand || command == List.SELECT_COMMAND) {
             // The level is set before saveSettings so that the new value is the one written to
             // storage.
             midlet.level = getSelectedIndex();
             System.out.println("Level = "+midlet.level);
             midlet.saveSettings();
             midlet.showMainMenu();
        } else if (command == backCommand) {
            midlet.showMainMenu();
        }
    }
}
