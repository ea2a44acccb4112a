/*
 * Checks the board rules by calling BoardCanvas methods and setting its fields directly, on one
 * game started once for the class and ended after it. Each test first lays out its own tiles with
 * layOut, or starts a level, so it checks the board it set up. choosePair acts out a selection
 * followed by a match the way the cursor would. The tile count it returns shows whether a pair was
 * taken: the same count means refused, two fewer means removed.
 */
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/* The rules of play, on the board of the game as MicroEmulator starts it */
public class RulesTest extends PhoneTest {

    @BeforeClass
    public static void startGame() {
        // A single start serves all the tests, since each start waits through both splash screens.
        start();
    }

    @AfterClass
    public static void exitGame() {
        exitIfRunning();
    }

    /* select the tile at one place, then choose the one at another; returns the tiles left */
    private static int choosePair(int col, int row, int matchCol, int matchRow) {
        // The cursor fields are set directly instead of moved with keys, with the layer set to the
        // top tile of that place.
        board.cursorCol = col;
        board.cursorRow = row;
        board.cursorLayer = board.topLayer(col, row);
        board.selectCursorTile();
        board.cursorCol = matchCol;
        board.cursorRow = matchRow;
        board.cursorLayer = board.topLayer(matchCol, matchRow);
        // matchCursorTile runs only while a selected tile awaits its match. When the first choice
        // was refused, the mode differs and the second place is never chosen.
        if (board.highlightMode == BoardCanvas.MATCH_SELECT) {
            board.matchCursorTile();
        }
        return board.tileList.size();
    }

    @Test
    public void freeTilesHaveAnEmptySideOrEndTheRow() {
        // Eight tiles lie in row 2, layer 1, at columns 0-3, 5-6 and 8-9. Columns 0 and 9 end the
        // row, column 1 has tiles on both sides, column 3 has column 4 empty to its right, and
        // column 5 has it empty to its left.
        layOut(new int[][] {{0, 0, 2, 1}, {1, 1, 2, 1}, {2, 2, 2, 1}, {3, 3, 2, 1},
            {4, 5, 2, 1}, {5, 6, 2, 1}, {6, 8, 2, 1}, {7, 9, 2, 1}});
        assertTrue("left end", board.isFree(0, 2, 1));
        assertTrue("right end", board.isFree(9, 2, 1));
        assertFalse("both sides taken", board.isFree(1, 2, 1));
        assertTrue("right side empty", board.isFree(3, 2, 1));
        assertTrue("left side empty", board.isFree(5, 2, 1));
        assertFalse("no tile", board.isFree(4, 2, 1));
    }

    @Test
    public void typesMatchWhenEqualOrWithinFlowersOrWithinSeasons() {
        // Each case is {type, type, 1 if they match}. 34 and 37 lie within 34..37 and 38 and 41
        // within 38..41, while 37 and 38, and 33 and 34, cross a group boundary. Placing the tiles
        // at both ends of row 0 keeps them free.
        int[][] cases = {{0, 0, 1}, {0, 1, 0}, {34, 37, 1}, {38, 41, 1}, {37, 38, 0}, {33, 34, 0}};
        for (int i = 0; i < cases.length; i++) {
            layOut(new int[][] {{cases[i][0], 0, 0, 1}, {cases[i][1], 9, 0, 1}});
            assertEquals(cases[i][0] + " and " + cases[i][1], cases[i][2] == 1, board.hasMatchingPair());
        }
    }

    @Test
    public void aCoveredTileIsNeitherAPairNorAHint() {
        // Two 5s are laid out, the second covered by a 6 on layer 2. That 6 was placed third, so
        // it is element 2 of tileList. It must leave both the array and the list before the pair
        // counts.
        layOut(new int[][] {{5, 0, 0, 1}, {5, 4, 4, 1}, {6, 4, 4, 2}});
        assertFalse(board.hasMatchingPair());
        assertFalse(board.autoMatch());
        board.tiles[4][4][2] = null;
        board.tileList.removeElementAt(2);
        assertTrue(board.hasMatchingPair());
        assertTrue(board.autoMatch());
        assertEquals(2, board.tileList.size());
    }

    @Test
    public void choicesAreRefusedForTheSameTileATileNotFreeOrNotMatching() {
        board.startLevel(0);
        // In row 0, layer 1, 3s lie at columns 0, 1 and 5 and 4s at columns 2 and 7. Column 1 sits
        // between columns 0 and 2, so it is not free. Each refused choice leaves all 5 tiles, and
        // only columns 0 with 5 remove a pair.
        layOut(new int[][] {{3, 0, 0, 1}, {3, 1, 0, 1}, {4, 2, 0, 1}, {3, 5, 0, 1}, {4, 7, 0, 1}});
        assertEquals("the same tile", 5, choosePair(0, 0, 0, 0));
        assertEquals("not free", 5, choosePair(0, 0, 1, 0));
        assertEquals("not matching", 5, choosePair(0, 0, 2, 0));
        assertEquals("a tile not free is not selected", 5, choosePair(1, 0, 5, 0));
        assertEquals(BoardCanvas.MATCH_NONE, board.highlightMode);
        assertEquals(3, choosePair(0, 0, 5, 0));
    }

    @Test
    public void theTimeBonusIsCappedAtTheLevelsTime() {
        board.startLevel(0);
        layOut(new int[][] {{3, 0, 0, 1}, {3, 9, 0, 1}, {4, 0, 7, 1}, {4, 9, 7, 1}});
        // 100 becomes 170, a bonus of 70. From 10 below maxTime the same bonus would go past it,
        // so timeLeft stops at maxTime.
        board.timeLeft = 100;
        choosePair(0, 0, 9, 0);
        assertEquals(170, board.timeLeft);
        board.timeLeft = board.maxTime - 10;
        choosePair(0, 7, 9, 7);
        assertEquals(board.maxTime, board.timeLeft);
    }

    @Test
    public void theLastTwoTilesOneOverTheOtherAreLaidSideBySide() {
        board.startLevel(0);
        // After the 3s go, only the two 8s stacked at (4,4) are left. They are laid side by side
        // at (5,5) and (6,5) on layer 1, where they form a free pair.
        layOut(new int[][] {{3, 0, 0, 1}, {3, 9, 0, 1}, {8, 4, 4, 1}, {8, 4, 4, 2}});
        assertEquals(2, choosePair(0, 0, 9, 0));
        assertNotNull(board.tiles[5][5][1]);
        assertNotNull(board.tiles[6][5][1]);
        assertTrue(board.hasMatchingPair());
    }

    @Test
    public void threeLayoutsWithTheirTimesAndHints() {
        int[] times = {900, 750, 600};
        int[] hints = {4, 3, 2};
        // The three places (0,0,1), (1,2,2) and (2,2,3), filled or empty, tell the three layouts
        // apart.
        boolean[][] places = {{false, true, false}, {true, true, true}, {true, false, false}};
        for (int level = 0; level < 3; level++) {
            board.startLevel(level);
            assertEquals(144, board.tileList.size());
            assertEquals(times[level], board.maxTime);
            assertEquals(hints[level], board.hints);
            assertEquals(places[level][0], board.tiles[0][0][1] != null);
            assertEquals(places[level][1], board.tiles[1][2][2] != null);
            assertEquals(places[level][2], board.tiles[2][2][3] != null);
            // Types 0..33 appear four times each and 34..41 once each: 34 × 4 + 8 = 144.
            int[] counts = new int[42];
            for (int i = 0; i < board.tileList.size(); i++) {
                counts[((Tile) board.tileList.elementAt(i)).type]++;
            }
            for (int type = 0; type < 42; type++) {
                assertEquals("tiles of type " + type, type < 34 ? 4 : 1, counts[type]);
            }
        }
    }
}
