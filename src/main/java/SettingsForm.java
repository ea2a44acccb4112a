/*
 * Shows sound and vibration as checkboxes in a multiple-choice group seeded from the MIDlet's
 * current flags. Pressing OK copies both check states back and saves settings. It then resumes the
 * game or returns to the main menu, according to the returnTo value the caller passed in.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/* For editing game options */
public class SettingsForm extends Form implements CommandListener {

    private ChoiceGroup options;
    private final BoardCanvas gameScreen;
    private final GameMIDlet midlet;
    private final int returnTo;
    
    public SettingsForm(GameMIDlet midlet, BoardCanvas gameScreen, int returnTo) {
        super("Settings");
        this.midlet = midlet;
        this.gameScreen = gameScreen;
        this.returnTo = returnTo;
        
        // Game options
        options = new ChoiceGroup("", Choice.MULTIPLE);
        options.append("Sound", null);
        // Index 0 is sound and index 1 is vibration; commandAction reads the same indexes back.
        options.setSelectedIndex(0, midlet.soundOn);
        if (0 == 0) {
            options.append("Vibration", null);
            options.setSelectedIndex(1, midlet.vibrationOn);
        }
        append(options);
        addCommand(new Command("OK", Command.CANCEL, 1));
        setCommandListener(this);
    }

    /*
     Called by AMS when user presses a soft key.
     */
    public void commandAction(Command cmd, Displayable dis) {
        // The command is identified by its label; the only command added here is labelled OK.
        if (cmd.getLabel().equals("OK")) {
            midlet.soundOn = options.isSelected(0);
            if (0 == 0) {
                midlet.vibrationOn = options.isSelected(1);
                try {
                    if(midlet.vibrationOn)
                    {
                        midlet.vibrationOn = true;
                    }
                    else
                    {
                        midlet.vibrationOn = false;
                    }
                } catch (Exception e) {
                    System.out.println("error2=" + e);
                }
            }
            // Settings are saved before navigating, so the stored flags match what the other
            // screens read.
            midlet.saveSettings();
            try{
            // returnTo 1 comes from the pause menu, so OK goes straight back to the board; the
            // main menu passes 0.
            if(returnTo == 1) {
                midlet.resumeGame();
            } else {
                midlet.showMainMenu();
            }
            }catch(Exception e) {
                 System.out.println("error3=" + e);
            }
        }
    
    }
}
