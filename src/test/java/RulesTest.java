/*
 * Checks the game's core rules directly against HighscoreCanvas and MazeGameCanvas after a single
 * emulator start, rather than through the menus. Maze carving is repeated for many sizes and fixed
 * seeds, and the score table is driven through recordScore and loadScores. Hand-built server
 * replies go through parseServerReply, digit strings go through drawDigits with a recording font,
 * and key codes go through keyPressed and keyReleased. The tests run in name order and share the
 * canvas, so the saved Tie entry and the upload prompt shown by earlier tests stay in effect for
 * the later ones.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the game rests on: maze carving, score ranking, server replies, digits and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    static HighscoreCanvas canvas;

    @BeforeClass
    public static void start() {
        // The class starts the game once, and every test works on this canvas and the emulator
        // running behind it.
        canvas = Emulator.start("Messages.jad");
    }

    @Test
    public void mazesAreConnectedWithoutOpenSquaresAndCountTheirCheese() {
        MazeGameCanvas maze = new MazeGameCanvas();
        for (int size = 8; size <= 30; size += 2) {
            for (long seed = 0; seed < 20; seed++) {
                // Replacing the shared Random with a seeded one makes each carving repeatable, so
                // a failing size and seed can be run again.
                HighscoreCanvas.random = new Random(seed);
                maze.buildMaze(size, size, 0);
                String at = size + "x" + size + " seed " + seed;
                boolean[][] reached = new boolean[size][size];
                // Breadth-first search from the start cell stores each cell as column * size +
                // row; for size 10 the cell (3,7) is 37 and decodes back by / and %.
                int[] queue = new int[size * size];
                int tail = 0;
                queue[tail++] = maze.startCol * size + maze.startRow;
                reached[maze.startCol][maze.startRow] = true;
                for (int head = 0; head < tail; head++) {
                    for (int d = 0; d < 4; d++) {
                        int x = queue[head] / size + Cat.STEP_X[d];
                        int y = queue[head] % size + Cat.STEP_Y[d];
                        // x or y can be -1 or size here, so isWalkable must return false off the
                        // grid before reached is indexed.
                        if (maze.isWalkable(x, y) && !reached[x][y]) {
                            reached[x][y] = true;
                            queue[tail++] = x * size + y;
                        }
                    }
                }
                int cheese = 0;
                for (int x = 0; x < size; x++) {
                    // The middle row, y = size / 2, must be open along its whole width.
                    assertTrue(at, maze.isWalkable(x, size >> 1));
                    for (int y = 0; y < size; y++) {
                        // Walkable and reached must agree cell by cell: every open cell connects
                        // to the start, and the search only enters open cells.
                        assertEquals(at, maze.isWalkable(x, y), reached[x][y]);
                        if (maze.getTileValue(x, y) == 2)
                            cheese++;
                        // No 2x2 block may be fully open, so corridors stay one cell wide.
                        if (x < size - 1 && y < size - 1)
                            assertFalse(at + " open square at " + x + "," + y, maze.isWalkable(x, y)
                                    && maze.isWalkable(x + 1, y) && maze.isWalkable(x, y + 1)
                                    && maze.isWalkable(x + 1, y + 1));
                    }
                }
                // The middle column above the middle row must hold tile value 0.
                for (int y = 0; y < size >> 1; y++)
                    assertEquals(at, 0, maze.getTileValue(size >> 1, y));
                // targetCheese must equal the count of cells whose value is 2.
                assertEquals(at, maze.targetCheese, cheese);
            }
        }
        // With bonusRound set, a 12x12 build is checked for its exact cheese total and two cells;
        // random is still the seeded generator from the last pass of the loop.
        maze.bonusRound = true;
        maze.buildMaze(12, 12, 0);
        assertEquals(108, maze.targetCheese);
        assertEquals(1, maze.getTileValue(1, 1));
        assertEquals(2, maze.getTileValue(1, 2));
    }

    @Test
    public void scoresRankBelowEqualOnesAndTheLastDropsOut() throws Exception {
        // recordScore returns the 0-based place a score takes, or -1 if it misses the table, and
        // with false it does not store the score. Table 0 runs from 20000 down by 1000 to 11000,
        // so 15500 lands after 16000 at index 5.
        canvas.loadScores();
        assertEquals(5, canvas.recordScore(15500, 0, "A", false));
        // A tie goes below the score already there.
        assertEquals(7, canvas.recordScore(14000, 0, "A", false));
        // 11000 ties the last entry and so would go below it, past tenth place.
        assertEquals(-1, canvas.recordScore(11000, 0, "A", false));
        // 20001 beats the top, yet scoreValues[0][0] still being 20000 shows that false left the
        // table unchanged.
        assertEquals(0, canvas.recordScore(20001, 0, "A", false));
        assertEquals(20000L, HighscoreCanvas.scoreValues[0][0]);

        // With true the entry is stored: 14000 stays at 6, the new one takes 7, the rest shift
        // down one, and 11000 drops out, leaving 12000 last.
        assertEquals(7, canvas.recordScore(14000, 0, "Tie", true));
        assertEquals(14000L, HighscoreCanvas.scoreValues[0][6]);
        assertEquals("Tie", HighscoreCanvas.scoreNames[0][7]);
        assertEquals(12000L, HighscoreCanvas.scoreValues[0][9]);
        // Reloading must bring back the same table, so the insert was saved and not only held in
        // memory.
        canvas.loadScores();
        assertEquals("Tie", HighscoreCanvas.scoreNames[0][7]);
        assertEquals(12000L, HighscoreCanvas.scoreValues[0][9]);
        // The other tables are untouched.
        assertEquals(11000L, HighscoreCanvas.scoreValues[1][9]);
    }

    /**
     * Builds a reply in the byte layout that parseServerReply reads: a long (0 here), status and
     * rank, a section count only when count is set, then for each section a UTF title, a pair
     * count, and UTF name and score strings. Each section array is a title followed by name and
     * score pairs, so {"easy", "Cy", "100"} gives a count of (3 - 1) / 2 = 1.
     */
    static byte[] reply(int status, int rank, String[][] sections, boolean count) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        out.writeInt(status);
        out.writeInt(rank);
        if (count)
            out.writeInt(sections.length);
        for (int s = 0; s < sections.length; s++) {
            out.writeUTF(sections[s][0]);
            out.writeInt((sections[s].length - 1) / 2);
            for (int i = 1; i < sections[s].length; i++)
                out.writeUTF(sections[s][i]);
        }
        return bytes.toByteArray();
    }

    /** Hands a reply to the game and gives the title and text of the form it shows. */
    static String shown(byte[] reply) {
        // shown returns only once a different Displayable is current, so each parsed reply must
        // put up a new form object, even when its text matches the one before.
        final Displayable before = canvas.display.getCurrent();
        canvas.parseServerReply(reply);
        Emulator.waitFor("a new form", new Emulator.Condition() {
            public boolean holds() {
                return canvas.display.getCurrent() != before;
            }
        });
        return canvas.display.getCurrent().getTitle() + ": " + OnlineTest.text(canvas.display.getCurrent());
    }

    @Test
    public void serverRepliesInEachLayout() throws Exception {
        String[] normal = {"normal", "Ann", "300", "Ben", "200"};
        String[] easy = {"easy", "Cy", "100"};
        // Status 1 answers an upload: rank 2 adds the rank line above the single section, whose
        // entries are numbered from 1.
        assertEquals("Online scores: Your rank: 2!\n--normal--\n1. Ann - 300\n2. Ben - 200\n",
                shown(reply(1, 2, new String[][] {normal}, false)));
        // Status 3 answers a fetch: it carries a section count and shows no rank line.
        assertEquals("Online scores: --normal--\n1. Ann - 300\n2. Ben - 200\n--easy--\n1. Cy - 100\n",
                shown(reply(3, -1, new String[][] {normal, easy}, true)));
        // With status 1, a rank of -1 leaves out the rank line.
        assertEquals("Online scores: --easy--\n1. Cy - 100\n", shown(reply(1, -1, new String[][] {easy}, false)));
        String error = "Error: The score server could not be reached.";
        assertEquals(error, shown(reply(0, -1, new String[0][], false)));
        // Cut short after the section title.
        byte[] whole = reply(1, 1, new String[][] {easy}, false);
        // Dropping the last 8 bytes makes the stream end early, and the failed read shows the same
        // error form as status 0.
        byte[] cut = new byte[whole.length - 8];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        assertEquals(error, shown(cut));
        // -1 is an error until the upload prompt has been shown; then it offers the upload again.
        assertEquals(error, shown(reply(-1, -1, new String[0][], false)));
        canvas.showUploadPrompt(false);
        // Once showUploadPrompt(false) has run, the -1 reply opens the Score server prompt with
        // message 10 in place of the error.
        assertEquals("Score server: " + Messages.get(10), shown(reply(-1, -1, new String[0][], false)));
    }

    static String glyphs;

    /**
     * Records which glyph is drawn where instead of painting it, which lets drawDigits run with a
     * null Graphics.
     */
    static class Glyph extends Font2 {
        int index;

        Glyph(Font2 sheet, int index) {
            // Each glyph is a 6 by 9 cell of the sheet, which gives the 6-pixel advance and the
            // 9-pixel height used for alignment below.
            super(sheet, 0, 0, 6, 9);
            this.index = index;
        }

        public void draw(Graphics g, int x, int y, int anchor) {
            glyphs += index + "@" + x + "," + y + " ";
        }
    }

    @Test
    public void digitsMapToTheirGlyphsAndAlign() throws Exception {
        Font2 sheet = new Font2("numbers.png");
        Font2[] font = new Font2[12];
        for (int i = 0; i < font.length; i++)
            font[i] = new Glyph(sheet, i);
        glyphs = "";
        // Digits 0 to 9 use glyphs 0 to 9, '/' uses 10 and ':' uses 11. Each character, drawn or
        // not, moves x on by 6, so the space takes 130, '-' takes 136 and '3' lands at 142.
        HighscoreCanvas.drawDigits(null, font, "10:2/ -3", 100, 50, Graphics.TOP | Graphics.LEFT);
        // The space only advances; '-' is glyph 12, past this font's end.
        assertEquals("1@100,50 0@106,50 11@112,50 2@118,50 10@124,50 3@142,50 ", glyphs);
        glyphs = "";
        // RIGHT shifts left by the full width, 2 x 6 = 12, to 88; VCENTER moves up by 9 / 2 = 4 in
        // integer division, to 46.
        HighscoreCanvas.drawDigits(null, font, "12", 100, 50, Graphics.RIGHT | Graphics.VCENTER);
        assertEquals("1@88,46 2@94,46 ", glyphs);
        glyphs = "";
        // HCENTER shifts left by half the width, 6, to 94; BOTTOM moves up by the full 9, to 41.
        HighscoreCanvas.drawDigits(null, font, "12", 100, 50, Graphics.HCENTER | Graphics.BOTTOM);
        assertEquals("1@94,41 2@100,41 ", glyphs);
        try {
            // 'a' is no digit, and it throws NumberFormatException instead of being skipped.
            HighscoreCanvas.drawDigits(null, font, "1a", 0, 0, 0);
            fail("a letter has no glyph");
        } catch (NumberFormatException e) {
        }
    }

    @Test
    public void keysSetAndClearTheirBits() {
        // Each pair is a key code and the bit it drives in keyState; codes 48 to 57, 42 and 35 are
        // the MIDP number, star and pound keys. Some bits are shared: 52 and -3 both set 8, 56 and
        // -2 set 4, and 53 and -5 set 32.
        int[][] keys = {{49, 256}, {51, 512}, {55, 1024}, {57, 2048}, {42, 4096}, {35, 8192}, {48, 16384},
                {50, 2}, {52, 8}, {54, 16}, {53, 32}, {56, 4}, {-4, 128}, {-1, 64},
                // Other keys give their game action: down, left, select.
                {-2, 4}, {-3, 8}, {-5, 32}};
        for (int i = 0; i < keys.length; i++) {
            // Right after a frame, the game loop leaves the key bits alone for a while.
            Emulator.frames(1);
            // Bits 16384 and 256, the 0 and 1 keys, start set. This shows that a press keeps the
            // other bits and that a release clears only the key's own bit, even for 48 and 49,
            // whose bits were already set.
            canvas.keyState = 16384 | 256;
            canvas.keyPressed(keys[i][0]);
            int pressed = canvas.keyState;
            // lastKeyState must equal keyState right after the press.
            int last = canvas.lastKeyState;
            canvas.keyReleased(keys[i][0]);
            int released = canvas.keyState;
            // Clearing keyState leaves no key held for the next pass or the next test.
            canvas.keyState = 0;
            assertEquals("key " + keys[i][0], 16384 | 256 | keys[i][1], pressed);
            assertEquals(pressed, last);
            assertEquals("key " + keys[i][0], (16384 | 256) & ~keys[i][1], released);
        }
    }
}
