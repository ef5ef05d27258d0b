import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Maze game screen. It builds a skewed tile maze per level, runs the state machine (1 ready, 2
 * playing, 3 won, 4 game over, 5 level complete, 6 next level) and draws the maze, the sprites and
 * the HUD.
 */
public class MazeGameCanvas extends GameBase {

    /** Selected difficulty, used as an index into {@link #difficultyBonuses}. */
    public static int difficulty;

    /** Modulus applied to the level number to seed the maze generator. */
    public static int seedModulus = 35;

    /** Per-level background color indexed by tile style variant. */
    public static final int[] backgroundColors = {
            0xF0C567, 0x38B7A4, 0x38B7A4, 0xF0C567, 0x8DCFF4 };

    /** Singleton instance of the current maze game canvas. */
    public static MazeGameCanvas game;

    /** Reference to the player character (Jerry). */
    public Game hero;

    /** All active cat enemies on the maze. */
    public Vector enemies;

    /** The four mouse hole sprite objects at the maze ends. */
    public MouseHole[] holes;

    /** Maze tile type array: indexed [column][row], 1 = wall, 0 = path, 2 = cheese. */
    public byte[][] tiles;

    /** Tile sprites for the current style: three normal and three alternate tiles. */
    public Font2[] tileSheet;

    /** Animation frames for Jerry: frames from jerry.png followed by the swing frames. */
    public Font2[] jerryAnim;

    /** Animation frames for Tom. */
    public Font2[] tomAnim;

    /** Frames for the door the cats come out of. */
    public Font2[] doorAnim;

    /** Frames for weapon sprites (8 types). */
    public Font2[] trapAnim;

    /** Animation frames for the pickup effect. */
    public Font2[] pickupAnim;

    /** Bitmap font digits used for score and level number display. */
    public Font2[] digitSprites;

    /** Anvil sprite. */
    public Font2[] anvilAnim;

    /** Sprite loaded from mt.png. */
    public Font2[] mtSprites;

    /** Animation frames for hit effects. */
    public Font2[] hitFlashAnim;

    /** "1up" sprite. */
    public Font2[] oneUpBanner;

    /** Mouse hole sprites (two halves). */
    public Font2[] holeAnim;

    /** Static sprite: "Game over". */
    public Font2 bonusPlate;

    /** Static sprite: "BONUS" label. */
    public Font2 bonusLabel;

    /** Static sprite: shadow. */
    public Font2 shadowSprite;

    /** Bottom HUD panel. */
    public Font2 panelMidShadow;

    /** Top HUD panel. */
    public Font2 topPanel;

    /** Left side panel (only on 176 pixel wide screens). */
    public Font2 hudLeftOrnament;

    /** Right side panel (only on 176 pixel wide screens). */
    public Font2 hudRightOrnament;

    /** Jerry life icon drawn in the bottom panel. */
    public Font2 lifeIcon;

    /** Cheese icon drawn in the bottom panel. */
    public Font2 cheeseIcon;

    /** "Level complete" label. */
    public Font2 levelLabel;

    /** "Level" label drawn in the HUD. */
    public Font2 hudStatusImg;

    /** Clock icon drawn next to the remaining time. */
    public Font2 hudStatusImg2;

    /** "Ready" sprite shown before play starts. */
    public Font2 hudStatusImg3;

    /** Corner sprite drawn in the top-right of the HUD. */
    public Font2 screenCurl;

    /** Static sprite: "Lives left" text. */
    public Font2 mouseLivesLabel;

    /** Static sprite: "Time" label. */
    public Font2 timeLabel;

    /** Arrow sprite drawn in the bottom-left corner. */
    public Font2 moveArrow;

    /** Tile style variant of the current level (-1 = none yet). */
    public int tileVariant = -1;

    /** Tile style variant compared against before loading tile graphics. */
    public int loadedVariant = -2;

    /** Time when the round was won. */
    public long roundEnd;

    /** Time when the level began. */
    public long levelStart;

    /** Reference time for the delayed high-score entry after game over. */
    public long gameOverTime;

    /** Active weapon pickup on the field (null if none). */
    public Projectile collectable;

    /** Time bonus awarded at the end of the round. */
    public int timeBonus;

    /** Incremented for every tile cell visited while drawing. */
    public int drawCount = 0;

    /** Total cheese wedges in the current maze. */
    public int targetCheese;

    /** Time limit of the round in milliseconds. */
    public int timeLimit;

    /** Animated bonus value shown on the level complete box. */
    private int scoreDisplay;

    /** Seed for the next maze, or -1 to seed from the level number. */
    public static long seedBase = -1L;

    /** Time of the last weapon spawn. */
    public long trapTimer;

    /** Set when a full game reset is due on the next update. */
    public boolean resetRequested = false;

    /** Columns in the maze grid. */
    public int cols = 0;

    /** Rows in the maze grid. */
    public int rows = 0;

    /** Maze width: columns times {@link #colHalf}. */
    public int worldWidth = 0;

    /** Maze height in pixels. */
    public int worldHeight = 0;

    /** Column index of the maze centre. */
    public int startCol;

    /** Row index of the maze centre. */
    public int startRow;

    /** Width factor used for {@link #worldWidth}. */
    public int colHalf = 28;

    /** Tile width constant. */
    public int tileWidth = 24;

    /** Pixel width of one tile cell. */
    public int cellW = 20;

    /** Pixel height of one tile cell. */
    public int cellH = 16;

    /** Horizontal offset added when converting tile coordinates to screen x. */
    public static int tileOffset = 0;

    /** Camera X offset applied to all world-to-screen coordinates. */
    public int colShift = 0;

    /** Camera Y offset applied to all world-to-screen coordinates. */
    public int rowShift = 0;

    /** Current level number (increments each call to startRound). */
    public int level = 0;

    /** Number of columns requested for the next maze. */
    public int mazeCols = 20;

    /** Number of rows requested for the next maze. */
    public int mazeRows = 20;

    /** Pixel X of the cat door. */
    public int portalX;

    /** Pixel Y of the cat door. */
    public int exitDoorY;

    /** Game state: 1=ready, 2=playing, 3=round won, 4=game over, 5=level complete, 6=next level. */
    public int gameState;

    /** Offsets cycling from -4 to 4. */
    public static final int[] ROUND_PATTERN = {-1, -2, -3, -4, -3, -2, -1, 0, 1, 2, 3, 4, 3, 2, 1, 0};

    /** Level offset added per difficulty. */
    public static int[] difficultyBonuses = {0, 10, 20};

    /** Tile IDs classified as passable (true) or solid (false). */
    public boolean[] tileCategories = {true, false, true, true};

    /** Set to true when the full canvas needs to be redrawn. */
    public boolean needsFullRepaint = true;

    /** When set, the alternate tiles and grey background are used while playing. */
    public boolean inputCleared = false;

    /** Flag not read in this class. */
    public boolean inputPending = false;

    /** Set at game over until the score has been recorded. */
    public boolean gameOverPending = false;

    /** Set until the first round has been started. */
    public boolean needsReinit = true;

    /** Toggles display of the radar. */
    public static boolean radarShown = true;

    /** Time of the last periodic full repaint. */
    public long blinkTimer;

    /** Set during the bonus round. */
    public boolean bonusRound = false;

    /**
     * Constructor. Loads all sprite resources and requests a reset.
     */
    public MazeGameCanvas() {

        Messages.paused = false;
        screenType = 2;
        game = this;
        needsReinit = true;

        loadImages();

        // The reset is deferred to the first update so the loading screen is shown first.
        requestReset();
    }

    /**
     * Loads every required image resource into memory.
     */
    public void loadImages() {
        try {

            Font2 tomImage = new Font2("tom.png");
            tomAnim = new Font2[12];
            for (int i = 0; i < tomAnim.length; i++) {
                tomAnim[i] = new Font2(tomImage, i * 24, 0, 24, 39);
            }
            tomImage = null;

            Font2 jerryImage = new Font2("jerry.png");
            jerryAnim = new Font2[21];
            // The last four frames come from swing.png at 48x33; the first 17 are 21x25 cells of
            // jerry.png.
            for (int i = 0; i < jerryAnim.length - 4; i++) {
                jerryAnim[i] = new Font2(jerryImage, i * 21, 0, 21, 25);
            }
            jerryImage = null;

            jerryImage = new Font2("swing.png");
            for (int i = jerryAnim.length - 4; i < jerryAnim.length; i++) {
                jerryAnim[i] = new Font2(jerryImage, (i - (jerryAnim.length - 4)) * 48, 0, 48, 33);
            }
            jerryImage = null;

            this.moveArrow = new Font2("arrow.png");

            this.hudStatusImg = new Font2("level.png");
            this.hudStatusImg2 = new Font2("clock.png");
            this.hudStatusImg3 = new Font2("ready.png");
            this.screenCurl = new Font2("corner.png");

            this.bonusLabel = new Font2("bonus.png");

            this.levelLabel = new Font2("level-complete.png");
            // The side panels exist only on 176 px wide screens; every use of them checks the same
            // width.
            if (HighscoreCanvas.screenWidth == 176) {
                this.hudLeftOrnament = new Font2("leftpanel.png");
                this.hudRightOrnament = new Font2("rightpanel.png");
            }

            this.mouseLivesLabel = new Font2("lives-left.png");
            this.oneUpBanner = new Font2[1];
            oneUpBanner[0] = new Font2("1up.png");

            Font2 doorImg = new Font2("door.png");
            doorAnim = new Font2[2];
            for (int i = 0; i < doorAnim.length; i++) {
                doorAnim[i] = new Font2(doorImg, i * 20, 0, 20, 43);
            }
            doorImg = null;

            this.anvilAnim = new Font2[1];
            anvilAnim[0] = new Font2("anvil.png");

            Font2 hitFxImg = new Font2("hit.png");
            hitFlashAnim = new Font2[3];
            for (int i = 0; i < hitFlashAnim.length; i++) {
                hitFlashAnim[i] = new Font2(hitFxImg, i * 20, 0, 20, 20);
            }
            hitFxImg = null;

            Font2 pickupFxImg = new Font2("pickupfx.png");
            this.pickupAnim = new Font2[3];
            for (int i = 0; i < pickupAnim.length; i++) {
                pickupAnim[i] = new Font2(pickupFxImg, i * 16, 0, 16, 16);
            }
            pickupFxImg = null;

            this.bonusPlate = new Font2("gameover.png");

            this.trapAnim = new Font2[8];
            Font2 trapFxImg = new Font2("weapons.png");
            for (int i = 0; i < trapAnim.length; i++) {
                trapAnim[i] = new Font2(trapFxImg, i * 16, 0, 16, 16);
            }
            trapFxImg = null;

            Font2 digitSheet = new Font2("numbers.png");
            digitSprites = new Font2[11];
            for (int i = 0; i < digitSprites.length; i++) {
                digitSprites[i] = new Font2(digitSheet, i * 6, 0, 6, 9);
            }
            digitSheet = null;

            this.lifeIcon = new Font2("jerrylife.png");
            this.cheeseIcon = new Font2("cheese.png");

            this.holeAnim = new Font2[2];
            holeAnim[0] = new Font2("mousehole.png");
            holeAnim[1] = new Font2("mousehole2.png");

            holes = new MouseHole[4];
            holes[0] = new MouseHole(this, holeAnim, 9);
            holes[0].frameIndex = 1;
            holes[1] = new MouseHole(this, holeAnim, 11);
            holes[2] = new MouseHole(this, holeAnim, 9);
            holes[2].frameIndex = 1;
            holes[3] = new MouseHole(this, holeAnim, 11);

            applyPendingChanges();

            // Keeps the holes out of HighscoreCanvas.sprites; paint draws them itself in two
            // layers.
            HighscoreCanvas.sprites.removeElement(holes[3]);
            HighscoreCanvas.sprites.removeElement(holes[2]);
            HighscoreCanvas.sprites.removeElement(holes[1]);
            HighscoreCanvas.sprites.removeElement(holes[0]);

            this.shadowSprite = new Font2("shadow.png");
            this.panelMidShadow = new Font2("panel.png");
            this.timeLabel = new Font2("time.png");
            this.topPanel = new Font2("panel.top.png");

            mtSprites = new Font2[1];
            mtSprites[0] = new Font2("mt.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Out-of-grid cells count as not passable. Tile values index tileCategories, so only 0..3 are
     * valid.
     */
    public boolean isWalkable(int x, int y) {
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return false;
        }
        return tileCategories[tiles[x][y]];
    }

    /**
     * Returns the tile type at column x, row y. Returns 0 for out-of-bounds
     * coordinates.
     */
    public int getTileValue(int x, int y) {
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return 0;
        } else {
            return tiles[x][y];
        }
    }

    /**
     * Returns the maze value at column x, row y. Returns -1 for out-of-bounds
     * coordinates.
     */
    public int getCellValue(int x, int y) {
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return -1;
        } else {
            return tiles[x][y];
        }
    }

    /**
     * Sets the tile type at column x, row y. No-op for out-of-bounds
     * coordinates.
     */
    public void setTileValue(int x, int y, int value) {
        if (x < 0 || x >= cols || y < 0 || y >= rows) {
            return;
        } else {
            tiles[x][y] = (byte) value;
        }
    }

    /**
     * Converts pixel coordinates {@code (tx, ty)} to the corresponding skewed
     * screen x pixel.
     */
    public static int tileToScreenX(int tx, int ty) {
        // Skews x left by half of y. tileOffset (rows * cellH/2) moves the result right so that
        // maze cells land at x >= 0. With 20 rows (offset 160), tx=40 and ty=32 give 40 - 16 + 160
        // = 184.
        return tx - (ty >> 1) + tileOffset;
    }

    public void spawnTrap(int x, int y) {

        Sound.play(7, false);

        // Weapon type 1..6 with equal odds, or type 7 when the second draw lands on 93..99.
        int rnd = Math.abs(MouseHole.rand.nextInt() % 6);

        if (Math.abs(MouseHole.rand.nextInt()) % 100 > 92) rnd = 6;

        if (collectable != null) collectable.remove();
        // Places the weapon at the centre of the cell, nudged 8 px right and 3 px up.
        collectable = new Projectile(this, this.trapAnim, 30,
                x * cellW + (cellW >> 1) + 8, y * cellH + (cellH >> 1) - 3,
                rnd + 1);
    }

    public void centerCamera(MouseHole target) {
        // Puts the target's horizontal centre at the screen centre. Vertically, it puts target.y
        // at the middle of the area between the two panels. On a 176 px screen, x=200 and w=20
        // give colShift -122.
        colShift = -(target.xc + (target.width >> 1) - (HighscoreCanvas.screenWidth >> 1));
        rowShift = -(target.y - (topPanel.h +
                ((HighscoreCanvas.screenHeight - (topPanel.h + panelMidShadow.h)) >> 1)));
    }

    public void update() {

        if (gameState == 2 && Messages.restartRequested) {
            Messages.restartRequested = false;
            Sound.play(8, false);
        }

        // Pause can hold only during play; every other state clears it.
        if (gameState == 1
                || gameState == 4
                || gameState == 3
                || gameState == 5
                || gameState == 6) {
            Messages.paused = false;
        }

        if (resetRequested) {

            // Paint shows the loading message while resetRequested is set. Forcing a repaint
            // before the flag is cleared puts that message on screen before the slow reset runs.
            canvas.repaint();
            canvas.serviceRepaints();

            resetRequested = false;

            resetGame();
            return;
        }

        boolean key = (gameState == 4) & (canvas.keyState != 0);

        // In game over, keys are ignored until the delayed score recording has run, and afterwards
        // any key returns to the menu.
        boolean ok = key && !gameOverPending;

        if (ok) {

            canvas.serviceRepaints();
            canvas.keyState = 0;

            canvas.display.setCurrent(canvas.mainMenu);

            Messages.paused = true;

            return;
        }

        if (gameState == 4) {
            if (gameOverPending) {
                // Records the score one second after game over. Name entry is offered only for a
                // ranking game seeded from the level number.
                if (HighscoreCanvas.elapsedTime - gameOverTime >= 1000L) {
                    gameOverPending = false;
                    try {
                        int rank = canvas.recordScore(Game.score,
                                difficulty, "", false);
                        if (rank != -1 && seedBase == -1L) {
                            canvas.showNameEntry(rank);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        if (gameState == 2) {
            // The round is won when every cheese is eaten, or in a bonus round once 45000 ms have
            // passed since play started.
            if (hero.cheeseEaten == targetCheese ||
                    (bonusRound && (45000L - (HighscoreCanvas.elapsedTime - levelStart)) < 0L)) {
                Sound.stop(8);

                Sound.play(5, false);

                roundEnd = HighscoreCanvas.elapsedTime;
                gameState = 3;
            }
        }

        applyPendingChanges();

        // While paused, the shared clock is wound back 60 ms per update, holding back the round
        // clock, the trap timer and the bonus countdown.
        if (Messages.paused) {
            HighscoreCanvas.elapsedTime -= 60L;
        }

        if (gameState == 5) {

            if (canvas.keyState != 0) {
                gameState = 6;
                Sound.stop(0);
                Messages.paused = false;
                startRound();
            }

        } else {

            if ((canvas.keyState & 0x40) != 0) {

                canvas.keyState = 0;

                canvas.serviceRepaints();

                canvas.display.setCurrent(canvas.mainMenu);
                Messages.paused = true;
                return;
            }

            // Pause toggles in every state except the ready screen.
            if ((canvas.keyState & 0x2000) != 0) {
                if (gameState != 1) {
                    canvas.keyState = 0;
                    Messages.paused = !Messages.paused;
                }
            }
        }

        if (gameState == 3) {
            if (HighscoreCanvas.elapsedTime - roundEnd >= 500L) {
                gameState = 5;

                // The bonus is the unused time in ms, clamped at 0: a 30000 ms limit finished in
                // 12000 ms adds 18000 points. A bonus round gives none.
                timeBonus = Math.max(0, (int) (timeLimit - (roundEnd - levelStart)));
                if (bonusRound) timeBonus = 0;

                Game.score += timeBonus;

                // Restarts the count-up that paint shows; it rises 500 per frame, so 18000 takes
                // 36 frames.
                scoreDisplay = 0;

                canvas.keyState = 0;
            }
        }

        if (gameState == 1) {
            if (HighscoreCanvas.elapsedTime - levelStart > 500L) {
                if (canvas.keyState != 0) {
                    // The start key is consumed if it is the fire (0x20), pause (0x2000) or radar
                    // (0x1000) bit. This stops it from also toggling pause or the radar below in
                    // the same update.
                    if ((canvas.keyState & 0x20) != 0 ||
                            (canvas.keyState & 0x2000) != 0 ||
                            (canvas.keyState & 0x1000) != 0)
                        canvas.keyState = 0;
                    levelStart = HighscoreCanvas.elapsedTime;
                    gameState = 2;
                }
            }
        }

        if ((canvas.keyState & 0x1000) != 0) {
            canvas.keyState = 0;
            radarShown = !radarShown;
        }

        if (!Messages.paused) {
            for (int i = 0; i < sprites.size(); i++) {
                MouseHole k = (MouseHole) sprites.elementAt(i);
                k.update(k.getInput());
            }

            // The HUD is drawn only on full repaints, so while playing a full repaint is forced
            // every 950 ms to keep the clock and counters current.
            boolean hint = gameState == 2 &&
                    (HighscoreCanvas.elapsedTime - blinkTimer) >= 950L;
            if (hint) {
                blinkTimer = HighscoreCanvas.elapsedTime;
                needsFullRepaint = true;
            }

            // Every 13 s a new weapon appears at the maze centre, replacing any old one. Ten
            // seconds after a spawn an untaken weapon is removed, leaving 3 s with none.
            if (gameState == 2 && HighscoreCanvas.elapsedTime - trapTimer >= 13000L) {
                if (collectable != null) {
                    collectable.remove();
                    collectable = null;
                }

                spawnTrap(startCol, startRow);
                trapTimer = HighscoreCanvas.elapsedTime;
            }

            if (HighscoreCanvas.elapsedTime - trapTimer >= 10000L && collectable != null) {

                collectable.remove();
                collectable = null;
            }
        }

        centerCamera(hero);

        // Partial repaints cover only the play area between the top panel and the bottom panel.
        if (needsFullRepaint) canvas.repaint();
        else canvas.repaint(0,
                topPanel.h,
                HighscoreCanvas.screenWidth,
                (HighscoreCanvas.screenHeight) - (panelMidShadow.h + topPanel.h));

        canvas.serviceRepaints();
    }

    /**
     * Returns a random integer in the range {@code [lo, hi)} using the provided
     * RNG.
     */
    public int randomRange(Random r, int lo, int hi) {
        // The result lies in lo..hi-1; hi must be greater than lo, or the modulo divides by zero.
        // Range (3, 6) yields 3, 4 or 5.
        return (Math.abs(r.nextInt()) % (hi - lo)) + lo;
    }

    /**
     * Marks the canvas as needing a full game reset. The reset will be applied
     * on the next update.
     */
    public void requestReset() {
        resetRequested = true;
    }

    /**
     * Performs a full game reset: re-adds the menu command, resets level,
     * score and lives, stops sound 0 and starts the first round.
     */
    public void resetGame() {
        // Removing first keeps the command from being added twice.
        canvas.mainMenu.removeCommand(HighscoreCanvas.backCommand);
        canvas.mainMenu.addCommand(HighscoreCanvas.backCommand);
        MazeGameCanvas.game.needsReinit = true;
        tileVariant = -1;
        level = 0;
        Game.lives = 3;
        Game.score = 0;
        Game.bonusType = -1;
        Game.nextLifeScore = 100000;
        Sound.stop(0);
        startRound();
    }

    /**
     * Starts the next level: reseeds the maze generator, loads the tile
     * graphics, generates the maze and places the hero, the cats and the
     * mouse holes. Every fifth level is a bonus round.
     */
    public void startRound() {

        reset();

        // With a fixed seed, each level reseeds from seedBase and then advances it, so the next
        // level gets a different maze. -1 means "seed from level", so a chain that lands on -1 is
        // moved off it.
        if (seedBase != -1) {
            HighscoreCanvas.random = new Random(seedBase);
            seedBase += HighscoreCanvas.random.nextInt();
            if (seedBase == -1) seedBase = 1231313;
        } else
            HighscoreCanvas.random = new Random((level + 1) % MazeGameCanvas.seedModulus);

        level++;

        // Side length is twice (level + difficulty offset), clamped to 8..30. Level 1 on offset 0
        // gives 8, level 7 gives 14, and offset 20 gives 30 from the first level.
        mazeCols = Math.min(30, Math.max(8, (level + difficultyBonuses[difficulty]) * 2));

        mazeRows = mazeCols;

        gameState = 1;

        if (collectable != null) {
            collectable = null;
        }

        Messages.paused = false;

        needsFullRepaint = true;

        tileSheet = null;
        tileSheet = new Font2[6];

        // Variants cycle 0..4, so levels 5, 10, 15 and so on are bonus rounds on a 12x12 grid.
        tileVariant = (level - 1) % 5;

        bonusRound = false;
        if (tileVariant == 4) bonusRound = true;

        if (bonusRound) {
            mazeRows = 12;
            mazeCols = 12;
        }

        int half = 0;

        // tileSheet was just replaced by an empty array, so tiles are drawn only when this branch
        // loads them.
        if (tileVariant != loadedVariant) {
            try {
                for (int i = 0; i < tileSheet.length; i++) {
                    // Entries 3..5 use the same three files as 0..2 but are built with the extra
                    // argument 7. drawMaze selects them with an offset of 3.
                    if (i > 2) half = 7;

                    tileSheet[i] = new Font2("tile." + tileVariant + "." +
                            (i % 3) + ".png", half);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        buildMaze(mazeCols, mazeRows, System.currentTimeMillis());

        hero = new Game(this, jerryAnim, 10);

        hero.frameDelay = 0;
        hero.last_score = Game.score;
        hero.updateCount = 0;

        startCol = cols >> 1;
        startRow = rows >> 1;

        portalX = startCol * cellW;
        exitDoorY = -cellH;

        trapTimer = HighscoreCanvas.elapsedTime;

        hero.setTilePosition(startCol, startRow);
        hero.setDirection(0);

        enemies = new Vector();

        // Cats appear only when level plus difficulty offset exceeds 1, and never in a bonus
        // round. The count is that sum / 4, clamped to 1..10. Level 12 on offset 0 gives 3; level
        // 1 on offset 20 gives 5.
        if (level + (difficultyBonuses[difficulty]) > 1) {
            if (!bonusRound) {
                int limit = Math.max(1, Math.min(10, (level + (difficultyBonuses[difficulty])) / 4));
                int x = 0;
                int y = 0;
                for (int i = 0; i < limit; i++) {

                    x = cols >> 1;
                    // Cats are stacked above the grid in the centre column, rows -3, -4, and so
                    // on, and reach the maze through the door column.
                    y = -(i + 3);
                    Cat tom = new Cat(this, tomAnim, 10, x * cellW, y * cellH, 0);

                    enemies.addElement(tom);
                    tom.mode = 2;
                }
            }
        }

        // One second per cheese, clamped to 15..99 s; 40 cheese gives 40000 ms.
        timeLimit = Math.max(15000, Math.min(99000, targetCheese * 1000));

        int xx = 0;
        int yy = 17;

        // The holes sit one cell left of column 0 and just right of the last column. They are
        // aligned to the middle row and skewed with tileToScreenX like the tiles. Holes 0 and 2
        // are the second half of each pair, shifted 8 px right and 5 px down.
        int holeL = 0 - cellW;
        int holeR = mazeCols * cellW + xx;
        holes[1].y = (mazeRows * cellH >> 1) - holeAnim[0].h + yy;
        holes[1].x = tileToScreenX(holeL, holes[1].y);
        holes[0].y = holes[1].y + 5;
        holes[0].x = holes[1].x + 8;
        holes[3].y = (mazeRows * cellH >> 1) - holeAnim[0].h + yy;
        holes[3].x = tileToScreenX(holeR, holes[3].y);
        holes[2].y = holes[3].y + 5;
        holes[2].x = holes[3].x + 8;

        // Cleared last, so paint keeps showing the loading screen until the round is fully set up.
        needsReinit = false;

        Sound.play(8, true);

        levelStart = HighscoreCanvas.elapsedTime;
    }

    /**
     * Allocates a maze of the given size filled with walls and carves the
     * corridors. A bonus round gets a grid of cheese instead.
     */
    public void buildMaze(int cols, int rows, long seed) {

        this.tiles = null;

        this.tiles = new byte[cols][rows];

        this.cols = tiles.length;
        this.rows = tiles[0].length;
        this.worldWidth = this.cols * colHalf;
        // Maze height plus half a cell; 20 rows of 16 px give 328.
        this.worldHeight = this.rows * cellH + (cellH >> 1);

        // Static and shared, recomputed for every maze; tileToScreenX depends on it.
        tileOffset = this.rows * (cellH >> 1);

        for (int x = 0; x < this.cols; x++) {
            for (int y = 0; y < this.rows; y++) {
                tiles[x][y] = 1;
            }
        }

        startCol = this.cols >> 1;
        startRow = this.rows >> 1;

        reset();

        targetCheese = 0;

        needsFullRepaint = true;

        setTileValue(startCol, startRow, 0);

        // The whole middle row is opened so the mouse holes at both ends are reachable. drawMaze
        // also treats cells outside the grid on this row as open.
        for (int i = 0; i < this.cols; i++)
            tiles[i][this.rows >> 1] = 0;

        if (!bonusRound) {
            // Opens the centre column from row 0 down to the centre, the route from the cat door.
            for (int i = 0; i < this.rows >> 1; i++)
                tiles[this.cols >> 1][i] = 0;

            // Four walks start at the centre, heading right (2), down (1), left (3) and up (0). A
            // fifth starts at the right end of the middle row. Each walk takes at least
            // cols*rows/2+10 steps; for a 20x20 maze that is 210.
            carvePath(HighscoreCanvas.random, 2, startCol, startRow, (this.cols * this.rows / 2) + 10, 1, 5);

            carvePath(HighscoreCanvas.random, 1, startCol, startRow, (this.cols * this.rows / 2) + 10, 1, 2);

            int direct = 0;

            direct = 3;
            carvePath(HighscoreCanvas.random, direct, startCol, startRow, (this.cols * this.rows / 2) + 10, 3, 6);

            direct = 0;
            carvePath(HighscoreCanvas.random, direct, startCol, startRow, (this.cols * this.rows / 2) + 10, 3, 6);

            carvePath(HighscoreCanvas.random, direct, this.cols - 1, (this.rows >> 1), (this.cols * this.rows / 2) + 10, 3, 6);
        } else {
            // Bonus round: cheese goes on every cell where the column or the row is even. On the
            // 12x12 bonus grid this gives 144 - 36 = 108 cheese and leaves 36 isolated wall cells.
            for (int xp = 0; xp < this.cols; xp++) {
                for (int yp = 0; yp < this.rows; yp++) {
                    if (yp % 2 == 0 || xp % 2 == 0) {
                        tiles[xp][yp] = 2;
                        targetCheese++;
                    }
                }
            }
        }
    }

    /**
     * Carves a corridor from (x0, y0). The walk prefers the given direction and
     * picks a new one after each straight run of random length; it stops after
     * the given number of steps once it stands next to more than one open cell.
     */
    public void carvePath(Random rand, int direction, int x0, int y0, int iterations, int minStra, int maxStra) {

        int x, y, pos;
        x = x0;
        y = y0;
        pos = direction;

        int chosen = 0;
        int steps = 0;
        int runLength = randomRange(rand, minStra, maxStra);
        int runStep = 0;
        int lastDirection = 0;
        int fill = 0;
        boolean done = false;

        do {

            // At the end of a straight run, a new run length is drawn and a new preferred
            // direction is picked that differs from the last step. With minStra 1 and maxStra 2
            // every run is one step long, so the preference changes after every step.
            if (runStep == runLength) {
                runStep = 0;
                runLength = randomRange(rand, minStra, maxStra);

                while (pos == lastDirection) {
                    pos = Math.abs(rand.nextInt()) % 4;
                }
            }

            int[] score = new int[4];

            // Out-of-grid neighbours score -1000 and walls +100. The preferred direction gets +50.
            // A cell that would complete an open 2x2 square loses 200 per square found. An open
            // cell in the preferred direction (50) still loses to any wall neighbour (100).
            score[0] = scoreCell(x, y - 1);
            score[1] = scoreCell(x, y + 1);
            score[2] = scoreCell(x + 1, y);
            score[3] = scoreCell(x - 1, y);

            score[pos] += 50;

            // Starting from the preferred direction with a strict '>' means ties go to the
            // preferred direction; otherwise the lowest index wins. An in-grid neighbour scores at
            // least -400, so the walk never steps outside the grid.
            chosen = pos;
            int bigger = score[chosen];

            for (int c = 0; c < score.length; c++) {
                if (score[c] > bigger) {
                    chosen = c;
                    bigger = score[c];
                }
            }

            int dx = 0;
            int dy = 0;

            switch (chosen) {
                case 0:
                    dy = -1;
                    break;
                case 1:
                    dy = 1;
                    break;
                case 2:
                    dx = 1;
                    break;
                case 3:
                    dx = -1;
                    break;
            }

            // The cheese choice is rerolled only when the direction changes, so a straight run is
            // either all path (0) or all cheese (2), each with about even odds.
            if (lastDirection != chosen) {
                if ((Math.abs(rand.nextInt()) % 2) == 0) fill = 0;
                else fill = 2;
            }

            runStep++;
            lastDirection = chosen;

            x += dx;
            y += dy;

            int oldFill = fill;

            // No cheese on the cell right at the cat door.
            if (x == cols >> 1 && y == 0) fill = 0;

            // Only cells that are not passable are written. Already carved cells keep their
            // content, and each cheese cell is counted once in targetCheese.
            if (!isWalkable(x, y)) {

                if (fill == 2) targetCheese++;
                setTileValue(x, y, fill);
            }

            // Restores the run's cheese choice after the door cell override, so the rest of the
            // run is unaffected.
            fill = oldFill;

            if (++steps == iterations) done = true;

        } while (!done || countOpenNeighbors(x, y) <= 1);

    }

    public int countOpenNeighbors(int x, int y) {
        int neighbors = 0;

        if (isWalkable(x - 1, y)) neighbors++;
        if (isWalkable(x + 1, y)) neighbors++;
        if (isWalkable(x, y + 1)) neighbors++;
        if (isWalkable(x, y - 1)) neighbors++;

        return neighbors;
    }

    /**
     * Scores a candidate cell for the carve algorithm. Higher scores make the
     * algorithm prefer to step to that cell.
     */
    private int scoreCell(int x, int y) {
        int score = 0;
        if (x < 0 || x >= cols || y < 0 || y >= rows) score -= 1000;

        if (getCellValue(x, y) == 1) score += 100;

        int c = getCellValue(x, y);

        // Penalise cells that would open up a 2x2 block.
        setTileValue(x, y, 0);
        for (int xx = -1; xx < 1; xx++) {
            for (int yy = -1; yy < 1; yy++) {

                if (isWalkable(x + xx + 1, y + yy + 1) && isWalkable(x + xx, y + yy + 1) &&
                        isWalkable(x + xx + 1, y + yy) && isWalkable(x + xx, y + yy)) {
                    score -= 200;
                    break;
                }
            }
        }

        setTileValue(x, y, c);

        return score;
    }

    public void drawMaze(Graphics g) {
        int yBound = 0;
        int xBound = 0;

        int numRightSaft = HighscoreCanvas.screenWidth == 176 ? hudLeftOrnament.w * 2 : 0;

        // Visible tile window around the hero, with a margin. On a 128 px screen with hero column
        // 10, x = 10 - 3 - 2 = 5 and xBound = 5 + 6 + 3 = 14. A 65 px high screen ignores the
        // panels vertically.
        int x = hero.xt - ((HighscoreCanvas.screenWidth - numRightSaft) >> 1) / cellW - 2;
        int panels = panelMidShadow.h + topPanel.h;
        int y = hero.yt - ((HighscoreCanvas.screenHeight - (HighscoreCanvas.screenHeight == 65 ? 0 : panels)) >> 1) / cellH - 1;

        y--;
        xBound = x + (HighscoreCanvas.screenWidth - numRightSaft) / cellW + 3;
        yBound = y + (HighscoreCanvas.screenHeight - panels) / cellH + 3;
        if (HighscoreCanvas.screenWidth == 176) {
            x--;
        }

        // While the hero is outside the columns, in a hole, the window is widened so the maze edge
        // stays drawn.
        if (hero.xt < 0 || hero.xt >= cols) {
            x -= 4;
            xBound += 2;
        }

        int baseXp = x * cellW;
        int yp = y * cellH;

        int ax = 0, ay = 0;

        int tilePos = 0;

        // Parsed as gameState != 2 || (inputCleared && ...): the alternate tiles show whenever
        // play is not running.
        if (gameState != 2 || inputCleared && tileSheet.length > 3) {
            tilePos += 3;
        }

        int ind = 0;

        // The visible area is a skewed band, so the row range is widened and shifted on some rows.
        for (int yt = y; yt < yBound; yt++) {
            if (yt == y) {
                baseXp -= cellW;
                x--;
                xBound--;
            }
            if (yt == y + 1) {
                xBound++;
            }
            if (yt == y + 6 || yt == y + 2) {
                baseXp += cellW;
                x++;
                xBound++;
            }
            if (yt == y + 4) {
                xBound++;
            }
            if (yt == y + 6) {
                xBound--;
            }

            int xp = baseXp;

            for (int xt = x; xt < xBound; xt++) {
                drawCount++;

                int rx = xp - (yp >> 1) + tileOffset;
                int ry = yp;

                if (yt < -1) break;

                byte t;

                if (xt >= 0 && xt < cols && yt >= 0 && yt < rows) {
                    t = tiles[xt][yt];
                } else {
                    t = 1;

                    // Outside the grid everything is wall, except the cell above the door column
                    // (not in bonus rounds) and the middle row leading to the holes.
                    if (yt == -1 && xt == cols >> 1 && !bonusRound
                            || yt == rows >> 1) t = 0;
                }

                // Skips tiles entirely outside the play area between the side panels and the HUD
                // panels.
                if (rx + colShift + ax > -tileSheet[t + tilePos].w + (numRightSaft >> 1)
                        && rx + colShift + ax <= HighscoreCanvas.screenWidth - (numRightSaft >> 1)
                        && ry + rowShift + ay > -tileSheet[t + tilePos].h + (HighscoreCanvas.screenHeight == 65 ? (short) 0 : topPanel.h)
                        && ry + rowShift + ay <= HighscoreCanvas.screenHeight - (panelMidShadow.h >> 1)) {

                    tileSheet[t + tilePos].draw(g,
                            rx + colShift + ax,
                            ry + rowShift + ay,
                            0);

                    ind++;
                }

                xp += cellW;
            }

            yp += cellH;
        }
    }

    public void drawRadar(Graphics g) {
        int gwi = 20, hi = 20;

        short sty = topPanel.h;
        short stx = HighscoreCanvas.screenWidth == 176 ? hudLeftOrnament.w : 0;

        int xx = stx + (gwi >> 1);
        int yy = sty + (hi >> 1);

        g.setColor(0x3300);
        g.fillRect(stx, sty, gwi, hi);
        g.setColor(0x8800);

        g.drawRect(stx, sty, gwi, hi);
        g.fillRect(xx, yy, 2, 2);

        // Plots each cat one pixel per tile relative to the hero at the box centre; only cats
        // within 9 tiles on both axes are shown. A cat 3 columns right and 2 rows up lands at
        // (xx+3, yy-2).
        for (int i = 0; i < enemies.size(); i++) {
            Cat tom = (Cat) enemies.elementAt(i);
            int xd = tom.xt - hero.xt;
            int yd = tom.yt - hero.yt;
            if (Math.abs(xd) >= gwi >> 1 || Math.abs(yd) >= hi >> 1) continue;

            g.setColor(0xAA0000);
            g.fillRect(xx + xd, yy + yd, 2, 2);
        }
    }

    public void draw(Graphics g) {
        try {

            // Loading screen while a reset or the first round is pending.
            if (resetRequested || needsReinit) {
                g.setColor(0x960014);
                g.fillRect(0, 0,
                        HighscoreCanvas.screenWidth, HighscoreCanvas.screenHeight);

                g.setColor(0xFFFFFF);
                g.drawString(Messages.get(16),
                        HighscoreCanvas.screenWidth >> 1, (HighscoreCanvas.screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.TOP);
                return;
            }

            if (needsReinit) return;

            int ox = HighscoreCanvas.screenWidth == 176 ? hudLeftOrnament.w : 0;
            int oy = topPanel.h;
            int ey = panelMidShadow.h;

            g.setClip(ox, oy, HighscoreCanvas.screenWidth - (ox << 1),
                    (HighscoreCanvas.screenHeight) - (ey + oy));

            int c = backgroundColors[tileVariant];
            if (gameState != 2 || inputCleared) c = 0xA2A2A2;
            g.setColor(c);

            // The background is filled only while the hero is inside the columns.
            if (hero.xt >= 0 && hero.xt < cols)
                g.fillRect(0, oy, HighscoreCanvas.screenWidth,
                        (HighscoreCanvas.screenHeight) - (ey + oy));

            drawMaze(g);

            boolean spin = false;

            // The door shows its second frame while any cat is still in mode 2.
            for (int i = 0; i < enemies.size(); i++) {
                Cat tom = (Cat) enemies.elementAt(i);
                if (tom.mode == 2) {
                    spin = true;
                    break;
                }
            }

            if (!bonusRound) doorAnim[spin ? 1 : 0].draw(g,
                    colShift + tileToScreenX(portalX, exitDoorY) +
                            (doorAnim[0].w >> 1) - 3, rowShift + exitDoorY -
                            doorAnim[0].h + 8,
                    0);

            // Holes 0 and 2 are drawn before the sprites and 1 and 3 after, so sprites appear
            // between the two halves of each hole.
            holes[0].draw(g, colShift, rowShift);
            holes[2].draw(g, colShift, rowShift);

            canvas.paintSprites(g, colShift, rowShift);

            holes[1].draw(g, colShift, rowShift);
            holes[3].draw(g, colShift, rowShift);

            if (bonusRound)
                if (gameState == 2) {
                    // Bonus countdown in whole seconds; 7300 ms into the round shows 37.
                    HighscoreCanvas.drawDigits(g, digitSprites,
                            (45000L - (HighscoreCanvas.elapsedTime - levelStart)) / 1000L + "",
                            HighscoreCanvas.screenWidth >> 1,
                            (HighscoreCanvas.screenHeight >> 1) - 20, Graphics.HCENTER | Graphics.VCENTER);
                }

            int txCx = HighscoreCanvas.screenWidth / 2;
            int txY = (HighscoreCanvas.screenHeight - this.panelMidShadow.h) - 1;
            Font f = Font.getFont(0, 0, Font.SIZE_SMALL);
            switch (gameState) {
                case 1:
                    hudStatusImg3.draw(g,
                            (HighscoreCanvas.screenWidth >> 1) - (hudStatusImg3.w >> 1),
                            (HighscoreCanvas.screenHeight >> 1) - (hudStatusImg3.h >> 1),
                            0);

                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(Messages.get(42), txCx, txY, Graphics.HCENTER | Graphics.BOTTOM);

                    g.setColor(0xFFFFFF);
                    g.drawString(Messages.get(42), txCx - 1, txY - 1, Graphics.HCENTER | Graphics.BOTTOM);

                    break;
                case 2:

                    if (hero.deathPhase == 1) {

                        int x = (HighscoreCanvas.screenWidth >> 1) - (mouseLivesLabel.w >> 1) - 10;

                        mouseLivesLabel.draw(g, x,
                                (HighscoreCanvas.screenHeight >> 1) - (mouseLivesLabel.h >> 1),
                                0);

                        HighscoreCanvas.drawDigits(g, digitSprites, Game.lives + "",
                                x + (mouseLivesLabel.w + 3),
                                HighscoreCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
                    } else {
                        if (radarShown) drawRadar(g);
                    }

                    break;

                case 4:

                    bonusPlate.draw(g,
                            (HighscoreCanvas.screenWidth >> 1) - (bonusPlate.w >> 1),
                            (HighscoreCanvas.screenHeight >> 1) - (bonusPlate.h >> 1),
                            0);

                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(Messages.get(42), txCx, txY, Graphics.HCENTER | Graphics.BOTTOM);

                    g.setColor(0xFFFFFF);
                    g.drawString(Messages.get(42), txCx - 1, txY - 1, Graphics.HCENTER | Graphics.BOTTOM);

                    break;

                case 5:

                    c = 0x80960014;
                    Font2.setTextColor(g, c);

                    int cl = HighscoreCanvas.screenWidth - (HighscoreCanvas.screenWidth == 176 ? hudLeftOrnament.w * 2 : 0);
                    int w = cl - (HighscoreCanvas.screenWidth == 96 ? 2 : 10);
                    int h = 30;
                    int y = (HighscoreCanvas.screenHeight >> 1) - (h >> 1);
                    int x = (HighscoreCanvas.screenWidth >> 1) - (w >> 1);

                    g.fillRect(x, y, w, h);
                    g.setColor(0);
                    g.drawRect(x, y, w, h);

                    // Counts the shown bonus up by 500 per frame until it reaches timeBonus.
                    scoreDisplay = Math.min(timeBonus, scoreDisplay + 500);

                    levelLabel.draw(g,
                            x + (w >> 1) - (levelLabel.w >> 1),
                            y + 3, 0);

                    timeLabel.draw(g,
                            ((HighscoreCanvas.screenWidth >> 1) + 20) - bonusLabel.w - timeLabel.w - 7,
                            y + h - 2 - bonusLabel.h,
                            0);

                    bonusLabel.draw(g,
                            ((HighscoreCanvas.screenWidth >> 1) + 16) - bonusLabel.w,
                            y + h - 2 - bonusLabel.h,
                            0);

                    HighscoreCanvas.drawDigits(g, digitSprites, scoreDisplay + "",
                            (HighscoreCanvas.screenWidth >> 1) + 20,
                            y + h - 2,
                            Graphics.BOTTOM | Graphics.LEFT);

                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(Messages.get(42), txCx, txY, Graphics.HCENTER | Graphics.BOTTOM);

                    g.setColor(0xFFFFFF);
                    g.drawString(Messages.get(42), txCx - 1, txY - 1, Graphics.HCENTER | Graphics.BOTTOM);

                    break;

                default:
                    break;
            }

            if (needsFullRepaint) {
                needsFullRepaint = false;
                int tspX = 0;
                int tspY = 0;

                // The clip was limited to the play area above, so it is widened to draw the HUD.
                g.setClip(0, 0, HighscoreCanvas.screenWidth, HighscoreCanvas.screenHeight);

                if (HighscoreCanvas.screenWidth == 176) {
                    this.hudLeftOrnament.draw(g, 0, topPanel.h, 0);
                    this.hudRightOrnament.draw(g, HighscoreCanvas.screenWidth - this.hudRightOrnament.w, topPanel.h, 0);
                }
                topPanel.draw(g, 0, 0, 0);

                if (HighscoreCanvas.screenWidth == 176) {
                    HighscoreCanvas.drawDigits(g, digitSprites, Game.score + "",
                            80, 28, Graphics.TOP | Graphics.LEFT);
                } else {
                    HighscoreCanvas.drawDigits(g, digitSprites, Game.score + "",
                            HighscoreCanvas.screenWidth - 2 - screenCurl.w,
                            2, Graphics.TOP | Graphics.RIGHT);
                }

                int lx = 2, ly = 2;
                if (HighscoreCanvas.screenWidth == 176) {
                    lx = 80;
                    ly = 12;
                }
                if (bonusRound) this.bonusLabel.draw(g, lx, ly, 0);
                else {
                    hudStatusImg.draw(g, lx, ly, 0);

                    HighscoreCanvas.drawDigits(g, digitSprites, level + "",
                            lx + (hudStatusImg.w + 2),
                            ly, Graphics.TOP | Graphics.LEFT);
                }

                panelMidShadow.draw(g, 0, (HighscoreCanvas.screenHeight - panelMidShadow.h), 0);

                tspX = HighscoreCanvas.screenWidth - this.trapAnim[0].w;
                tspY = 0;
                if (HighscoreCanvas.screenWidth == 176) {
                    tspX = 140;
                    tspY = 19;
                } else {
                    this.screenCurl.draw(g,
                            HighscoreCanvas.screenWidth - this.screenCurl.w, tspY, 0);
                }

                if (Game.bonusType != -1)
                    this.trapAnim[Projectile.PROJECTILE_STATIC_SEQUENCES[Game.bonusType][0]].draw(g, tspX, tspY, 0);

                ox = 0;

                if (HighscoreCanvas.screenWidth == 176) {
                    ox += this.hudLeftOrnament.w;
                }
                ox += this.moveArrow.w;

                int yy = HighscoreCanvas.screenHeight - (panelMidShadow.h >> 1);

                cheeseIcon.draw(g, ox, yy - (cheeseIcon.h >> 1), 0);

                HighscoreCanvas.drawDigits(g, digitSprites, (hero.cheeseEaten) + "/" + targetCheese,
                        ox + (cheeseIcon.w), yy, Graphics.VCENTER | Graphics.LEFT);

                ox = HighscoreCanvas.screenWidth - (this.lifeIcon.w) - 10;
                if (HighscoreCanvas.screenWidth == 176) ox -= this.hudLeftOrnament.w;

                this.lifeIcon.draw(g, ox, yy - (this.lifeIcon.h >> 1), 0);

                HighscoreCanvas.drawDigits(g, digitSprites, Game.lives + "",
                        ox + (this.lifeIcon.w) + 2, yy, Graphics.VCENTER | Graphics.LEFT);

                if (!bonusRound && gameState == 2) {
                    // Remaining seconds, clamped at 0; 12345 ms shows 12.
                    HighscoreCanvas.drawDigits(g, digitSprites,
                            Math.max(0L, timeLimit - (HighscoreCanvas.elapsedTime - levelStart)) / 1000L + "",
                            (HighscoreCanvas.screenWidth >> 1) + (hudStatusImg2.w + 4), yy, Graphics.VCENTER | Graphics.LEFT);
                    this.hudStatusImg2.draw(g, HighscoreCanvas.screenWidth >> 1, yy - (this.hudStatusImg2.h >> 1), 0);
                }
                moveArrow.draw(g, 0, HighscoreCanvas.screenHeight - moveArrow.h, 0);
            }

            if (Messages.paused) {
                g.setFont(f);
                g.setColor(0);
                int pX = HighscoreCanvas.screenWidth / 2;
                int pY = topPanel.h + 1;
                g.drawString(Messages.get(43), pX, pY, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
                g.drawString(Messages.get(43), pX - 1, pY - 1, Graphics.HCENTER | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    /*
     * Maps a level pattern value to a tile graphic id.
     */
    public static int remapIndex(int pattern) {
        // Values 1 and 2 map to themselves, 5 maps to 3, and 6 and all others map to 0.
        switch (pattern) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                return 3;
            case 6:
                return 0;
            default:
                return 0;
        }
    }
}
