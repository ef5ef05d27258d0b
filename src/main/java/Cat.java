import javax.microedition.lcdui.Graphics;

/**
 * Enemy cat. mode is 2 while it comes down the door column and 0 once it hunts in the maze. state
 * 0 hunts, and Game kills the mouse on contact; 1 is captured and out of the maze for a while, 2
 * comes back through the door, 3 waits for the anvil that dropAnvils aimed at it.
 */
public class Cat extends MouseHole {
    /**
     * Steps indexed by direction: 0 up, 1 down, 2 right, 3 left.
     */
    public static final int[] STEP_X = {0, 0, 1, -1};
    public static final int[] STEP_Y = {-1, 1, 0, 0};
    /**
     * Animation sequence, three frames each, by direction: 0 right, 1 left, 2 down, 3 up.
     */
    public static final int[] DIRECTION_SEQUENCES = {3, 2, 0, 1};

    public int mode;
    public int state;
    public int xt;
    public int yt;
    public int direction = 1;
    public long capturedAt;

    public Cat(GameBase scene, Font2 anim[], int layer, int x, int y, int state) {
        super(scene, anim, layer);
        this.state = state;
        // Stands on its tile like the mouse: bottom edge 12 px below y, centred on the cell.
        offsetX = (MazeGameCanvas.game.cellW - width) >> 1;
        offsetY = -(height - 12);
        frameDelay = 150;
        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        xFixed = x << MouseHole.FIXED_POINT_SHIFT;
        yFixed = y << MouseHole.FIXED_POINT_SHIFT;
        this.x = x;
        this.y = y;
        xc = MazeGameCanvas.tileToScreenX(x, y);
        xt = x / MazeGameCanvas.game.cellW;
        yt = y / MazeGameCanvas.game.cellH;
    }

    public void update(int keys) {
        MazeGameCanvas game = MazeGameCanvas.game;
        if (state == 1) {
            // Back at the top of the door column after 5000 ticks out.
            if (HighscoreCanvas.elapsedTime - capturedAt >= 5000) {
                setPosition((game.cols >> 1) * game.cellW, -3 * game.cellH);
                direction = 1;
                mode = 2;
                state = 2;
                active = true;
            }
            return;
        }
        // Cats move only while the game is played, and stand still under a falling anvil.
        if (game.gameState != 2 || state == 3) {
            return;
        }
        if (y >= 0 && x % game.cellW == 0 && y % game.cellH == 0) {
            if (mode == 2) {
                mode = 0;
                state = 0;
            }
            chooseDirection(game);
            // Now and then a mousetrap is left on the tile.
            if (Math.abs(MouseHole.rand.nextInt()) % 40 == 0) {
                new Projectile(MouseHole.currentScene, game.mtSprites, 2, xt * game.cellW,
                        yt * game.cellH, 10);
            }
        }
        // 2 px per update; the cell sizes are even, so tiles are always met exactly.
        setPosition(x + STEP_X[direction] * 2, y + STEP_Y[direction] * 2);
        if (HighscoreCanvas.elapsedTime - lastUpdateTime >= frameDelay) {
            lastUpdateTime = HighscoreCanvas.elapsedTime;
            animStep = (animStep + 1) % 3;
            frameIndex = DIRECTION_SEQUENCES[direction] * 3 + animStep;
        }
    }

    /**
     * Takes the open neighbour closest to the mouse, or on one turn in four a random one; turns
     * back only in a dead end.
     */
    public void chooseDirection(MazeGameCanvas game) {
        boolean chase = Math.abs(MouseHole.rand.nextInt()) % 4 != 0;
        int best = Integer.MAX_VALUE;
        int chosen = direction ^ 1;
        for (int d = 0; d < 4; d++) {
            int nx = xt + STEP_X[d];
            int ny = yt + STEP_Y[d];
            if (d == (direction ^ 1) || !game.isWalkable(nx, ny)) {
                continue;
            }
            int cost = chase ? Math.abs(game.hero.xt - nx) + Math.abs(game.hero.yt - ny)
                    : Math.abs(MouseHole.rand.nextInt()) % 100;
            if (cost < best) {
                best = cost;
                chosen = d;
            }
        }
        direction = chosen;
    }

    /**
     * n counts the captures of one go from 1, and the points double with each: 200, 400, 800.
     */
    public void capture(int n) {
        if (state == 1) {
            return;
        }
        new Projectile(MouseHole.currentScene, MazeGameCanvas.game.hitFlashAnim, 30,
                x + (MazeGameCanvas.game.cellW >> 1), y, 11);
        Game.score += 100 << n;
        // Out of the maze, where no shot or trap meets it; y stays for the anvil that holds to it.
        setPosition(-MazeGameCanvas.game.worldWidth, y);
        state = 1;
        mode = 0;
        active = false;
        capturedAt = HighscoreCanvas.elapsedTime;
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        frames[frameIndex].draw(g, xc + this.offsetX + offsetX, y + this.offsetY + offsetY,
                frames[frameIndex].anchor);
    }
}
