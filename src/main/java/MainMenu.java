/*
 * Builds the main menu list, adding a resume entry only while the game is paused, and dispatches
 * selections to GameMIDlet navigation methods. Because the resume item may be absent, list
 * positions shift, so selections are matched by item text rather than by index. Both the Exit
 * command and the last item end the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    private final GameMIDlet midlet;
    private final Command selectCommand;
    private final Command exitCommand;

    /* Items in the main menu */
    private static final String[] MENU_ITEMS = {"Resume game", "New game", "Settings",
        "Difficulty", "Instructions", "About", "Exit game"};

    MainMenu(GameMIDlet midlet) {

        super("Menu", List.IMPLICIT);
        this.midlet = midlet;

        // When the game is not paused the list starts at "New game", so index 0 means a different
        // item in the two cases.
        if (midlet.paused) {
            append(MENU_ITEMS[0], null);
        }

        append(MENU_ITEMS[1], null);
        // Starts at 2 because items 0 and 1 were handled above; the rest always follow in array
        // order.
        for (int i = 2; i < MENU_ITEMS.length; i++) {
            append(MENU_ITEMS[i], null);
        }

        setSelectedIndex(0, true);

        selectCommand = new Command("Select", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);

        // add commands to the menu

        addCommand(selectCommand);
        addCommand(exitCommand);

        setCommandListener(this);
    }

    /*
     * Called by AMS when the user clicks a command key.
     */
    public void commandAction(Command command, Displayable displayable) 
    {
        // This runs before the command is checked, so it also runs for Exit; the list is never
        // empty because "New game" is always added.
        String currentItem = this.getString(getSelectedIndex());

        // If menu item was selected.

        if (command == selectCommand || command == List.SELECT_COMMAND) {

            if (currentItem.equals(MENU_ITEMS[0])) {

                System.out.println("Resume Game");

                // Resume game
                midlet.resumeGame();

            } else if (currentItem.equals(MENU_ITEMS[1])) {

                System.out.println("New Game");

                midlet.newGame();

            } else if (currentItem.equals(MENU_ITEMS[2])) 
            {
                // 0 makes the settings form return to this menu instead of resuming the game.
                midlet.showSettings(0);
            } 
            else if (currentItem.equals(MENU_ITEMS[3])) 
            {
                midlet.showDifficulty();
            }
            else if (currentItem.equals(MENU_ITEMS[4])) {

                midlet.showInstructions();

            } else if (currentItem.equals(MENU_ITEMS[5])) {

                midlet.showAbout();

            }
            else if (currentItem.equals(MENU_ITEMS[6])) {
                // Exit game
                midlet.exitGame();
            }
        } else if (command == exitCommand) {
            midlet.exitGame();
        }
    }
}
