import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The seven items, the fire key, and cats captured by each item coming back through the door. */
public class ItemTest {
    static MazeGameCanvas game;

    /** An item of the given type appears at the maze centre, where the mouse takes it. */
    static void collect(int type) {
        Messages.paused = true;
        Emulator.sleep(150);
        game.spawnTrap(game.startCol, game.startRow);
        game.collectable.state = type;
        game.collectable.sequence = type;
        game.hero.setTilePosition(game.startCol, game.startRow);
        Messages.paused = false;
        Emulator.waitFor("the item taken", new Emulator.Condition() {
            public boolean holds() {
                return game.collectable == null;
            }
        });
    }

    static void fire(int item) {
        assertEquals(item, Game.bonusType);
        Emulator.press(53);
        assertEquals(-1, Game.bonusType);
    }

    /** Puts a cat at x,y in the given state, with the game loop held meanwhile. */
    static Cat placeCat(int index, int x, int y, int state) {
        Messages.paused = true;
        Emulator.sleep(150);
        Cat cat = (Cat) game.enemies.elementAt(index);
        cat.state = state;
        cat.setPosition(x, y);
        Messages.paused = false;
        return cat;
    }

    static void waitCaptured(final Cat cat) {
        Emulator.waitFor("the capture", new Emulator.Condition() {
            public boolean holds() {
                return cat.state == 1;
            }
        });
        assertFalse(cat.active);
    }

    @Test
    public void eachItemAndTheFireKey() {
        game = Emulator.newGame("New game", "Hard");
        Emulator.play();
        // The cats wait in the door, as under an anvil, until one is needed.
        for (int i = 0; i < game.enemies.size(); i++)
            ((Cat) game.enemies.elementAt(i)).state = 3;
        Game hero = game.hero;

        collect(5);
        fire(5);
        int lives = Game.lives;
        hero.die();
        assertEquals(lives, Game.lives);
        assertFalse(hero.dead);

        int score = Game.score;
        collect(4);
        assertEquals(score + 10000, Game.score);

        collect(7);
        assertEquals(lives + 1, Game.lives);

        collect(1);
        fire(1);
        Emulator.frames(2);
        Projectile trap = Emulator.projectile(9);
        assertNotNull(trap);
        assertEquals(hero.xt * game.cellW, trap.x);
        waitCaptured(placeCat(0, trap.x, trap.y, 3));
        Emulator.frames(2);
        assertFalse(game.sprites.contains(trap));

        collect(3);
        fire(3);
        Emulator.frames(1);
        Projectile shot = Emulator.projectile(8);
        assertNotNull(shot);
        assertEquals(7168, shot.velX);
        waitCaptured(placeCat(1, shot.x, shot.y, 3));

        collect(2);
        fire(2);
        score = Game.score;
        Cat cat = placeCat(2, hero.x, hero.y, 0);
        waitCaptured(cat);
        assertEquals(4, hero.sequence);
        assertEquals(lives + 1, Game.lives);
        // The first capture of a go gives 200.
        assertEquals(score + 200, Game.score);

        collect(6);
        score = Game.score;
        fire(6);
        for (int i = 0; i < game.enemies.size(); i++)
            waitCaptured((Cat) game.enemies.elementAt(i));
        // 1000 for each anvil, and 200, 400, 800, 1600, 3200 for the five captures.
        assertEquals(score + 5 * 1000 + 6200, Game.score);

        // A captured cat comes back down the door column into the maze.
        final Cat back = (Cat) game.enemies.elementAt(4);
        Emulator.waitFor("the cat in the door", new Emulator.Condition() {
            public boolean holds() {
                return back.state == 2;
            }
        });
        assertEquals(2, back.mode);
        assertTrue(back.y < 0);
        assertEquals(game.cols >> 1, back.xt);
        Emulator.waitFor("the cat in the maze", new Emulator.Condition() {
            public boolean holds() {
                return back.state == 0;
            }
        });
        assertEquals(0, back.mode);
        assertTrue(back.active);
    }
}
