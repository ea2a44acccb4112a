/*
 * Displays a text-only form whose body is picked by a numeric type: 0 appends the control
 * instructions, 1 the about text and 2 the top score from the MIDlet, while any other value leaves
 * it empty. Its single Back command returns to the main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/*
    Form to show info
 */
class InfoForm extends Form implements CommandListener {

    private final GameMIDlet midlet;

    public InfoForm(GameMIDlet midlet, int type, String title) {
        super(title);
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
        // Type 2 shows the top score; of the show methods in GameMIDlet, only types 0 and 1 are
        // used.
        if (type == 0) {
            appendInstructions();
        } else if (type == 1) {
            appendAbout();
        } else if (type == 2) {
            appendTopScore();
        }
    }

    /*
    Called by AMS when user presses a soft key.
     */
    public void commandAction(Command cmd, Displayable dis) {

        // Neither argument is checked, since Back is the only command added.
        midlet.showMainMenu();
    }

    /*
     Append program instructions
     */
    private void appendInstructions() {

        append("You need to identify pairs of tiles and remove them pair by pair. However, a tile cannot be removed if there're tiles next to it at both side. "
                + "You can use hint to help identifying a pair. However, the no. of hints per round is limited.\n"
                + "2 - move cursor up\n"
                + "8 - move cursor down\n"
                + "4 - move cursor left\n"
                + "6 - move cursor right\n"
                + "5 - select a tile");
    }

    /*
    Append information about program
     */
    private void appendAbout() 
    {
        append("Tilecraft Games\n");
        append("Mahjong Solitaire\n");
        append("v. 1.00\n\n");
        append("Program by Tilecraft Games\n");
        append("(c) Tilecraft Games 2003.\n");
        append("All rights reserved.");
    }

    private void appendTopScore() 
    {
        // topScore is read at construction, so the form shows the value from when it was opened
        // and does not update.
        append("Top Score: " + String.valueOf(midlet.topScore));
    }
}
