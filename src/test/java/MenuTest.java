/*
 * Drives one emulated run of the game through its start-up and menus. JUnit runs the tests in name
 * order, so test1 starts the MIDlet and test9 ends it, and the tests between each begin from the
 * main menu through Emulator.mainMenu. Emulator steps the display and feeds keys, list selections
 * and commands. The assertions read the game's shared state through fields of HighscoreCanvas,
 * Screen and Sound. State carries over from test to test: test3 leaves sound on, and test9 leaves
 * the game's MIDlet no longer running.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start and the menus, in one MIDlet run: the start comes first and the exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void test1StartShowsBrandThenSplashThenMainMenu() {
        // Right after start the screen is still in phase 0, the brand phase, with brandIndex
        // already past the first image.
        final HighscoreCanvas canvas = Emulator.start("Messages.jad");
        assertEquals(0, Screen.instance.phase);
        assertEquals(1, Screen.instance.brandIndex);
        // Phase 1 is the splash; waitFor polls this condition while the emulator runs, so the
        // brand phase ends without any key.
        Emulator.waitFor("the splash", new Emulator.Condition() {
            public boolean holds() {
                return Screen.instance.phase == 1;
            }
        });
        // brand1.png does not exist, so the brand phase ends after brand0's 1500 ticks.
        assertEquals(2, Screen.instance.brandIndex);
        assertNotNull(Screen.instance.splashImage);
        assertSame(canvas, canvas.display.getCurrent());
        // Key code 49 is the '1' key in MIDP; a key press on the splash leads to the main menu.
        Emulator.press(49);
        Emulator.waitCurrent(canvas.mainMenu);
        // The menu must hold exactly these eight labels in this order, since the other tests
        // select entries by these labels.
        String[] entries = {"New game", "Random game", "Settings", "High scores", "Online scores",
                "About", "Help", "Exit"};
        assertEquals(entries.length, canvas.mainMenu.size());
        for (int i = 0; i < entries.length; i++)
            assertEquals(entries[i], canvas.mainMenu.getString(i));
    }

    @Test
    public void test2HelpAndAboutGoBackToTheMenu() {
        HighscoreCanvas canvas = Emulator.mainMenu();
        Emulator.select(canvas.mainMenu, "Help");
        Emulator.waitCurrent(canvas.helpForm);
        // The help text is the first item of the form, a StringItem.
        assertTrue(((StringItem) canvas.helpForm.get(0)).getText().startsWith("Guide the mouse"));
        Emulator.command(HighscoreCanvas.backCommand, canvas.helpForm);
        // Selecting About straight after Back relies on Back from Help having returned to the main
        // menu.
        Emulator.select(canvas.mainMenu, "About");
        Emulator.waitCurrent(canvas.aboutForm);
        Emulator.command(HighscoreCanvas.backCommand, canvas.aboutForm);
        Emulator.waitCurrent(canvas.mainMenu);
    }

    @Test
    public void test3SoundSettingIsSavedAndReadBack() {
        HighscoreCanvas canvas = Emulator.mainMenu();
        // First run: the empty store gives -1, so every setting is on.
        assertTrue(HighscoreCanvas.settings[0]);
        int[] sounds = {0, 1, 2, 3, 4, 5, 7, 8, 9};
        for (int i = 0; i < sounds.length; i++)
            assertEquals("RIFF", new String(Sound.data[sounds[i]], 0, 4));
        Emulator.select(canvas.mainMenu, "Settings");
        // The settings list has a single entry, Sound.
        assertEquals(1, HighscoreCanvas.settingsMenu.size());
        Emulator.select(HighscoreCanvas.settingsMenu, "Sound");
        // The options list preselects the current value: index 0 while sound is on, and index 1
        // once it is off, as checked again below.
        assertEquals(0, HighscoreCanvas.optionsMenu.getSelectedIndex());
        Emulator.select(HighscoreCanvas.optionsMenu, "Off");
        assertFalse(HighscoreCanvas.settings[0]);
        Emulator.command(HighscoreCanvas.backCommand, HighscoreCanvas.settingsMenu);
        Emulator.waitCurrent(canvas.mainMenu);
        // Bit 0 of the value stored under tjsa2 holds the sound setting; 0 here shows that Off was
        // saved by the time the main menu is back.
        assertEquals(0, canvas.accessRecord("tjsa2", -1, false) & 1);
        // Reloading with syncSettings(false) must keep sound off, so the saved bit reads back the
        // same.
        canvas.syncSettings(false);
        assertFalse(HighscoreCanvas.settings[0]);

        Emulator.select(canvas.mainMenu, "Settings");
        Emulator.select(HighscoreCanvas.settingsMenu, "Sound");
        assertEquals(1, HighscoreCanvas.optionsMenu.getSelectedIndex());
        Emulator.select(HighscoreCanvas.optionsMenu, "On");
        Emulator.command(HighscoreCanvas.backCommand, HighscoreCanvas.settingsMenu);
        // Once sound is On again, the stored bit is 1 and the live flag follows, which leaves
        // sound on for the later tests.
        assertEquals(1, canvas.accessRecord("tjsa2", -1, false) & 1);
        assertTrue(HighscoreCanvas.settings[0]);
    }

    @Test
    public void test4HighScoreTablesPerDifficulty() {
        HighscoreCanvas canvas = Emulator.mainMenu();
        Emulator.select(canvas.mainMenu, "High scores");
        // High scores first asks for a difficulty; picking Hard builds the scores form for that
        // table.
        Emulator.select(HighscoreCanvas.modeMenu, "Hard");
        Form hard = canvas.scoresForm;
        Emulator.waitCurrent(hard);
        String text = ((StringItem) hard.get(0)).getText();
        // A table nobody has changed holds ten lines, from Cat at 20000 down to Mouse at 11000,
        // each as rank, name and score.
        assertTrue(text, text.startsWith("-- Hard --\n1. Cat - 20000\n2. Mouse - 19000\n"));
        assertTrue(text, text.endsWith("10. Mouse - 11000\n"));
        // Back from a table returns to the difficulty list, still showing tables.
        Emulator.command(HighscoreCanvas.backCommand, hard);
        Emulator.select(HighscoreCanvas.modeMenu, "Easy");
        Emulator.waitCurrent(canvas.scoresForm);
        // Each table choice builds a new Form rather than refilling the one shown before.
        assertNotSame(hard, canvas.scoresForm);
        assertTrue(((StringItem) canvas.scoresForm.get(0)).getText().startsWith("-- Easy --\n"));
        Emulator.command(HighscoreCanvas.backCommand, canvas.scoresForm);
        // A second Back leaves the difficulty list, which ends score viewing, so viewingScores is
        // false again.
        Emulator.command(HighscoreCanvas.backCommand, HighscoreCanvas.modeMenu);
        Emulator.waitCurrent(canvas.mainMenu);
        assertFalse(canvas.viewingScores);
    }

    @Test
    public void test9ExitEndsTheMidlet() {
        HighscoreCanvas canvas = Emulator.mainMenu();
        // MIDletBridge reports the running MIDlet; after Exit it no longer returns the game's
        // instance.
        assertSame(Messages.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.select(canvas.mainMenu, "Exit");
        assertNotSame(Messages.instance, MIDletBridge.getCurrentMIDlet());
    }
}
