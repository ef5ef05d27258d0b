/*
 * Plays a "Hard" game through the emulator until game over, watching every cat on each pass of the
 * loop. Afterwards it checks the high-score name entry, the local table and what the record stores
 * hold. Cats and lives are sampled about every 15 ms, so a contact kill is noticed only when a
 * drop in lives coincides with a hunting cat within one cell of the mouse. To test traps, the
 * mouse is moved onto a laid trap while the loop is paused, and the test then waits for the death.
 */
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Cats on level 1 of "Hard" until game over, then the name entry and the local table. */
public class CatTest {

    @Test
    public void catsHuntAlongCorridorsLayTrapsAndKillTheMouseUntilGameOver() {
        final MazeGameCanvas game = Emulator.newGame("New game", "Hard");
        HighscoreCanvas canvas = Emulator.canvas;
        assertEquals(null, canvas.nameEntryForm);
        // Hard level 1 starts with five cats queued in the door column above the maze, one cell
        // apart: cat i sits at row -(i + 3).
        assertEquals(5, game.enemies.size());
        for (int i = 0; i < 5; i++) {
            Cat cat = (Cat) game.enemies.elementAt(i);
            assertEquals(2, cat.mode);
            assertEquals(game.cols >> 1, cat.xt);
            assertEquals(-(i + 3) * game.cellH, cat.y);
        }
        Emulator.play();
        // The score is raised after play starts, so the final score ranks in the seeded table and
        // pushes its lowest entry, 11000, out.
        Game.score = 15500;
        boolean leftDoor = false;
        boolean contactKill = false;
        boolean trapKill = false;
        int lives = Game.lives;
        // A two-minute real-time cap makes a game that never ends fail the asserts instead of
        // hanging.
        long end = System.currentTimeMillis() + 120000;
        while (game.gameState != 4 && System.currentTimeMillis() < end) {
            Game hero = game.hero;
            for (int i = 0; i < game.enemies.size(); i++) {
                Cat cat = (Cat) game.enemies.elementAt(i);
                int x = cat.x;
                int y = cat.y;
                // A negative y means the cat is still in the door column above the maze, where
                // walkability is not checked.
                if (y >= 0) {
                    leftDoor |= cat.mode == 0;
                    if (x % game.cellW == 0 && y % game.cellH == 0)
                        assertTrue("a cat left the corridors", game.isWalkable(x / game.cellW, y / game.cellH));
                }
                // lives holds the count from the previous pass, so a drop since then, with a
                // hunting cat within one cell, counts as a contact kill.
                if (Game.lives < lives && cat.state == 0 && Math.abs(cat.x - hero.x) <= game.cellW
                        && Math.abs(cat.y - hero.y) <= game.cellH)
                    contactKill = true;
            }
            lives = Game.lives;
            Projectile trap = Emulator.projectile(10);
            // Only one trap kill is staged, and only while more than one life remains, so the
            // staged death cannot end the game by itself.
            if (!trapKill && trap != null && !hero.dead && lives > 1) {
                // The mouse is put on a trap that a cat laid.
                Messages.paused = true;
                // The sleep lets the loop settle into the pause before the mouse is moved.
                Emulator.sleep(150);
                hero.setTilePosition(trap.x / game.cellW, trap.y / game.cellH);
                Messages.paused = false;
                Emulator.waitFor("the trap", new Emulator.Condition() {
                    public boolean holds() {
                        return game.hero.dead;
                    }
                });
                Emulator.frames(2);
                assertEquals(lives - 1, Game.lives);
                // The kill removes the trap from the scene.
                assertFalse(game.sprites.contains(trap));
                trapKill = true;
                lives = Game.lives;
            }
            Emulator.sleep(15);
        }
        assertTrue(leftDoor);
        assertTrue("no cat killed the mouse on contact", contactKill);
        assertTrue("no trap was laid", trapKill);
        assertEquals(4, game.gameState);
        assertEquals(0, Game.lives);

        // One second after game over, a ranking score is offered for the table: it goes below
        // the seeded scores 20000, 19000 ... 11000 that are not lower.
        int score = Game.score;
        int rank = 0;
        // Ties rank below the seeded score. Worked: 15700 passes 20000 down to 16000, so rank is 5
        // and the form shows "Rank: 6".
        while (20000 - rank * 1000 >= score)
            rank++;
        Emulator.waitFor("the name entry", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.canvas.nameEntryForm != null
                        && Emulator.canvas.display.getCurrent() == Emulator.canvas.nameEntryForm;
            }
        });
        assertEquals("Score: " + score + "\nRank: " + (rank + 1), ((StringItem) canvas.nameEntryForm.get(0)).getText());
        TextField name = (TextField) canvas.nameEntryForm.get(1);
        assertEquals("Player", name.getString());
        name.setString("Tester");
        Emulator.softKey("Send");
        Emulator.softKey("Skip");
        String text = ((StringItem) canvas.scoresForm.get(0)).getText();
        assertTrue(text, text.startsWith("-- Hard --\n"));
        assertTrue(text, text.indexOf("\n" + (rank + 1) + ". Tester - " + score + "\n") > 0);
        assertTrue(text, text.endsWith("10. Cat - 12000\n"));

        // The table and the name come back from the record stores.
        canvas.loadScores();
        // Row 2 holds the Hard table, and rank is the zero-based position.
        assertEquals("Tester", HighscoreCanvas.scoreNames[2][rank]);
        assertEquals(score, HighscoreCanvas.scoreValues[2][rank]);
        // The name saved by the entry is expected back from the store.
        assertEquals("Tester", HighscoreCanvas.storePlayerName("", false));
        // The next name entry is prefilled with the name just entered.
        canvas.showNameEntry(rank);
        assertEquals("Tester", ((TextField) canvas.nameEntryForm.get(1)).getString());
        assertNotNull(canvas.mainMenu);
    }
}
