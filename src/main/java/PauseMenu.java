import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/* Menu that appears after game is paused */
public class PauseMenu
        extends List implements CommandListener {

    private final GameMIDlet midlet;
    private final Command selectCommand;

    /* item titles */
    private static final String[] ITEMS = {"Resume game", "Settings", "Back to title"};

    /**
     * The menu has no Back or Exit command, so the only way out is through one of the items.
     */
    public PauseMenu(GameMIDlet midlet) {

        super("Paused", List.IMPLICIT);
        this.midlet = midlet;

        for (int i = 0; i < ITEMS.length; i++) {
            append(ITEMS[i], null);
        }

        selectCommand = new Command("Select", Command.OK, 1);
        addCommand(selectCommand);

        setCommandListener(this);
    }

    /*
     Called by AMS when user presses a command key.
     */
    public void commandAction(Command command, Displayable displayable) {

        // Items are matched by label, like in MainMenu.
        String s = getString(getSelectedIndex());

        // a menu item was selected?
        if (command == selectCommand || command == List.SELECT_COMMAND) {
            // Settings opens with 1, so OK resumes the game. "Back to title" leaves paused set, so
            // the main menu after the title still offers "Resume game".
            if (s.equals(ITEMS[0])) {
                // Resume game
                midlet.resumeGame();
            } else if (s.equals(ITEMS[1])) {
                // Settings
                midlet.showSettings(1);
            } else if (s.equals(ITEMS[2])) {
                // Back to title
                midlet.showTitleScreen();
            }               
        }
    }
}
