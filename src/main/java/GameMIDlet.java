/*
 * Holds the shared game state (difficulty, sound, vibration, top score, paused flag) and switches
 * the display among the splash, menus, forms and board screen. The constructor builds the board
 * screen first, then the save manager, and loads the stored settings into the public fields, which
 * every screen reads and writes directly. Platform lifecycle calls start or pause the board, and
 * pausing routes to the pause menu. Menu screens call back here to resume, restart or move between
 * screens.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    /* the current difficulty level */
    public int level = 0;

    /* sound on/off state */
    public boolean soundOn;

    /* vibration on/off state */
    public boolean vibrationOn;

    /* the highest score ever */
    public int topScore;

    /* indicates if game was paused */
    public boolean paused = false;

    /* module to save/load data */
    public SaveManager saveManager = null;
    /* game screen */
    public BoardCanvas gameScreen =  null;

    public GameMIDlet() {
        gameScreen = new BoardCanvas(this);
        saveManager = new SaveManager(this);
        saveManager.loadSettings();
    }
    /* save settings */
    public void saveSettings() {
        saveManager.saveSettings();
    }
    /* called by AMS when MIDlet is started */
    public void startApp() {

        paused = false;

        // A null current screen marks the first start; a later start re-shows whatever screen was
        // last set.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            // first time running, show splash screen.
            Display.getDisplay(this).setCurrent(new SplashCanvas(this, 0));
        } else {
            Display.getDisplay(this).setCurrent(current);
            if (gameScreen != null) {
                if(current == gameScreen) {
                    gameScreen.start();
                }
            }
        }
    }

    public void pauseApp() {
        pauseGame();
    }

    public void pauseGame() {
        if (gameScreen != null) {
            // The paused flag is set before the pause menu appears, and MainMenu reads it when
            // built to decide whether to offer its resume item.
            paused = true;
            gameScreen.stop();
            Display.getDisplay(this).setCurrent(new PauseMenu(this));
        }
    }

    public void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.endGame();
        }
    }

    public void showMainMenu() {
        System.gc();
        Display.getDisplay(this).setCurrent(new MainMenu(this));
    }

    public void exitGame() {
        System.gc();
        destroyApp(false);
        notifyDestroyed();
    }

    /* resume the paused game and show the game screen */
    public void resumeGame() {
        System.gc();
        paused = false;
        gameScreen.resume();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void newGame() {
        System.gc();
        paused = false;
        // restart receives the current level, so a difficulty picked in DifficultyList takes
        // effect from the next new game.
        gameScreen.restart(level);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void showMenuAfterGame() {
        System.gc();
        Display.getDisplay(this).setCurrent(new MainMenu(this));
    }

    /* show title screen */
    public void showTitleScreen() {
        Display.getDisplay(this).setCurrent(new SplashCanvas(this, 1));
    }

    /* show instructions */
    public void showInstructions() {
        Display.getDisplay(this).setCurrent(new InfoForm(this, 0, "Instructions"));
    }

    /* show about info */
    public void showAbout() {
        Display.getDisplay(this).setCurrent(new InfoForm(this, 1, "About"));
    }

    /* show settings form */
    public void showSettings(int returnTo) {
        // returnTo tells the settings form where to go after OK: 1 resumes the game, and any other
        // value shows the main menu.
        Display.getDisplay(this).setCurrent(new SettingsForm(this, gameScreen, returnTo));
    }

    public void showDifficulty() {
        System.gc();
        Display.getDisplay(this).setCurrent(new DifficultyList(this));
    }
}
