/*
 * Player sprite for the maze: each update handles pickups, reads key bits, steers along the tile
 * grid, moves in fixed-point units and checks contact with cats. Keys set dir, the wanted
 * direction, which becomes moveDir, the direction actually travelled, only when the way is open;
 * at tile alignment a blocked tile ahead stops movement. Position lives in xFixed and yFixed with
 * 10 fraction bits and is derived into pixel x and y, screen xc and tile xt and yt. A held item in
 * the static bonusType is fired with the fire key through the power-up methods. die starts a timed
 * death that ends in respawn or in gameState 4.
 */
import javax.microedition.lcdui.Graphics;

public class Game extends MouseHole {

    /**
     * Time super mode began; update ends super mode 5000 ms later, and draw makes the sprite blink
     * after 3500 ms.
     */
    private long superModeStart;
    /**
     * Extra draw shift recomputed on every draw: it centres the wider super-mode frames and raises
     * them 5 px, or lowers the death frame 5 px.
     */
    private int drawOffsetX;
    private int drawOffsetY;
    private boolean superMode;
    private boolean shielded;
    private long shieldStart;
    /**
     * Set by die and cleared 4000 ms later; while set, enemy contact is not checked, and once
     * deathPhase is back to 0 the sprite blinks.
     */
    public boolean dead;
    private long deathTime;
    /**
     * Tile under the player, recomputed at the end of each update as pixel position divided by
     * cellW and cellH.
     */
    public int xt;
    public int yt;
    /**
     * Tile from the update before; a cat on it also counts as contact, so a player and a cat that
     * pass through each other between two updates still meet.
     */
    public int prevTileX;
    public int prevTileY;
    public int coordinateOffsetX;
    public int coordinateOffsetY;
    /**
     * Direction actually travelled: 0 still, 1 up, 2 left, 5 right, 6 down, as the velocity
     * changes in update show. dir holds the wanted direction from the keys.
     */
    public int moveDir;
    public int dir;
    /**
     * 1 from death until respawn, or for good once no lives are left; it freezes movement, blocks
     * the fire key and forces the death animation.
     */
    public int deathPhase;
    public int cheeseEaten = 0;
    /**
     * Score, lives and the held item are static, so every Game instance shares them; Projectile
     * also adds anvil points to score.
     */
    public static int score = 0;
    public static int nextLifeScore = 0;
    public int last_score = 0;
    public static int lives = 3;
    /**
     * Held item from a collectable, -1 for none; only one is held, and a new pickup replaces the
     * old one.
     */
    public static int bonusType = -1;
    /**
     * Frame indices per animation sequence: 0 right, 1 left, 2 down, 3 up, 4 super mode, 5 death.
     */
    public static byte[][] playerSequences = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15},
            {17, 18, 19, 20}, {16}};

    /**
     * Starts wanting to go right with dir 5; offsetY puts the bottom of the image 12 px below y,
     * and offsetX shifts it 2 px right.
     */
    public Game(GameBase scene, Font2 anim[], int layer) {
        super(scene, anim, layer);
        super.offsetY = -(super.height - 12);
        super.offsetX = 2;
        dir = 5;
    }

    /**
     * Passes the shared key state only while gameState is 2, the state in which pickups and
     * movement run; in any other state no keys are read.
     */
    public int getInput() {
        if (MazeGameCanvas.game.gameState == 2) {
            return MouseHole.gameCore.keyState;
        }
        return 0;
    }

    /**
     * Runs one frame in a fixed order: pickups, keys, turning, tunnel wrap, velocity, power-up and
     * death timers, animation, contact and movement, cheese and score rewards. The xt and yt used
     * for steering are the ones computed at the end of the previous update.
     */
    public void update(int joyKey) {
        updateCount++;
        if (MazeGameCanvas.game.gameState == 2) {
            if (MazeGameCanvas.game.collectable != null) {
                if (collidesWith(MazeGameCanvas.game.collectable)) {
                    MazeGameCanvas.game.needsFullRepaint = true;
                    new Projectile(MouseHole.currentScene,
                            MazeGameCanvas.game.pickupAnim, 30,
                            MazeGameCanvas.game.collectable.x, MazeGameCanvas.game.collectable.y,
                            0);
                    Sound.play(1, false);
                    // Collectable state 4 gives 10000 points and 7 an extra life; any other value
                    // is held in bonusType as the item fired later.
                    if (MazeGameCanvas.game.collectable.state == 4) {
                        score = score + 10000;
                    } else if (MazeGameCanvas.game.collectable.state == 7) {
                        Sound.play(4, false);
                        new Projectile(MouseHole.currentScene,
                                MazeGameCanvas.game.oneUpBanner, 400, xc
                                + 10, y, 14);
                        lives++;
                    } else {
                        bonusType = MazeGameCanvas.game.collectable.state;
                    }
                    // The reference is cleared right after the queued remove, so the item cannot
                    // be picked up again before the removal is applied.
                    MazeGameCanvas.game.collectable.remove();
                    MazeGameCanvas.game.collectable = null;
                }
            }
        }
        coordinateOffsetX = Font2.remainder(x);
        coordinateOffsetY = Font2.remainder(y);
        // Direction keys
        if ((joyKey & 0x10) != 0) {
            dir = 5;
        }
        // These checks run in order, so when several keys are down the last match wins: down beats
        // up, up beats left, left beats right.
        if ((joyKey & 8) != 0) {
            dir = 2;
        }
        if ((joyKey & 2) != 0) {
            dir = 1;
        }
        if ((joyKey & 4) != 0) {
            dir = 6;
        }
        // Fire key uses the collected item
        if ((joyKey & 0x20) != 0) {
            // Items cannot be used while dying; -1 means nothing held. bonusType is cleared after
            // any held value, even one with no case.
            if (deathPhase != 1 && bonusType != -1) {
                // Values 1, 2, 3, 5 and 6 fire a trap, super mode, a shot, a shield and anvils; 4
                // and 7 never arrive here because pickup handles them at once.
                switch (bonusType) {
                    case 1:
                        placeTrap();
                        break;
                    case 2:
                        startSuperMode();
                        break;
                    case 3:
                        shoot();
                        break;
                    case 5:
                        startShield();
                        break;
                    case 6:
                        dropAnvils();
                        break;
                }
                bonusType = -1;
                MazeGameCanvas.game.needsFullRepaint = true;
            }
        }
        // Only at tile alignment: stop when the next tile ahead is blocked. Horizontally the
        // middle row, rows / 2, counts as open so the side tunnel can be entered.
        if (coordinateOffsetX % MazeGameCanvas.game.cellW == 0 && coordinateOffsetY % MazeGameCanvas.game.cellH == 0) {
            // Once moveDir is 0, the turning code below can start a new direction from standstill.
            switch (moveDir) {
                case 1:
                    if (!MazeGameCanvas.game.isWalkable(xt, yt - 1)) {
                        moveDir = 0;
                    }
                    break;
                case 2:
                    if (!MazeGameCanvas.game.isWalkable(xt - 1, yt)
                            && yt != (MazeGameCanvas.game.rows >> 1)) {
                        moveDir = 0;
                    }
                    break;
                case 5:
                    if (!MazeGameCanvas.game.isWalkable(xt + 1, yt)
                            && yt != (MazeGameCanvas.game.rows >> 1)) {
                        moveDir = 0;
                    }
                    break;
                case 6:
                    if (!MazeGameCanvas.game.isWalkable(xt, yt + 1)) {
                        moveDir = 0;
                    }
                    break;
            }
        }

        // A wanted direction is taken at once if it reverses the current motion or the player
        // stands still; a right-angle turn needs alignment on the other axis, so it only happens
        // at a crossing. The target tile must be walkable, and sideways the tunnel row rows / 2
        // counts as open.
        switch (dir) {
            case 1:
                if (((moveDir == 6 || moveDir == 0) && MazeGameCanvas.game.isWalkable(xt,
                        yt - 1))
                        || (coordinateOffsetX % MazeGameCanvas.game.cellW == 0 && MazeGameCanvas.game.isWalkable(
                        xt, yt - 1))) {
                    moveDir = 1;
                }
                break;
            case 2:
                if (((moveDir == 5 || moveDir == 0) && (MazeGameCanvas.game.isWalkable(xt - 1,
                        yt) || yt == (MazeGameCanvas.game.rows >> 1)))
                        || (coordinateOffsetY % MazeGameCanvas.game.cellH == 0 && (MazeGameCanvas.game.isWalkable(
                        xt - 1, yt) || yt == (MazeGameCanvas.game.rows >> 1)))) {
                    moveDir = 2;
                }
                break;
            case 5:
                if (((moveDir == 2 || moveDir == 0) && (MazeGameCanvas.game.isWalkable(xt + 1,
                        yt) || yt == (MazeGameCanvas.game.rows >> 1)))
                        || (coordinateOffsetY % MazeGameCanvas.game.cellH == 0 && (MazeGameCanvas.game.isWalkable(
                        xt + 1, yt) || yt == (MazeGameCanvas.game.rows >> 1)))) {
                    moveDir = 5;
                }
                break;
            case 6:
                if (((moveDir == 1 || moveDir == 0) && MazeGameCanvas.game.isWalkable(xt,
                        yt + 1))
                        || (coordinateOffsetX % MazeGameCanvas.game.cellW == 0 && MazeGameCanvas.game.isWalkable(
                        xt, yt + 1))) {
                    moveDir = 6;
                }
                break;
        }
        // Wrap around through the side tunnel
        if (xt < -5) {
            setTilePosition(MazeGameCanvas.game.cols + 6, yt);
        } else if (xt > MazeGameCanvas.game.cols + 5) {
            setTilePosition(-6, yt);
        }

        // Dying forces a stop even while keys still arrive.
        if (deathPhase == 1) {
            moveDir = 0;
        }
        // Each step adds or subtracts 4096, which is 4 px in 10-bit fixed point, and the clamp
        // below caps speed there, so the player moves 4 px per update. The other axis is zeroed
        // and sequence picks the facing.
        switch (moveDir) {
            case 0:
                velX = 0;
                velY = 0;
                break;
            case 1:
                velY -= 4096;
                velX = 0;
                sequence = 3;
                break;
            case 2:
                velX -= 4096;
                velY = 0;
                sequence = 1;
                break;
            case 5:
                velX += 4096;
                velY = 0;
                sequence = 0;
                break;
            case 6:
                velY += 4096;
                velX = 0;
                sequence = 2;
                break;
        }
        // Forces the super-mode sequence 4 for 5000 ms, then drops back to sequence 0 whatever the
        // facing.
        if (superMode) {
            if (HighscoreCanvas.elapsedTime - superModeStart >= 5000) {
                sequence = 0;
                superMode = false;
            } else {
                sequence = 4;
            }
        }
        if (shielded && HighscoreCanvas.elapsedTime - shieldStart >= 5000) {
            shielded = false;
        }

        // Death timeline from deathTime: at 2000 ms, with no lives left, the game ends once; it
        // sets gameState 4, removes the Back command and notes the time. Otherwise the player
        // respawns at the start tile with deathPhase 0. dead stays set until 4000 ms, a blinking
        // grace time in which die does nothing. Example: dying with 1 life leaves 0, so the game
        // ends at 2000 ms.
        if (dead) {
            if (HighscoreCanvas.elapsedTime - deathTime >= 2000 && deathPhase == 1) {
                if (lives == 0 && MazeGameCanvas.game.gameState != 4) {
                    MouseHole.gameCore.keyState = 0;
                    Sound.play(8);
                    MazeGameCanvas.game.gameState = 4;
                    MouseHole.gameCore.mainMenu.removeCommand(HighscoreCanvas.backCommand);
                    MazeGameCanvas.game.gameOverPending = true;
                    MazeGameCanvas.game.gameOverTime = HighscoreCanvas.elapsedTime;
                } else if (lives != 0) {
                    deathPhase = 0;
                    sequence = 0;
                    setTilePosition(MazeGameCanvas.game.startCol,
                            MazeGameCanvas.game.startRow);
                }
            }
            if (HighscoreCanvas.elapsedTime - deathTime >= 4000) {
                dead = false;
            }
        }
        if (deathPhase == 1) {
            sequence = 5;
        }
        // Moves at most one frame every frameDelay ms; animStep wraps by the current sequence
        // length, so the one-frame death sequence 5 always shows frame 16.
        if (HighscoreCanvas.elapsedTime - lastUpdateTime >= frameDelay) {
            lastUpdateTime = HighscoreCanvas.elapsedTime;
            animStep = (animStep + 1) % playerSequences[sequence].length;
            super.frameIndex = playerSequences[sequence][animStep];
        }

        if (MazeGameCanvas.game.gameState == 2) {
            if (!dead) {
                // Cats in states 1, 2 and 3 are skipped, and 3 is the state dropAnvils gives. In
                // super mode, contact captures the cat with the next captureCount (1, 2, 3 after
                // startSuperMode reset it). Otherwise the player dies, which die ignores while
                // shielded.
                for (int cat = 0; cat < MazeGameCanvas.game.enemies.size(); cat++) {
                    Cat enemy = (Cat) MazeGameCanvas.game.enemies.elementAt(cat);
                    if (enemy.state != 3 && enemy.state != 1
                            && enemy.state != 2) {
                        if ((xt == enemy.xt && yt == enemy.yt)
                                || (prevTileX == enemy.xt
                                && prevTileY == enemy.yt)) {
                            if (superMode) {
                                enemy.capture(Projectile.captureCount++);
                            } else {
                                die();
                            }
                        }
                    }
                }
            }
            // Velocity is clamped to ±4096, and position changes only in gameState 2, so in any
            // other state the player animates in place.
            velX = Math.max(-4096, Math.min(4096, velX));
            velY = Math.max(-4096, Math.min(4096, velY));
            xFixed += velX;
            super.yFixed += velY;
            x = xFixed >> 10;
            y = super.yFixed >> 10;
        }
        xc = MazeGameCanvas.tileToScreenX(x, y);
        // The tile is saved before it is recomputed, and the contact check in the next update
        // relies on it.
        prevTileX = xt;
        prevTileY = yt;
        // Integer division truncates toward zero, so pixels -1 to -(cellW - 1) in the tunnel
        // still map to tile 0.
        xt = x / MazeGameCanvas.game.cellW;
        yt = y / MazeGameCanvas.game.cellH;
        // Tile value 2 is cheese: the tile is set to 0 so it counts once, 250 points are added,
        // and a burst appears at the tile centre shifted 6 px right. With cellW 8 and xt 3 the
        // burst is at x 24 + 4 + 6 = 34.
        switch (MazeGameCanvas.game.getTileValue(xt, yt)) {
            case 2:
                MazeGameCanvas.game.setTileValue(xt, yt, 0);
                cheeseEaten++;
                Sound.play(9, false);
                score = score + 250;
                MazeGameCanvas.game.needsFullRepaint = true;
                new Projectile(MouseHole.currentScene,
                        MazeGameCanvas.game.pickupAnim, 30, (xt
                        * MazeGameCanvas.game.cellW)
                        + (MazeGameCanvas.game.cellW >> 1) + 6, yt
                        * MazeGameCanvas.game.cellH
                        + (MazeGameCanvas.game.cellH >> 1), 0);
                break;
        }
        if (score != last_score) {
            MazeGameCanvas.game.needsFullRepaint = true;
            // Gains above one cheese's 250 show the gained amount as a floating number.
            if ((score - last_score) > 250) {
                new Projectile(MouseHole.currentScene,
                        MazeGameCanvas.game.pickupAnim, 400, xc
                        + super.width, y, 13).number = (score - last_score);
            }
            // nextLifeScore starts at 0, so the first score change also gives a life and sets the
            // next threshold to 100000. At most one life per update, even past several thresholds.
            if (score >= nextLifeScore) {
                new Projectile(MouseHole.currentScene,
                        MazeGameCanvas.game.oneUpBanner, 400, xc
                        + 10, y, 14);
                nextLifeScore += 100000;
                lives++;
            }
        }
        // Set on every update, so each score change is rewarded once, whether it came from here or
        // from elsewhere.
        last_score = score;
    }

    /**
     * Launches a state 8 projectile from the player's horizontal centre at 7 px per update (7168
     * >> 10), in the facing given by sequence: 0 right, 1 left, 2 down, 3 up. Any other sequence,
     * such as 4 in super mode, leaves it with no velocity.
     */
    public void shoot() {
        Sound.play(2, false);
        MouseHole proj = new Projectile(MouseHole.currentScene,
                MazeGameCanvas.game.trapAnim, 30, x + (width >> 1), y, 8);
        switch (sequence) {
            case 0:
                proj.velX = 7168;
                break;
            case 1:
                proj.velX = -7168;
                break;
            case 2:
                proj.velY = 7168;
                break;
            case 3:
                proj.velY = -7168;
                break;
        }
        // Only reached with bonusType 3, giving frame 2; it must be read before the caller clears
        // bonusType.
        proj.frameIndex = bonusType - 1;
    }

    /**
     * Drops one state 12 anvil per enemy, starting at y -50 over the enemy's centre and aimed at
     * it; enemy state 3 makes player contact skip that enemy. captureCount restarts at 1, so the
     * anvils capture with 1, 2, 3 in landing order.
     */
    public void dropAnvils() {
        Sound.play(2, false);
        Projectile.captureCount = 1;
        for (int e = 0; e < MazeGameCanvas.game.enemies.size(); e++) {
            Cat enemy = (Cat) MazeGameCanvas.game.enemies.elementAt(e);
            new Projectile(MouseHole.currentScene,
                    MazeGameCanvas.game.anvilAnim, 200, (enemy.xc + (enemy.width >> 1)), -50, 12).target = enemy;
            enemy.state = 3;
        }
    }

    /**
     * Restarts captureCount at 1, so cats caught during this run count from 1.
     */
    public void startSuperMode() {
        Sound.play(2, false);
        Projectile.captureCount = 1;
        superMode = true;
        superModeStart = HighscoreCanvas.elapsedTime;
    }

    public void startShield() {
        Sound.play(2, false);
        shielded = true;
        shieldStart = HighscoreCanvas.elapsedTime;
    }

    /**
     * Leaves a state 9 trap at the top-left pixel of the player's tile; Projectile then offsets it
     * into the tile and has it catch the first enemy standing there.
     */
    public void placeTrap() {
        Sound.play(2, false);
        new Projectile(MouseHole.currentScene,
                MazeGameCanvas.game.trapAnim, 2, xt
                * MazeGameCanvas.game.cellW, yt
                * MazeGameCanvas.game.cellH, 9);
    }

    /**
     * Sets fixed and pixel positions together; cellW 8 and xi 3 give xFixed 24576 and x 24.
     * prevTileX and prevTileY are left as they were.
     */
    public void setTilePosition(int xi, int yi) {
        xFixed = xi * (MazeGameCanvas.game.cellW << 10);
        xt = xi;
        yt = yi;
        super.yFixed = yi * (MazeGameCanvas.game.cellH << 10);
        x = xFixed >> 10;
        y = super.yFixed >> 10;
        xc = MazeGameCanvas.tileToScreenX(x, y);
    }

    /**
     * Sets the requested and the moved direction together; 0 stands still.
     */
    public void setDirection(int d) {
        dir = d;
        moveDir = d;
    }

    /**
     * One hit costs one life; a shield, super mode or a death already under way makes the hit do
     * nothing. Zeroing both dir and moveDir keeps the player still after respawn until a key sets
     * a new direction.
     */
    public void die() {
        if (!(shielded || superMode || dead)) {
            Sound.play(3, false);
            Sound.stop();
            lives--;
            MazeGameCanvas.game.needsFullRepaint = true;
            moveDir = 0;
            dir = 0;
            velX = 0;
            velY = 0;
            deathPhase = 1;
            superMode = false;
            dead = true;
            deathTime = HighscoreCanvas.elapsedTime;
        }
    }

    /**
     * blinkVisible is true for updateCount 2, 3, 6, 7 and so on, an on-off blink every two
     * updates; in the grace time after respawn, sprite and shadow both vanish on the off updates.
     */
    public void draw(Graphics g, int offsetX, int offsetY) {
        boolean blinkVisible = false;

        if ((updateCount & 2) == 2) {
            blinkVisible = true;
        }
        if (superMode) {
            drawOffsetX = -((frames[super.frameIndex].w - frames[0].w) >> 1);
            drawOffsetY = -5;
        } else {
            drawOffsetX = 0;
            drawOffsetY = 0;
        }
        if (sequence == 5) {
            drawOffsetY = 5;
        }

        // Blink after death
        if (dead && deathPhase != 1) {
            if (!blinkVisible) {
                return;
            }
        }

        // The shadow sits under the feet, placed from the sprite height, and is drawn even when
        // shield or super mode hides the sprite.
        MazeGameCanvas.game.shadowSprite.draw(g, xc + offsetX + 4
                + this.offsetX, y + this.offsetY + offsetY
                + super.height - 2, frames[super.frameIndex].anchor);
        boolean puVisible;

        puVisible = true;
        // While shielded, the sprite is hidden for the first 3500 ms and then blinks until the
        // shield ends at 5000 ms; super mode blinks only in its last 1500 ms.
        if (shielded) {
            if (!blinkVisible || HighscoreCanvas.elapsedTime - shieldStart < 3500) {
                puVisible = false;
            }
        }
        if (superMode) {
            if (blinkVisible) {
                if (HighscoreCanvas.elapsedTime - superModeStart >= 3500) {
                    puVisible = false;
                }
            }
        }
        if (puVisible) {
            frames[super.frameIndex].draw(g, xc + this.offsetX + offsetX
                    + drawOffsetX, y + this.offsetY + offsetY + drawOffsetY,
                    frames[super.frameIndex].anchor);
        }
    }
}
