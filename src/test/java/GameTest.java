/*
 * Runs its tests in name order on one shared emulator session, so later tests build on the game
 * that earlier ones left. test3 reuses the game left after test2, and test5 reuses the game test4
 * left running. The level test steers the mouse with a breadth-first search toward the nearest
 * cheese. It holds one key at a time and changes it only when the mouse stands exactly on a tile.
 * The other tests check level sizes and cat counts per difficulty, the bonus round, the pause,
 * radar and menu keys, and the app manager's pause and restart.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Starting games, playing a level through, pausing and the app manager's pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    // Keys 2, 8, 4, 6 by Cat's directions: up, down, right, left.
    static final int[] KEYS = {50, 56, 54, 52};

    @Test
    public void test1NewGameAndRandomGameStartALevel() {
        MazeGameCanvas game = Emulator.newGame("New game", "Easy");
        // New game keeps seedBase at -1, while Random game sets another value, as checked below.
        assertEquals(-1L, MazeGameCanvas.seedBase);
        assertEquals(1, game.level);
        assertEquals(0, MazeGameCanvas.difficulty);
        assertEquals(8, game.cols);
        assertEquals(3, Game.lives);
        assertEquals(0, Game.score);
        // Easy level 1 has no cats.
        assertEquals(0, game.enemies.size());
        assertEquals(game.startCol, game.hero.xt);
        assertEquals(game.startRow, game.hero.yt);
        Emulator.play();

        game = Emulator.newGame("Random game", "Normal");
        assertNotEquals(-1L, MazeGameCanvas.seedBase);
        assertEquals(1, MazeGameCanvas.difficulty);
        // Level 1 with the offset 10 of "Normal": (1 + 10) * 2 columns and 11 / 4 cats.
        assertEquals(22, game.cols);
        assertEquals(2, game.enemies.size());
    }

    @Test
    public void test2LevelIsEatenAlongCorridorsForTheTimeBonus() {
        MazeGameCanvas game = Emulator.newGame("New game", "Easy");
        Emulator.play();
        // A value of -1 means no key is held. One key stays held between tile crossings, so the
        // mouse does not stop between turns.
        int held = -1;
        while (game.gameState == 2) {
            Game hero = game.hero;
            int x = hero.x;
            int y = hero.y;
            // Both the top-left and the bottom-right pixel of the mouse must lie in walkable
            // cells, which catches any overlap into a wall during a step.
            assertTrue("the mouse left the corridors", game.isWalkable(x / game.cellW, y / game.cellH)
                    && game.isWalkable((x + game.cellW - 1) / game.cellW, (y + game.cellH - 1) / game.cellH));
            int d = towardsCheese(game, x / game.cellW, y / game.cellH);
            // A new key is chosen only on exact tile alignment, the only place the test turns the
            // mouse.
            if (x % game.cellW == 0 && y % game.cellH == 0 && d != -1) {
                int key = KEYS[d];
                if (key != held) {
                    if (held != -1)
                        Emulator.canvas.keyReleased(held);
                    Emulator.canvas.keyPressed(key);
                    held = key;
                }
            }
            Emulator.sleep(15);
        }
        Emulator.canvas.keyReleased(held);
        int eaten = Game.score;
        assertEquals(game.targetCheese, game.hero.cheeseEaten);
        // Each cheese is expected to give at least 250 points.
        assertTrue(eaten >= game.targetCheese * 250);
        Emulator.waitState(5);
        assertTrue(game.timeBonus > 0);
        // The bonus is the unused time: the limit minus how long the round lasted.
        assertEquals(game.timeLimit - (game.roundEnd - game.levelStart), game.timeBonus);
        assertEquals(eaten + game.timeBonus, Game.score);

        Emulator.press(53);
        Emulator.waitState(1);
        assertEquals(2, game.level);
        assertEquals(0, game.hero.cheeseEaten);
        // Easy level 2 brings one cat.
        assertEquals(1, game.enemies.size());
    }

    /** Breadth-first search to the nearest cheese; returns the first step's direction, or -1. */
    static int towardsCheese(MazeGameCanvas game, int x0, int y0) {
        // Cells are indexed x * rows + y. first holds the direction of the first step from the
        // start: -1 marks a cell not yet seen, and 4 marks the start itself.
        int[] first = new int[game.cols * game.rows];
        java.util.Arrays.fill(first, -1);
        int[] queue = new int[first.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = x0 * game.rows + y0;
        first[x0 * game.rows + y0] = 4;
        while (head < tail) {
            int cell = queue[head++];
            int x = cell / game.rows;
            int y = cell % game.rows;
            // Breadth-first order makes the first cheese found a nearest one.
            if (game.getTileValue(x, y) == 2)
                return first[cell];
            for (int d = 0; d < 4; d++) {
                int nx = x + Cat.STEP_X[d];
                int ny = y + Cat.STEP_Y[d];
                if (game.isWalkable(nx, ny) && first[nx * game.rows + ny] == -1) {
                    // Neighbours of the start record their own direction, and every later cell
                    // inherits the first step of the cell it was reached from.
                    first[nx * game.rows + ny] = first[cell] == 4 ? d : first[cell];
                    queue[tail++] = nx * game.rows + ny;
                }
            }
        }
        return -1;
    }

    @Test
    public void test3EveryFifthLevelIsABonusRound() {
        MazeGameCanvas game = MazeGameCanvas.game;
        // With level 4 in the between-levels state, the key moves on to level 5, which is a bonus
        // round.
        game.level = 4;
        game.gameState = 5;
        Emulator.press(53);
        Emulator.waitState(1);
        assertEquals(5, game.level);
        assertTrue(game.bonusRound);
        assertEquals(12, game.cols);
        assertEquals(108, game.targetCheese);
        assertEquals(0, game.enemies.size());
        Emulator.play();
        int score = Game.score;
        // The round ends once its 45 s have passed, without a time bonus.
        game.levelStart -= 45000;
        Emulator.waitState(5);
        assertEquals(0, game.timeBonus);
        assertEquals(score, Game.score);
    }

    @Test
    public void test4PauseRadarMenuKeyAndContinue() {
        final MazeGameCanvas game = Emulator.newGame("New game", "Easy");
        HighscoreCanvas canvas = Emulator.canvas;
        Emulator.play();
        // Holding right keeps the mouse moving, so an unchanged position proves the pause.
        Emulator.canvas.keyPressed(54);
        Emulator.frames(3);
        Emulator.press(35);
        assertTrue(Messages.paused);
        int x = game.hero.x;
        long clock = HighscoreCanvas.elapsedTime;
        Emulator.sleep(500);
        assertEquals(x, game.hero.x);
        // The game clock also stops while paused.
        assertEquals(clock, HighscoreCanvas.elapsedTime);
        Emulator.press(35);
        assertFalse(Messages.paused);
        Emulator.canvas.keyReleased(54);

        boolean radar = MazeGameCanvas.radarShown;
        Emulator.press(42);
        assertEquals(!radar, MazeGameCanvas.radarShown);

        // Key -1 opens the main menu and pauses the game, and Back returns to the game unpaused.
        Emulator.press(-1);
        Emulator.waitCurrent(canvas.mainMenu);
        assertTrue(Messages.paused);
        Emulator.softKey("Back");
        assertSame(canvas, canvas.display.getCurrent());
        assertFalse(Messages.paused);
        assertEquals(2, game.gameState);
    }

    @Test
    public void test5AppManagerPauseAndRestart() {
        MazeGameCanvas game = MazeGameCanvas.game;
        // pauseApp sets paused. startApp asks for a full repaint and raises the restart flag,
        // which the next update takes while the game stays paused until key 35.
        Messages.instance.pauseApp();
        assertTrue(Messages.paused);
        int y = game.hero.y;
        game.needsFullRepaint = false;
        Messages.instance.startApp();
        assertTrue(game.needsFullRepaint);
        // In play, the restart flag is taken by the next update, which starts the game music.
        Emulator.waitFor("the restart flag taken", new Emulator.Condition() {
            public boolean holds() {
                return !Messages.restartRequested;
            }
        });
        assertTrue(Messages.paused);
        assertEquals(y, game.hero.y);
        Emulator.press(35);
        assertFalse(Messages.paused);
    }
}
