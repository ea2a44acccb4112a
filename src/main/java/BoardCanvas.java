/*
 * Runs one stacked-tile matching game on a full-screen canvas. The grid tiles[col][row][layer] and
 * the parallel tileList hold every placed tile; startLevel fills both and matchCursorTile removes
 * matched pairs from both. A worker thread created by start executes run, which on each frame of
 * at least 150 ms calls tick to advance the timer and state machine, then repaints. Key presses
 * move a cursor, select a free tile, then match a second one, and animateMatch plays short
 * blocking animations while holding the object lock. If a match leaves no free matching pair,
 * tiles are shuffled until one exists; clearing the board moves on to the next level.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BoardCanvas extends FullCanvas implements Runnable {


    private final GameMIDlet midlet;

    private final SoundPlayer sound;

    /**
     * Values for state: tick and paint branch on them, and keyPressed accepts play input only in
     * GAME_HINT and GAME_SELECT.
     */
    public static final int STATE_ANIMATION = 1,
            STATE_GAME_HINT = 2,
            STATE_GAME_SELECT = 4;

    public static final int STATE_GAME_OVER = 5;

    public static final int STATE_CLEAR = 6;

    public static final int STATE_NOMOVE = 7;

    /**
     * Values for highlightMode: NONE means no tile is chosen, SELECT means the first tile is held
     * in the sel fields, and MATCH drives the explosion for a successful pair.
     */
    public static final int MATCH_NONE = 0,
            MATCH_SELECT = 1,
            MATCH_MATCH = 2;

    /**
     * Set when a select attempt hits a tile that is not free; it animates without sound.
     */
    public static final int MATCH_INVALID = -1;

    /**
     * DENIED marks a rejected second tile (same cell, not free, or a non-matching type) and plays
     * a tune; HINT shows the pair found by autoMatch with the same explosion as MATCH.
     */
    public static final int MATCH_DENIED = 3,
            MATCH_HINT = 4;

    /**
     * Per-level tables indexed by levelIndex, so levelIndex must stay below 3. The time is counted
     * in frames: tick removes one per frame of at least 150 ms, so 900 lasts at least about 135 s.
     */
    private final int levelTimes[] = {900, 750, 600};

    private final int hintsPerLevel[] = {4, 3, 2};

    /**
     * Frames added back to timeLeft for each match, capped at maxTime.
     */
    private final int timeBonus[] = {70, 50, 30};

    /**
     * After the last level, STATE_CLEAR wraps play back to level 0.
     */
    public int levelCount = 3;

    public int state;

    /**
     * Indexed [col][row][layer]; layer 0 is never filled, so stacks use layers 1 to 4. tileList
     * holds the same Tile objects for pair searches and shuffling, so both must change together.
     * tileCounts holds how many tiles of each of the 42 types pickTile may still hand out.
     */
    public Tile[][][] tiles = new Tile[10][8][5];
    public Vector tileList = new Vector();
    public int[] tileCounts = new int[42];

    /**
     * One image per tile type 0..41, filled by loadImages.
     */
    public Image[] tileImages;

    public Image tileFrame;

    public Image hoverFrame;

    public Image selectFrame;

    public Image selectFrameDim;

    public Image explosionImage;

    public Image hintIcon;
    public Image backgroundImage;

    /**
     * The run loop continues only while this field refers to its own thread, so setting it to null
     * or replacing it ends the old loop; volatile makes the change visible to that thread.
     */
    private volatile Thread thread;
    public int levelIndex;
    public int cursorCol;
    public int cursorRow;
    public int cursorLayer;
    /**
     * Explosion frame, 0 or 1, stepped by animateMatch.
     */
    public int animFrame;
    public int highlightMode;
    /**
     * Cell of the first chosen tile; set to -1 by clearSelection, which never equals a drawn
     * layer, so no overlay appears.
     */
    public int selCol;
    public int selRow;
    public int selLayer;
    public int selType;
    /**
     * Cell of the second tile of a pair, compared first in paint so its overlay wins.
     */
    public int matchCol;
    public int matchRow;
    public int matchLayer;
    public int matchType;
    /**
     * Frames left on the clock; paint scales the time bar by timeLeft / maxTime.
     */
    public int timeLeft;
    public int maxTime;
    public int hints;
    /**
     * Counts 0..9 in the hint state to alternate the two help lines.
     */
    public int hintTick;
    /**
     * Countdown before a state change in tick; see the example there.
     */
    public int delay;
    /**
     * Counts 0..5 each play frame and makes the cursor tile blink.
     */
    public int tick = 0;
    private boolean running = true;

    /**
     * Pixel layout set once by initLayout, before the image strips are cut to tile size.
     */
    int screenWidth;
    int screenHeight;
    int headerHeight;
    int layerOffsetX;
    int layerOffsetY;
    int tileWidth;

    int tileHeight;

    int boardX;
    int boardY;

    /**
     * Pixel step between hint icons; the time bar begins after four such slots.
     */
    int hintSpacing;


    /**
     * initLayout must run before loadImages because the frame strips are sliced using tileWidth
     * and tileHeight. No thread runs until restart or resume.
     */
    public BoardCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        sound = new SoundPlayer();
        thread = null;
        initLayout();
        loadImages();
    }

    /**
     * Builds the 42 type images: h0, h1 and h2 give 9 each (types 0..26), only the first 4 frames
     * of h3 are kept (27..30), h4 gives 31..33, and the two 4-frame strips give 34..37 and 38..41,
     * the groups typesMatch treats as interchangeable.
     */
    private void loadImages() {
        tileFrame = GameUtil.loadImage("/A1.png");
        selectFrame = GameUtil.loadImage("/A2.png");
        selectFrameDim = GameUtil.loadImage("/A2-b.png");
        hoverFrame = GameUtil.loadImage("/A3.png");

        explosionImage = GameUtil.loadImage("/Boom.png");
        backgroundImage = GameUtil.loadImage("/bg.png");
        hintIcon = GameUtil.loadImage("/help.png");

        tileImages = new Image[42];

        Image[] images = GameUtil.loadFrames("/h0.png", tileWidth, tileHeight, 9);
        for (int idx = 0; idx < 9; idx++)
            tileImages[idx] = images[idx];

        images = GameUtil.loadFrames("/h1.png", tileWidth, tileHeight, 9);
        for (int idx = 0; idx < 9; idx++)
            tileImages[idx + 9] = images[idx];

        images = GameUtil.loadFrames("/h2.png", tileWidth, tileHeight, 9);
        for (int idx = 0; idx < 9; idx++)
            tileImages[idx + 18] = images[idx];

        images = GameUtil.loadFrames("/h3.png", tileWidth, tileHeight, 9);
        for (int idx = 0; idx < 4; idx++)
            tileImages[idx + 27] = images[idx];

        images = GameUtil.loadFrames("/h4.png", tileWidth, tileHeight, 3);
        for (int idx = 0; idx < 3; idx++)
            tileImages[idx + 31] = images[idx];

        images = GameUtil.loadFrames("/4-flower.png", tileWidth, tileHeight, 4);
        for (int idx = 0; idx < 4; idx++)
            tileImages[idx + 34] = images[idx];

        images = GameUtil.loadFrames("/4-season.png", tileWidth, tileHeight, 4);
        for (int idx = 0; idx < 4; idx++)
            tileImages[idx + 38] = images[idx];
    }

    /**
     * Rebuilds the board for the given level before launching a new worker thread; resume keeps
     * the current board.
     */
    public void restart(int level) {
        startLevel(level);
        running = true;
        start();
    }

    public void resume() {
        running = true;
        start();
    }

    /**
     * Resets the clock, hints and cursor, then lays out a fresh board. The stock is 34 types times
     * 4 plus 8 single tiles, 144 in all, and every level fills exactly 144 cells (76 on layer 1,
     * 44 on layer 2, 20 on layer 3, 4 on layer 4), so pickTile never runs out here.
     */
    public synchronized void startLevel(int level) {
        levelIndex = level;
        hints = hintsPerLevel[levelIndex];
        maxTime = levelTimes[levelIndex];
        delay = 6;
        timeLeft = maxTime;
        highlightMode = MATCH_NONE;
        // The cursor starts on the top of the central stack.
        cursorCol = 5;
        cursorRow = 3;
        cursorLayer = 4;
        tileList.removeAllElements();

        for (int type = 0; type < 34; type++)
            tileCounts[type] = 4;

        for (int type = 34; type < 42; type++)
            tileCounts[type] = 1;

        animFrame = 0;
        // Clears every cell, since the previous level or a game over can leave tiles behind.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 8; row++) {
                for (int layer = 0; layer < 5; layer++)
                    tiles[col][row][layer] = null;
            }
        }

        // Layer 1: a full 8 by 8 block in columns 1 to 8.
        for (int col = 1; col <= 8; col++) {
            for (int row = 0; row <= 7; row++)
                placeTile(col, row, 1, pickTile());
        }

        // Level 0 puts six-tile runs in columns 0 and 9; other levels use four-tile runs plus the
        // four corners.
        if (levelIndex == 0) {
            for (int row = 1; row <= 6; row++) {
                placeTile(0, row, 1, pickTile());
                placeTile(9, row, 1, pickTile());
            }
        } else {
            for (int row = 2; row <= 5; row++) {
                placeTile(0, row, 1, pickTile());
                placeTile(9, row, 1, pickTile());
            }

            placeTile(0, 0, 1, pickTile());
            placeTile(0, 7, 1, pickTile());
            placeTile(9, 0, 1, pickTile());
            placeTile(9, 7, 1, pickTile());
        }

        // Layer 2: a 6 by 6 block, with edge pieces in columns 1 and 8 shaped by level.
        for (int col = 2; col <= 7; col++) {
            for (int row = 1; row <= 6; row++)
                placeTile(col, row, 2, pickTile());
        }

        if (levelIndex == 2) {
            for (int row = 3; row <= 4; row++) {
                placeTile(1, row, 2, pickTile());
                placeTile(8, row, 2, pickTile());
            }

            placeTile(1, 1, 2, pickTile());
            placeTile(1, 6, 2, pickTile());
            placeTile(8, 1, 2, pickTile());
            placeTile(8, 6, 2, pickTile());
        } else {
            for (int row = 2; row <= 5; row++) {
                placeTile(1, row, 2, pickTile());
                placeTile(8, row, 2, pickTile());
            }
        }

        // Layer 3: a 4 by 4 block plus four extra tiles in columns 2 and 7.
        for (int col = 3; col <= 6; col++) {
            for (int row = 2; row <= 5; row++)
                placeTile(col, row, 3, pickTile());
        }

        if (levelIndex == 1) {
            placeTile(2, 2, 3, pickTile());
            placeTile(2, 5, 3, pickTile());
            placeTile(7, 2, 3, pickTile());
            placeTile(7, 5, 3, pickTile());
        } else {
            for (int row = 3; row <= 4; row++) {
                placeTile(2, row, 3, pickTile());
                placeTile(7, row, 3, pickTile());
            }
        }

        // Layer 4: a 2 by 2 top at the centre.
        for (int col = 4; col <= 5; col++) {
            for (int row = 3; row <= 4; row++)
                placeTile(col, row, 4, pickTile());
        }

        // Level 0 opens in the hint state, which shows help text instead of the hint icons and
        // timer and does not count time down; animateMatch finishing in GAME_SELECT ends it.
        if (levelIndex == 0)
            state = STATE_GAME_HINT;
        else
            state = STATE_GAME_SELECT;
    }

    /**
     * Starts at a random type 0..41 and scans upward, wrapping to 0, taking the first type with
     * stock left and decrementing its count. Example: start 40 with types 40 and 41 used up, the
     * scan wraps and takes type 0 if it has stock. A full lap without stock returns -1.
     */
    public synchronized int pickTile() {
        int start = Math.abs(GameUtil.random.nextInt()) % 42;
        int first = start;
        int result = -1;
        boolean wrapped = false;
        boolean done = false;
        while (!done) {
            if (tileCounts[start] > 0) {
                tileCounts[start]--;
                done = true;
                result = start;
                continue;
            }
            if (++start >= 42) {
                start = 0;
                wrapped = true;
            }
            // After wrapping, reaching the starting index again means every type was checked.
            if (start >= first && wrapped) {
                result = -1;
                done = true;
            }
        }
        return result;
    }

    /**
     * Registers the tile in both the grid and the list so searches and drawing agree.
     */
    public synchronized void placeTile(int col, int row, int layer, int type) {
        Tile tile = new Tile(type, col, row, layer);
        tileList.addElement(tile);
        tiles[col][row][layer] = tile;
    }

    /**
     * Advances one frame of the state machine. The delay countdown runs from 6 down to -1 over 7
     * frames, so the transition happens on the 8th frame, about 1.2 s.
     */
    public void tick() {
        if (state == STATE_GAME_SELECT) {
            // timeLeft never drops below 1 here, which keeps the maxTime / timeLeft division in
            // paint defined.
            if (timeLeft > 1)
                timeLeft--;
            else {
                delay = 6;
                state = STATE_GAME_OVER;
            }
            tick = (tick + 1) % 6;
        } else if (state == STATE_GAME_HINT) {
            tick = (tick + 1) % 6;
            hintTick = (hintTick + 1) % 10;
        } else if (state == STATE_NOMOVE) {
            if (delay >= 0)
                delay--;
            else {
                startLevel(levelIndex);
            }
        } else if (state == STATE_GAME_OVER) {
            if (delay >= 0)
                delay--;
            else {
                endGame();
                midlet.showMenuAfterGame();
            }
        } else if (state == STATE_CLEAR) {
            // After the last level the game returns to level 0 rather than ending.
            if (delay >= 0)
                delay--;
            else if (levelIndex + 1 >= levelCount)
                startLevel(0);
            else
                startLevel(levelIndex + 1);
        }
    }

    /**
     * Layout for a 128 by 128 screen with 8 by 12 tile images: columns step 10 px, rows step 14
     * px, and each layer shifts a tile 3 px right and 4 px up.
     */
    private void initLayout() {
        if ((0 == 0)) {
            screenWidth = 128;
            screenHeight = 128;
            headerHeight = 13;
            layerOffsetX = 3;
            layerOffsetY = 4;
            tileWidth = 8;
            tileHeight = 12;
            boardX = 11;
            boardY = 1;
            hintSpacing = 10;
        } else {
            screenWidth = 176;
            screenHeight = 208;
            headerHeight = 17;
            layerOffsetX = 3;
            layerOffsetY = 4;
            tileWidth = 11;
            tileHeight = 15;
            boardX = 18;
            boardY = 26;
            hintSpacing = 10;
        }
    }

    /**
     * Play states draw the header and board; the end states draw only a centred message.
     */
    public void paint(Graphics graphics) {
        if (state == STATE_GAME_SELECT || state == STATE_ANIMATION || state == STATE_GAME_HINT) {
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (state == STATE_GAME_HINT) {
                graphics.setFont(GameUtil.smallFont);
                graphics.setColor(0xffffff);
                if (hintTick > 4)
                    graphics.drawString("Press '5' to select tile", screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
                else
                    graphics.drawString("Press '*' to show hint", screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            } else {
                for (int h = 0; h < hints; h++)
                    graphics.drawImage(hintIcon, h * hintSpacing + 5, 0, Graphics.TOP | Graphics.LEFT);

                // Integer ratio picks the bar colour: more than half the time left gives 1
                // (green), more than a third gives 2 (yellow), else red. Example: 900 / 400 = 2.
                int phase = maxTime / timeLeft;

                if (phase == 1)
                    graphics.setColor(0x009900);
                else if (phase == 2)
                    graphics.setColor(0x999900);
                else
                    graphics.setColor(0x990000);

                if (phase == 1)
                    graphics.setColor(0x33ff33);
                else if (phase == 2)
                    graphics.setColor(0xffff00);
                else
                    graphics.setColor(0xff0000);

                // The bar starts at x = 4 * 10 + 7 = 47, after room for four hint icons; the fill
                // scales with the time left, e.g. (128 - 47 - 4) * 450 / 900 = 38 px.
                graphics.drawRect(4 * hintSpacing + 7, 1, screenWidth - (4 * hintSpacing + 7) - 2, 9);
                graphics.fillRect(4 * hintSpacing + 8, 2, (screenWidth - (4 * hintSpacing + 7) - 4) * timeLeft / maxTime, 8);
            }

            // Board cells are drawn relative to boardX, boardY; the translation is undone after
            // the loops.
            graphics.translate(boardX, boardY);
            // Lower layers draw first so upper ones overlap them; within a layer columns run right
            // to left.
            for (int layer = 1; layer < 5; layer++) {
                for (int col = 9; col >= 0; col--) {
                    for (int row = 0; row < 8; row++) {
                        // Skips tiles that are hidden: a tile draws when the cell above is empty,
                        // it is on layer 4, or its left or lower neighbour on the same layer is
                        // missing. The min and max clamps keep indices inside the grid. An empty
                        // cell under the cursor still gets the dim cursor frame.
                        if (tiles[col][row][layer] != null && (tiles[col][row][Math.min(4, layer + 1)] == null || layer == 4 || tiles[Math.max(0, col - 1)][row][layer] == null || (tiles[col][Math.min(7, row + 1)][layer] == null))) {
                            // Example: col 5, row 3, layer 4 gives x = 5 * 10 + 4 * 3 = 62 and y =
                            // 4 * 14 - 4 * 4 = 40 before translation.
                            int x = col * (tileWidth + 2) + layer * layerOffsetX;
                            int y = (row + 1) * (tileHeight + 2) - layer * layerOffsetY;
                            graphics.drawImage(tileFrame, x, y, Graphics.TOP | Graphics.LEFT);
                            drawTile(x + layerOffsetX, y, tiles[col][row][layer].type, graphics);

                            // Overlay priority is the match cell, then the selection, then the
                            // cursor.
                            if (matchLayer == layer && matchRow == row && matchCol == col)
                                drawMatchCell(graphics);
                            else if (selLayer == layer && selRow == row && selCol == col)
                                drawSelected(graphics);
                            else if (cursorLayer == layer && cursorRow == row && cursorCol == col)
                                drawCursor(graphics);
                        } else if (cursorLayer == layer && cursorRow == row && cursorCol == col)
                            drawCursor(graphics);
                    }

                }
            }
            graphics.translate(-boardX, -boardY);

        } else if (state == STATE_NOMOVE) {
            drawMessage("No More Moves", graphics);
        } else if (state == STATE_GAME_OVER) {
            drawMessage("Game Over", graphics);
        } else if (state == STATE_CLEAR) {
            drawMessage("Next Level", graphics);
        }
    }

    /**
     * Insets the face 1 px inside its frame; callers have already shifted x by layerOffsetX.
     */
    private void drawTile(int x, int y, int type, Graphics graphics) {
        x++;
        y++;
        graphics.drawImage(tileImages[type], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text four times in black at 1 px diagonal offsets, then in red in the middle,
     * giving an outline.
     */
    private void drawMessage(String text, Graphics graphics) {
        if ((0 == 0))
            graphics.setFont(GameUtil.smallFont);
        else
            graphics.setFont(GameUtil.defaultFont);
        graphics.setColor(0x000000);
        graphics.drawString(text, screenWidth / 2 - 1, screenHeight / 2 - 3, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, screenWidth / 2 - 1, screenHeight / 2 - 5, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, screenWidth / 2 + 1, screenHeight / 2 - 3, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, screenWidth / 2 + 1, screenHeight / 2 - 5, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(0xff0000);
        graphics.drawString(text, screenWidth / 2, screenHeight / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws the cursor frame; on an occupied cell the face is redrawn only when tick is 3, 4 or 5,
     * so it blinks on 3 of every 6 frames. An empty cell gets the dim frame.
     */
    private void drawCursor(Graphics graphics) {
        int x = cursorCol * (tileWidth + 2) + cursorLayer * layerOffsetX;
        int y = (cursorRow + 1) * (tileHeight + 2) - cursorLayer * layerOffsetY;
        if (tiles[cursorCol][cursorRow][cursorLayer] != null) {
            graphics.drawImage(selectFrame, x, y, Graphics.TOP | Graphics.LEFT);
            int tx = x + layerOffsetX;
            if (tick > 2)
                drawTile(tx, y, tiles[cursorCol][cursorRow][cursorLayer].type, graphics);
        } else {
            graphics.drawImage(selectFrameDim, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * For MATCH and HINT the explosion image is a strip of two cell-wide frames. The clip limits
     * drawing to one cell; at animFrame 0, dir is 1 and the image shifts left one cell so its
     * second frame shows, and at animFrame 1 the first frame shows. Rejected selections black out
     * the face.
     */
    private void drawSelected(Graphics graphics) {
        int x = selCol * (tileWidth + 2) + selLayer * layerOffsetX;
        int y = (selRow + 1) * (tileHeight + 2) - selLayer * layerOffsetY;
        if (highlightMode == MATCH_SELECT) {
            graphics.drawImage(hoverFrame, x, y, Graphics.TOP | Graphics.LEFT);
            drawTile(x + layerOffsetX, y, tiles[selCol][selRow][selLayer].type, graphics);
        } else if (highlightMode == MATCH_MATCH || highlightMode == MATCH_HINT) {
            int dir = 1 - animFrame;
            graphics.setClip(x, y, tileWidth + layerOffsetX, tileHeight + layerOffsetY);
            graphics.drawImage(explosionImage, x - dir * (tileWidth + layerOffsetX), y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (highlightMode == MATCH_DENIED || highlightMode == MATCH_INVALID) {
            graphics.setColor(0x000000);
            graphics.fillRect(x + layerOffsetX, y, tileWidth + 2, tileHeight + 2);
        }
    }

    /**
     * Same explosion as drawSelected; a rejected second tile gets a dark red fill instead.
     */
    private void drawMatchCell(Graphics graphics) {
        int x = matchCol * (tileWidth + 2) + matchLayer * layerOffsetX;
        int y = (matchRow + 1) * (tileHeight + 2) - matchLayer * layerOffsetY;
        if (highlightMode == MATCH_MATCH || highlightMode == MATCH_HINT) {
            int dir = 1 - animFrame;
            graphics.setClip(x, y, tileWidth + layerOffsetX, tileHeight + layerOffsetY);
            graphics.drawImage(explosionImage, x - dir * (tileWidth + layerOffsetX), y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (highlightMode == MATCH_DENIED) {
            graphics.setColor(80, 50, 50);
            graphics.fillRect(x + layerOffsetX, y, tileWidth + 2, tileHeight + 2);
        }
    }

    /**
     * Runs on the caller's thread holding the lock; wait(70) needs that lock and releases it while
     * pausing. While state is ANIMATION tick does nothing, so the clock stops. A match or hint
     * shows two frames, about 140 ms. A rejection shows one frame, then clears both cells. On
     * normal completion play resumes in GAME_SELECT, which also ends the hint state.
     */
    public synchronized void animateMatch() {
        try {
            state = STATE_ANIMATION;

            if (highlightMode == MATCH_MATCH || highlightMode == MATCH_HINT) {
                if (midlet.soundOn) {
                    sound.playBeep();
                }
                for (animFrame = 0; animFrame < 2; animFrame++) {
                    // serviceRepaints forces each frame on screen before the pause.
                    repaint();
                    serviceRepaints();
                    wait(70);
                }
            } else if (highlightMode == MATCH_DENIED) {
                if (midlet.soundOn) {
                    sound.playDefaultTune();
                }
                repaint();
                serviceRepaints();
                wait(70);
                clearSelection();
            } else if (highlightMode == MATCH_INVALID) {
                repaint();
                serviceRepaints();
                wait(70);
                clearSelection();
            }

            state = STATE_GAME_SELECT;
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks both the selection and match cells as empty with -1.
     */
    private void clearSelection() {
        selCol = -1;
        selRow = -1;
        selLayer = -1;
        matchCol = -1;
        matchRow = -1;
        matchLayer = -1;
    }

    /**
     * Finds the first pair in list order of free, topmost tiles whose types match and shows it
     * with the hint animation; the tiles stay on the board. Returns false when no pair exists.
     */
    public synchronized boolean autoMatch() {
        for (int i = 0; i < tileList.size(); i++) {
            Tile tile = (Tile) tileList.elementAt(i);
            // isFree looks only at neighbours on the same layer, so the topLayer test is what
            // excludes a tile with another stacked on it.
            if (isFree(tile.col, tile.row, tile.layer) && tile.layer == topLayer(tile.col, tile.row)) {
                for (int k = i + 1; k < tileList.size(); k++) {
                    Tile other = (Tile) tileList.elementAt(k);
                    if (isFree(other.col, other.row, other.layer) && other.layer == topLayer(other.col, other.row) && typesMatch(tile.type, other.type)) {
                        highlightMode = MATCH_HINT;
                        selCol = tile.col;
                        selRow = tile.row;
                        selLayer = tile.layer;
                        matchCol = other.col;
                        matchRow = other.row;
                        matchLayer = other.layer;
                        animateMatch();
                        clearSelection();
                        highlightMode = MATCH_NONE;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search as autoMatch without side effects; used after a match to decide whether to
     * shuffle.
     */
    public boolean hasMatchingPair() {
        for (int i = 0; i < tileList.size(); i++) {
            Tile tile = (Tile) tileList.elementAt(i);
            if (isFree(tile.col, tile.row, tile.layer) && tile.layer == topLayer(tile.col, tile.row)) {
                for (int k = i + 1; k < tileList.size(); k++) {
                    Tile other = (Tile) tileList.elementAt(k);
                    if (isFree(other.col, other.row, other.layer) && other.layer == topLayer(other.col, other.row) && typesMatch(tile.type, other.type))
                        return true;
                }

            }
        }

        return false;
    }

    /**
     * Plain types 0..33 match only themselves, while any two of 34..37 match and any two of 38..41
     * match. Example: 35 and 37 match, 33 and 34 do not.
     */
    private boolean typesMatch(int typeA, int typeB) {
        if (typeA < 34 && typeB < 34 && typeA == typeB)
            return true;
        if (typeA >= 34 && typeA <= 37 && typeB >= 34 && typeB <= 37)
            return true;
        if (typeA >= 38 && typeA <= 41 && typeB >= 38 && typeB <= 41)
            return true;
        return false;
    }

    /**
     * Expects the sel fields to hold a free tile chosen by selectCursorTile, which keyPressed
     * checks through highlightMode MATCH_SELECT.
     */
    public synchronized void matchCursorTile() {
        matchCol = cursorCol;
        matchRow = cursorRow;
        matchLayer = cursorLayer;
        // Pressing on the selected tile again cancels it; the DENIED animation clears the
        // selection.
        if (selCol == matchCol && selRow == matchRow && selLayer == matchLayer) {
            highlightMode = MATCH_DENIED;
            animateMatch();
            highlightMode = MATCH_NONE;
        } else if (isFree(matchCol, matchRow, matchLayer)) {
            selType = tiles[selCol][selRow][selLayer].type;
            matchType = tiles[matchCol][matchRow][matchLayer].type;


            if (typesMatch(selType, matchType) == false) {
                highlightMode = MATCH_DENIED;
                animateMatch();
                highlightMode = MATCH_NONE;
                return;
            }

            if (state == STATE_GAME_HINT) {
                state = STATE_GAME_SELECT;
            }

            highlightMode = MATCH_MATCH;
            // Example: level 0 with 880 frames left gains 70, giving 950, which is capped to 900.
            timeLeft += timeBonus[levelIndex];

            if (timeLeft >= maxTime)
                timeLeft = maxTime;

            animateMatch();
            highlightMode = MATCH_NONE;
            // The tiles must be removed from the list while the grid still references them, so the
            // cells are nulled afterwards.
            tileList.removeElement(tiles[selCol][selRow][selLayer]);
            tileList.removeElement(tiles[matchCol][matchRow][matchLayer]);
            tiles[selCol][selRow][selLayer] = null;
            tiles[matchCol][matchRow][matchLayer] = null;
            clearSelection();
            // The cursor stays on its cell and steps one layer down, never below layer 1.
            cursorLayer = Math.max(1, cursorLayer - 1);

            // An empty board triggers the next-level countdown; otherwise, if no pair remains, the
            // phone vibrates and tiles are reshuffled until one does.
            if (tileList.size() == 0) {
                onBoardChanged();
                delay = 6;
                state = STATE_CLEAR;
            } else if (hasMatchingPair() == false) {
                onBoardChanged();
                while (hasMatchingPair() == false)
                    shuffle();
            }
        } else {
            highlightMode = MATCH_DENIED;
            animateMatch();
            highlightMode = MATCH_NONE;
        }
    }

    /**
     * With two tiles left, puts them side by side on layer 1 at columns 5 and 6, row 5, where each
     * has an empty neighbour and nothing above, so both are free. Otherwise each tile swaps its
     * position with a random tile, possibly itself, and both cells are rewritten; positions are
     * only exchanged, so the set of occupied cells stays the same. A repaint after each swap makes
     * the shuffle visible.
     */
    private void shuffle() {
        if (tileList.size() == 2) {
            Tile first = (Tile) tileList.elementAt(0);
            Tile second = (Tile) tileList.elementAt(1);
            tiles[first.col][first.row][first.layer] = null;
            tiles[second.col][second.row][second.layer] = null;
            first.col = 5;
            first.row = 5;
            first.layer = 1;
            second.col = 6;
            second.row = 5;
            second.layer = 1;
            tiles[first.col][first.row][first.layer] = first;
            tiles[second.col][second.row][second.layer] = second;
            repaint();
            serviceRepaints();
        } else {
            for (int i = 0; i < tileList.size(); i++) {
                Tile tile = (Tile) tileList.elementAt(i);
                int k = Math.abs(GameUtil.random.nextInt()) % tileList.size();
                Tile other = (Tile) tileList.elementAt(k);
                int col = tile.col;
                int row = tile.row;
                int layer = tile.layer;
                tile.col = other.col;
                tile.row = other.row;
                tile.layer = other.layer;
                other.col = col;
                other.row = row;
                other.layer = layer;
                tiles[tile.col][tile.row][tile.layer] = tile;
                tiles[other.col][other.row][other.layer] = other;
                repaint();
                serviceRepaints();
            }

        }
    }

    /**
     * An empty cell is not free. Edge columns 0 and 9 are always free, which also keeps col - 1
     * and col + 1 inside 0..9; otherwise one empty side on the same layer suffices.
     */
    public synchronized boolean isFree(int col, int row, int layer) {
        if (tiles[col][row][layer] == null)
            return false;
        if (col == 0 || col == 9)
            return true;
        if (tiles[col - 1][row][layer] == null)
            return true;
        if (tiles[col + 1][row][layer] == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the cursor cell as the selection. A free tile enters MATCH_SELECT to await the
     * second tile; anything else plays the INVALID animation, which clears the cell, and returns
     * to MATCH_NONE.
     */
    public synchronized void selectCursorTile() {
        selCol = cursorCol;
        selRow = cursorRow;
        selLayer = cursorLayer;
        if (cursorLayer > 0) {
            if (isFree(selCol, selRow, selLayer)) {
                selType = tiles[selCol][selRow][selLayer].type;
                highlightMode = MATCH_SELECT;
            } else {
                highlightMode = MATCH_INVALID;
            }
        } else
            highlightMode = MATCH_INVALID;
        if (highlightMode == MATCH_INVALID) {
            animateMatch();
            highlightMode = MATCH_NONE;
        }
    }

    /**
     * Returns the highest occupied layer from 4 down to 1; an empty stack gives 1, so the cursor
     * never rests on layer 0.
     */
    public synchronized int topLayer(int col, int row) {
        for (int layer = 4; layer > 0; layer--)
            if (tiles[col][row][layer] != null)
                return layer;

        return 1;
    }


    /**
     * Two key codes pause the game in any state; other keys act only in the play states. Key 5 and
     * FIRE do the same thing, and a star spends a hint if any remain.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            midlet.pauseGame();
        } else if (state == STATE_GAME_SELECT || state == STATE_GAME_HINT) {
            if (keyCode == Canvas.KEY_POUND) {
                return;
            }
            if (keyCode == Canvas.KEY_STAR) {
                if (hints > 0) {
                    autoMatch();
                    hints--;
                }
                return;
            }
            if (keyCode == Canvas.KEY_NUM5) {
                if (highlightMode == MATCH_NONE)
                    selectCursorTile();
                else if (highlightMode == MATCH_SELECT)
                    matchCursorTile();
                return;
            }
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    // Movement wraps, e.g. up from row 0 goes to row 7 and left from column 0 goes
                    // to column 9, and the cursor then snaps to the top tile of the new stack.
                    cursorRow = ((cursorRow - 1) + 8) % 8;
                    cursorLayer = topLayer(cursorCol, cursorRow);
                    break;

                case Canvas.DOWN:
                    cursorRow = ((cursorRow + 1)) % 8;
                    cursorLayer = topLayer(cursorCol, cursorRow);
                    break;

                case Canvas.LEFT:
                    cursorCol = ((cursorCol - 1) + 10) % 10;
                    cursorLayer = topLayer(cursorCol, cursorRow);
                    break;

                case Canvas.RIGHT:
                    cursorCol = ((cursorCol + 1)) % 10;
                    cursorLayer = topLayer(cursorCol, cursorRow);
                    break;

                case Canvas.FIRE:
                    if (highlightMode == MATCH_NONE)
                        selectCursorTile();
                    else if (highlightMode == MATCH_SELECT)
                        matchCursorTile();
                    break;
            }
        }
    }

    /**
     * Vibrates when enabled; called when the board is cleared and before a reshuffle.
     */
    private void onBoardChanged() {
        if (midlet.vibrationOn) {
            sound.vibrate();
        }
    }

    /**
     * Pauses when the canvas is hidden, except on the game-over screen.
     */
    protected void hideNotify() {
        if (state != STATE_GAME_OVER)
            midlet.pauseGame();
    }

    /**
     * Creates a new thread on each call; any older loop ends once it sees the field no longer
     * refers to it.
     */
    synchronized void start() {
        thread = new Thread(this);
        thread.start();
        sound.enable();
    }


    /**
     * Ending the loop and silencing sound; endGame does the same from tick before the menu is
     * shown.
     */
    synchronized void stop() {
        thread = null;
        sound.stopAll();
    }

    synchronized void endGame() {
        thread = null;
        sound.stopAll();
    }

    /**
     * Frame loop: tick, a forced repaint, the light effect and a garbage collection, then a wait
     * for the rest of 150 ms. wait must be called inside synchronized(this), and a frame that
     * overruns starts the next one at once.
     */
    public void run() {
        int frameTime = 150;
        Thread current = Thread.currentThread();
        try {
            while (current == thread) {
                long startTime = System.currentTimeMillis();
                tick();
                repaint();
                serviceRepaints();
                sound.flashLights();
                System.gc();
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < frameTime)
                    synchronized (this) {
                        wait(frameTime - elapsed);
                    }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
