import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/* Starts the game in MicroEmulator, headless, as the phone does, and presses the phone's buttons as a player does */
public abstract class PhoneTest {

    protected static GameMIDlet midlet;
    protected static BoardCanvas board;
    private static Display display;
    /* the first screen shown, and how long the way to the main menu took */
    protected static Displayable firstScreen;
    protected static long startMillis;
    /* what the game and the phone printed since the last reset */
    protected static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // Installed once per class load: whatever goes through System.out is also copied into
        // printed. Only writes of byte arrays are copied, since write(int) is not overridden.
        System.setOut(new PrintStream(System.out) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                // The game's threads print while the test reads and resets, so every access locks
                // printed.
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        });
    }

    /* start the game and wait through the company splash and the title, up to the main menu */
    protected static void start(String... options) {
        long begin = System.currentTimeMillis();
        // The options come first, then the class loader flag and the MIDlet: start("--rms",
        // "file") gives {"--rms", "file", "--usesystemclassloader", "GameMIDlet"}.
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--usesystemclassloader";
        args[options.length + 1] = "GameMIDlet";
        Headless.main(args);
        waitFor("the game to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && current() != null);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Fixed once per start; after a restart the fields point at the new game.
        board = midlet.gameScreen;
        display = Display.getDisplay(midlet);
        firstScreen = current();
        waitForScreen(MainMenu.class);
        // Counts from launch, so it covers both splashes and the emulator's own start.
        startMillis = System.currentTimeMillis() - begin;
    }

    protected static void exitIfRunning() {
        // Only the game this class started is ended, and not again after it exited by itself.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.exitGame();
        }
    }

    protected static Displayable current() {
        // Asks the MIDlet current now, not the saved display, so it still answers after the game
        // has ended.
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    protected static void waitForScreen(Class type) {
        waitFor("a " + type.getName(), () -> type.isInstance(current()));
        pause(150);
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 s, checking every 20 ms; fail throws an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            pause(20);
        }
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    protected static void clearPrinted() {
        synchronized (printed) {
            printed.reset();
        }
    }

    /* press and release one of the phone's buttons: SOFT1, SOFT2, SELECT, UP, DOWN, LEFT, RIGHT, 5, ASTERISK */
    protected static void press(String name) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getName().equals(name)) {
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                // the phone handles its events in turn: wait until it comes to this one
                AtomicBoolean handled = new AtomicBoolean();
                // Runs only after the key events queued before it, so the press is handled when
                // this is set; the wait also ends if the press ended the game.
                display.callSerially(() -> handled.set(true));
                waitFor("the phone to handle " + name, () -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet);
                return;
            }
        }
        fail("no button " + name);
    }

    /* on a menu, move to the item and choose it with the soft key of the menu's Select command */
    protected static void choose(String item) {
        choose(item, "SOFT2");
    }

    /* on a menu, move to the item and choose it with the given key */
    protected static void choose(String item, String key) {
        List list = (List) current();
        int index = -1;
        // With equal items the last one wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                index = i;
            }
        }
        assertTrue(item + " is offered", index >= 0);
        while (list.getSelectedIndex() != index) {
            press(list.getSelectedIndex() < index ? "DOWN" : "UP");
        }
        press(key);
    }

    /* move the game's cursor with the navigation keys */
    protected static void moveCursorTo(int col, int row) {
        // Columns first, then rows, one key press per step.
        while (board.cursorCol != col) {
            press(board.cursorCol < col ? "RIGHT" : "LEFT");
        }
        while (board.cursorRow != row) {
            press(board.cursorRow < row ? "DOWN" : "UP");
        }
    }

    /* choose the tile at col, row with the cursor and '5' */
    protected static void pick(int col, int row) {
        moveCursorTo(col, row);
        press("5");
    }

    /* clear the board and lay out tiles given as {type, col, row, layer} */
    protected static void layOut(int[][] tiles) {
        board.tileList.removeAllElements();
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 8; row++) {
                for (int layer = 0; layer < 5; layer++) {
                    board.tiles[col][row][layer] = null;
                }
            }
        }
        for (int i = 0; i < tiles.length; i++) {
            // The rows give {type, col, row, layer}, but placeTile takes the type last.
            board.placeTile(tiles[i][1], tiles[i][2], tiles[i][3], tiles[i][0]);
        }
    }

    /* pause the running game with the soft key, lay out tiles, and resume from the pause menu */
    protected static void layOutWhilePaused(int[][] tiles) {
        press("SOFT1");
        waitForScreen(PauseMenu.class);
        pause(200);
        layOut(tiles);
        choose("Resume game");
        waitForScreen(BoardCanvas.class);
    }
}
