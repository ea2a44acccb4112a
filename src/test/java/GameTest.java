/*
 * Drives the whole game end to end through PhoneTest. Each test starts the MIDlet in the headless
 * emulator, walks the menus with choose and press, picks tiles with the cursor, and then checks
 * BoardCanvas and GameMIDlet fields or the captured console output. Tests that need a known board
 * pause the game, lay out tiles with layOutWhilePaused and resume, so the tiles are replaced while
 * play is stopped. The helpers use the shared midlet and board fields that start() sets, so
 * start() must come first. exit() ends a game still running after each test, so the next start
 * gets a new MIDlet.
 */
import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/* One test for each thing the game offers, pressing the phone's keys as a player does */
public class GameTest extends PhoneTest {

    /* a matching pair, free at the ends of the top row */
    private static final int[][] LAST_PAIR = {{7, 1, 0, 1}, {7, 8, 0, 1}};

    /**
     * Runs after every test, passed or failed, so that no game outlives its test.
     */
    @After
    public void exit() {
        exitIfRunning();
    }

    private static void newGame() {
        // Must be called on a menu that offers New game; it returns only once the board canvas is
        // on screen.
        choose("New game");
        waitForScreen(BoardCanvas.class);
    }

    private static void waitForState(int state) {
        // Polls board.state every 20 ms through waitFor and fails after 15000 ms.
        waitFor("state " + state, () -> board.state == state);
    }

    private static void waitForLevel(int levelIndex) {
        // A level counts as started only when its index matches, the board holds all 144 tiles
        // again and the state has left STATE_CLEAR. Checking the index alone could pass while the
        // cleared board is still shown.
        waitFor("level " + levelIndex, () -> board.levelIndex == levelIndex && board.tileList.size() == 144
                && board.state != BoardCanvas.STATE_CLEAR);
    }

    /* on the settings form, whose focus opens on its last item */
    private static void switchSoundAndVibration() {
        // SELECT switches the focused last item, UP moves to the item before it, and the second
        // SELECT switches that one too, so calling this twice restores both settings.
        press("SELECT");
        press("UP");
        press("SELECT");
    }

    private static int count(String text) {
        // With limit -1, trailing empty pieces are kept, so n matches give n + 1 pieces. For
        // example, "a tone b tone" split on "tone" gives 3 pieces, a count of 2. The text is read
        // as a regular expression.
        return printed().split(text, -1).length - 1;
    }

    private static void forgetSavedRecords() {
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, so the loop ends at once
        // there. Children are deleted first because File.delete does not remove a folder that
        // still holds files.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    @Test
    public void startShowsCompanySplashThenTitleThenMenu() {
        // Cleared before start so that the check below sees only what this launch printed.
        clearPrinted();
        start();
        assertTrue(firstScreen instanceof SplashCanvas);
        // startMillis runs from Headless.main to the main menu, so 4500 ms is a lower bound for
        // the two splash screens.
        assertTrue("two splash screens of 2.5 s each", startMillis >= 4500);
        // On failure, the whole captured output is shown as the assertion message.
        assertFalse(printed(), printed().contains("not found"));
        List menu = (List) current();
        assertEquals(6, menu.size());
        assertEquals("New game", menu.getString(0));
    }

    @Test
    public void newGameShowsTheBoardOfTheChosenLevel() {
        start();
        newGame();
        assertEquals(144, board.tileList.size());
        assertEquals(midlet.level, board.levelIndex);
        assertEquals(4, board.hints);
        assertEquals(900, board.timeLeft);
        assertFalse(midlet.paused);
    }

    @Test
    public void aSelectedPairIsRemovedAndAddsTime() {
        start();
        newGame();
        Tile first = null;
        Tile second = null;
        // Finds the first pair, in tileList order, of matching faces where both tiles are free and
        // on top of their stack. pick reaches a place by col and row only, so a covered tile could
        // not be chosen. If no pair is found, first stays null and the test fails at the first
        // pick.
        for (int i = 0; second == null && i < board.tileList.size(); i++) {
            Tile tile = (Tile) board.tileList.elementAt(i);
            for (int k = i + 1; second == null && k < board.tileList.size(); k++) {
                Tile other = (Tile) board.tileList.elementAt(k);
                if (face(tile) == face(other) && isOpen(tile) && isOpen(other)) {
                    first = tile;
                    second = other;
                }
            }
        }
        // timeLeft is set low so that the bonus stays below the level's cap and shows: it must
        // rise by more than 50.
        board.timeLeft = 300;
        pick(first.col, first.row);
        pick(second.col, second.row);
        assertEquals(142, board.tileList.size());
        assertNull(board.tiles[first.col][first.row][first.layer]);
        assertNull(board.tiles[second.col][second.row][second.layer]);
        assertTrue("time bonus", board.timeLeft > 300 + 50);
    }

    /* tiles of one face match; the four flowers share one, the four seasons another */
    private static int face(Tile tile) {
        // Types 34..37 map to 34 and types 38..41 map to 38. For example, 35 and 37 both give 34
        // and match, while 37 and 38 give 34 and 38 and do not.
        return tile.type < 34 ? tile.type : tile.type < 38 ? 34 : 38;
    }

    private static boolean isOpen(Tile tile) {
        return board.isFree(tile.col, tile.row, tile.layer) && board.topLayer(tile.col, tile.row) == tile.layer;
    }

    @Test
    public void hintsShowAPairWithoutRemovingItAndRunOut() {
        start();
        newGame();
        clearPrinted();
        // There are five presses against four hints, so the fifth must do nothing. The checks for
        // a count of 4 tones and 0 hints left confirm this.
        for (int i = 0; i < 5; i++) {
            press("ASTERISK");
        }
        assertEquals(0, board.hints);
        assertEquals(144, board.tileList.size());
        assertEquals("each hint shows its pair", 4, count("tone 880 Hz"));
        // selCol of -1 shows that no tile is selected after the hints.
        assertEquals(-1, board.selCol);
    }

    @Test
    public void whenTimeRunsOutTheGameIsOverAndTheMenuShows() {
        start();
        newGame();
        press("ASTERISK");
        // Setting timeLeft to 3 lets the clock run out within the wait instead of from 900.
        board.timeLeft = 3;
        waitForState(BoardCanvas.STATE_GAME_OVER);
        waitForScreen(MainMenu.class);
        assertEquals("New game", ((List) current()).getString(0));
        // After game over, paused stays false.
        assertFalse(midlet.paused);
    }

    @Test
    public void aClearedBoardLeadsToTheNextLevelThenBackToTheFirst() {
        start();
        newGame();
        // The board is replaced by one pair at (1,0) and (8,0) on layer 1. Taking it clears the
        // board, and level 1 follows with 3 hints and 750 of time.
        layOutWhilePaused(LAST_PAIR);
        pick(1, 0);
        pick(8, 0);
        assertEquals(BoardCanvas.STATE_CLEAR, board.state);
        waitForLevel(1);
        assertEquals(3, board.hints);
        assertEquals(750, board.maxTime);

        layOutWhilePaused(LAST_PAIR);
        // Setting levelIndex to the last level makes the next clear wrap round to level 0 without
        // playing the levels between.
        board.levelIndex = board.levelCount - 1;
        pick(1, 0);
        pick(8, 0);
        waitForLevel(0);
    }

    @Test
    public void withNoPairLeftTheBoardIsShuffled() {
        start();
        newGame();
        // after the first pair goes, the two stacks show 12 over 11 and 11 over 12: no free pair
        layOutWhilePaused(new int[][] {{7, 1, 0, 1}, {7, 8, 0, 1},
            {11, 3, 5, 1}, {12, 3, 5, 2}, {12, 6, 5, 1}, {11, 6, 5, 2}});
        // Cleared so that the Vibra check below sees only what followed the last pair's removal.
        clearPrinted();
        pick(1, 0);
        pick(8, 0);
        // Only the four stacked tiles remain. A matching pair now being free shows they were laid
        // out again, and Vibra shows the phone was told to vibrate.
        assertEquals(4, board.tileList.size());
        assertTrue(board.hasMatchingPair());
        assertTrue(printed().contains("Vibra"));
        // Both stacks, at columns 3 and 6 of row 5, still fill layers 1 and 2.
        for (int layer = 1; layer <= 2; layer++) {
            assertTrue(board.tiles[3][5][layer] != null && board.tiles[6][5][layer] != null);
        }
    }

    @Test
    public void pauseStopsTheGameAndOffersResumeSettingsAndTitle() {
        start();
        newGame();
        press("ASTERISK");
        press("SOFT1");
        waitForScreen(PauseMenu.class);
        assertTrue(midlet.paused);
        // The value read while paused must not change over half a second.
        int frozen = board.timeLeft;
        pause(500);
        assertEquals(frozen, board.timeLeft);

        choose("Settings");
        waitForScreen(SettingsForm.class);
        // SOFT1 on the settings form opened from pause returns straight to the board, which must
        // then count down again.
        press("SOFT1");
        waitForScreen(BoardCanvas.class);
        pause(500);
        assertTrue("running again", board.timeLeft < frozen);

        // pauseApp is called as the platform would call it, and it must bring up the same pause
        // menu.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        waitForScreen(PauseMenu.class);
        // Back to title is chosen with SELECT. The title splash shows before the main menu, which
        // then offers Resume game.
        choose("Back to title", "SELECT");
        waitForScreen(SplashCanvas.class);
        waitForScreen(MainMenu.class);
        choose("Resume game");
        waitForScreen(BoardCanvas.class);
        frozen = board.timeLeft;
        pause(500);
        assertTrue("running again", board.timeLeft < frozen);
    }

    @Test
    public void settingsAreSavedAndReadBackByTheNextStart() {
        forgetSavedRecords();
        // --rms file makes the emulator keep records on disk, so they are still there at the
        // second start.
        start("--rms", "file");
        assertTrue(midlet.soundOn && midlet.vibrationOn);
        choose("Settings");
        waitForScreen(SettingsForm.class);
        switchSoundAndVibration();
        press("SOFT1");
        waitForScreen(MainMenu.class);
        assertFalse(midlet.soundOn || midlet.vibrationOn);
        // The game is ended directly rather than through the menu before it is started again.
        midlet.exitGame();

        start("--rms", "file");
        assertFalse(midlet.soundOn || midlet.vibrationOn);
    }

    @Test
    public void difficultyIsSavedAndUsedByTheNextNewGame() {
        forgetSavedRecords();
        start("--rms", "file");
        choose("Difficulty");
        waitForScreen(DifficultyList.class);
        // Normal is chosen with SELECT and Difficult with the default soft key, so both ways of
        // choosing are covered.
        choose("Normal", "SELECT");
        waitForScreen(MainMenu.class);
        assertEquals(1, midlet.level);
        choose("Difficulty");
        waitForScreen(DifficultyList.class);
        choose("Difficult");
        waitForScreen(MainMenu.class);
        midlet.exitGame();

        start("--rms", "file");
        assertEquals(2, midlet.level);
        newGame();
        // Level 2 brings 2 hints and 600 of time, matching the third entry checked in RulesTest.
        assertEquals(2, board.levelIndex);
        assertEquals(2, board.hints);
        assertEquals(600, board.maxTime);
    }

    @Test
    public void instructionsAndAboutGoBackToTheMenu() {
        start();
        choose("Instructions");
        waitForScreen(InfoForm.class);
        // Both info screens are the same form class, so the title tells them apart.
        assertEquals("Instructions", ((Form) current()).getTitle());
        press("SOFT1");
        waitForScreen(MainMenu.class);
        choose("About", "SELECT");
        waitForScreen(InfoForm.class);
        assertEquals("About", ((Form) current()).getTitle());
        press("SOFT1");
        waitForScreen(MainMenu.class);
    }

    private static void waitForExit() {
        // The game has ended once the emulator's current MIDlet is no longer the one that was
        // started.
        waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitFromTheMenuItemAndFromTheExitCommand() {
        start();
        choose("Exit game");
        waitForExit();
        GameMIDlet first = midlet;
        start();
        // A second start yields a new MIDlet object, on whose main menu SOFT1 is the Exit command.
        assertNotSame(first, midlet);
        press("SOFT1");
        waitForExit();
    }

    /* leave one pair, choose its first tile twice, which is refused, then clear the board */
    private static void refuseAChoiceThenClearTheLastPair() {
        layOutWhilePaused(LAST_PAIR);
        clearPrinted();
        // The first pick selects the tile and the second chooses the same tile again, which is
        // refused. The third pick and the one at (8,0) then clear the pair.
        pick(1, 0);
        pick(1, 0);
        pick(1, 0);
        pick(8, 0);
    }

    @Test
    public void soundAndVibrationOnlyWhileSwitchedOn() {
        start();
        newGame();
        refuseAChoiceThenClearTheLastPair();
        // With both switched on, one such round prints exactly one tune, one tone and one
        // vibration.
        assertEquals(1, count("Sound: tune"));
        assertEquals(1, count("Sound: tone"));
        assertEquals(1, count("Vibra"));
        waitForLevel(1);

        press("SOFT1");
        waitForScreen(PauseMenu.class);
        choose("Settings");
        waitForScreen(SettingsForm.class);
        // Both are switched off through the pause menu's settings, after which the same round must
        // print neither.
        switchSoundAndVibration();
        press("SOFT1");
        waitForScreen(BoardCanvas.class);
        refuseAChoiceThenClearTheLastPair();
        assertEquals(BoardCanvas.STATE_CLEAR, board.state);
        assertFalse(printed(), printed().contains("Sound") || printed().contains("Vibra"));
    }
}
