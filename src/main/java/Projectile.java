/*
 * Short-lived sprite whose behaviour is chosen by state, which also picks its row in
 * PROJECTILE_STATIC_SEQUENCES. Game creates state 0 pickup bursts, 8 shots, 9 traps, 12 falling
 * anvils, 13 floating numbers and 14 one-up banners; state 10 kills the player on contact and 11
 * plays once. Each update runs the state logic, adds the fixed-point velocity, sets xc and steps
 * the animation. remove only queues the sprite, so the rest of the update still runs.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile extends MouseHole {
    private int landedAt;
    /**
     * Shared value passed to Cat.capture by anvils; Game resets it to 1 and also uses it for
     * super-mode captures.
     */
    public static int captureCount = 1;
    public int state;
    public int age = 0;
    public int number = 0;
    public boolean landed = false;
    public Cat target = null;
    public static final byte PROJECTILE_STATIC_SEQUENCES[][] = {{0, 1, 2},
            {0}, {1}, {2}, {3}, {4}, {5}, {6}, {0}, {7}, {0}, {0, 1, 2}, {0},
            {0}, {0},};

    public Projectile(GameBase scene, Font2 anim[], int layer, int x, int y, int state) {
        super(scene, anim, layer);
        this.state = state;
        super.x = x;
        super.y = y;
        xFixed = x << MouseHole.FIXED_POINT_SHIFT;
        yFixed = y << MouseHole.FIXED_POINT_SHIFT;
        sequence = state;
        // The offsets centre the frame on x and y. Traps (9) and state 10 instead sit cellW / 2 -
        // 4 px in from the tile's left edge, at its top, and state 10 moves 2 px more each way;
        // with cellW 16, offsetX is 4 and 6.
        offsetX = -(width >> 1);
        offsetY = -(height >> 1);
        switch (state) {
            case 0:
                frameDelay = 100;
                break;
            case 8:
                hitMargin = 2;
                break;
            case 9:
            case 10:
                offsetX = (MazeGameCanvas.game.cellW >> 1) - 4;
                offsetY = 0;
                break;
            case 11:
                frameDelay = 150;
                break;
        }
        if (state == 10) {
            offsetX = offsetX + 2;
            offsetY = offsetY + 2;
        }
    }

    public void update(int delta) {
        age++;
        switch (state) {
            case 0:
                // Removed once the animation has stepped to its third frame, after two steps of at
                // least 100 ms each.
                if (animStep == 2) {
                    remove();
                }
                break;
            case 8: {
                if (x < 0 || x > MazeGameCanvas.game.worldWidth || y < 0
                        || y > MazeGameCanvas.game.worldHeight) {
                    remove();
                }
                // A shot that overlaps several enemies in one update captures all of them, with 1,
                // 2, 3 and so on, since remove only queues; it is also removed once it leaves
                // 0..worldWidth or 0..worldHeight.
                int capturedSum = 1;
                for (int e = 0; e < MazeGameCanvas.game.enemies.size(); e++) {
                    Cat enemy = (Cat) MazeGameCanvas.game.enemies.elementAt(e);
                    if (collidesWith(enemy)) {
                        enemy.capture(capturedSum);
                        capturedSum++;
                        remove();
                    }
                }
                break;
            }
            case 9:
                // The first enemy on the trap's tile is captured with 1; return skips movement and
                // animation for this update.
                for (int e = 0; e < MazeGameCanvas.game.enemies.size(); e++) {
                    Cat enemy = (Cat) MazeGameCanvas.game.enemies.elementAt(e);
                    if ((enemy.xt == x / MazeGameCanvas.game.cellW)
                            && (enemy.yt == y / MazeGameCanvas.game.cellH)) {
                        remove();
                        enemy.capture(1);
                        return;
                    }
                }
                break;
            case 10:
                // age << 6 is the update count times 64, so removal comes at age 110 (7040) and
                // not at 109 (6976); until then the hero dies on reaching its tile.
                if (age << 6 >= 7000) {
                    remove();
                }
                if ((MazeGameCanvas.game.hero.xt == x / MazeGameCanvas.game.cellW)
                        && (MazeGameCanvas.game.hero.yt == y / MazeGameCanvas.game.cellH)) {
                    MazeGameCanvas.game.hero.die();
                    remove();
                }
                break;
            case 11:
                if (animStep == PROJECTILE_STATIC_SEQUENCES[sequence].length) {
                    remove();
                }
                break;
            case 12:
                // Falling anvil
                velY += FIXED_POINT_HALF;
                if (y >= target.y && !landed) {
                    Game.score += 1000;
                    landed = true;
                    landedAt = age;
                    target.capture(captureCount);
                    captureCount++;
                }
                // After landing, each update returns early for 30 updates, freezing position and
                // animation; on the last one the break lets movement run once more after the
                // removal is queued.
                if (landed) {
                    if (age - landedAt >= 30) {
                        remove();
                        break;
                    }
                    return;
                }
                break;
            case 13:
            case 14:
                // Rises 2 px per update (2048 >> 10) and is removed after 30 updates.
                if (age > 30) {
                    remove();
                }
                velY = -2048;
                break;
        }
        xFixed += velX;
        yFixed += velY;
        if (state == 12) {
            // Keeps the anvil from moving below its target.
            yFixed = Math.min(target.yFixed, yFixed);
        }
        x = xFixed >> 10;
        y = yFixed >> 10;
        // Anvils and one-up banners use raw x as screen x; all others convert through
        // tileToScreenX.
        if (state != 12 && state != 14) {
            xc = MazeGameCanvas.tileToScreenX(x, y);
        } else {
            xc = x;
        }
        // Shots keep the frame Game.shoot chose instead of animating.
        if (state != 8) {
            if (HighscoreCanvas.elapsedTime - lastUpdateTime >= frameDelay) {
                lastUpdateTime = HighscoreCanvas.elapsedTime;
                animStep++;
                frameIndex = PROJECTILE_STATIC_SEQUENCES[sequence]
                        [animStep
                        % PROJECTILE_STATIC_SEQUENCES[sequence].length];
            }
        }
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        // State 13 draws number as digits, placed at x rather than xc.
        if (state != 13) {
            frames[frameIndex].draw(g, xc + this.offsetX + offsetX, y
                    + this.offsetY + offsetY, frames[frameIndex].anchor);
        } else {
            HighscoreCanvas.drawDigits(g, MazeGameCanvas.game.digitSprites, ""
                    + number, x + this.offsetX + offsetX, y + this.offsetY
                    + offsetY, 3);
        }
    }
}
