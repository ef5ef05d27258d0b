import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode and drives it the way a
 * player does: key presses, list selections and commands, all handled by the game's own loop.
 */
public class Emulator {
    public static HighscoreCanvas canvas;

    public abstract static class Condition {
        public abstract boolean holds();
    }

    public static HighscoreCanvas start(String jad) {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Messages",
                    "--propertiesjad", jad});
            waitFor("the first screen", new Condition() {
                public boolean holds() {
                    return HighscoreCanvas.currentScreen != null;
                }
            });
            canvas = HighscoreCanvas.instance;
        }
        return canvas;
    }

    /** Starts with the project's JAD and goes through the splash screen to the main menu. */
    public static HighscoreCanvas mainMenu() {
        start("Messages.jad");
        if (canvas.display.getCurrent() == canvas) {
            waitFor("the splash screen", new Condition() {
                public boolean holds() {
                    return Screen.instance == null || Screen.instance.phase == 1;
                }
            });
            press(53);
        }
        canvas.display.setCurrent(canvas.mainMenu);
        waitCurrent(canvas.mainMenu);
        return canvas;
    }

    public static void waitFor(String what, Condition c) {
        for (int i = 0; i < 1200; i++) {
            if (c.holds())
                return;
            sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitCurrent(final Displayable d) {
        waitFor("screen " + d.getTitle(), new Condition() {
            public boolean holds() {
                return canvas.display.getCurrent() == d;
            }
        });
    }

    public static void waitState(final int state) {
        waitFor("game state " + state, new Condition() {
            public boolean holds() {
                return MazeGameCanvas.game != null && MazeGameCanvas.game.gameState == state;
            }
        });
    }

    /** Lets the game loop run the given number of its 60 ms frames. */
    public static void frames(int n) {
        final long until = HighscoreCanvas.elapsedTime + n * 60L;
        waitFor(n + " frames", new Condition() {
            public boolean holds() {
                return HighscoreCanvas.elapsedTime >= until;
            }
        });
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Holds a key for two frames; frames also pass while the game is paused. */
    public static void press(int code) {
        canvas.keyPressed(code);
        waitFor("two frames", new Condition() {
            public boolean holds() {
                return canvas.idleFrames >= 2;
            }
        });
        canvas.keyReleased(code);
    }

    /** Picks the entry with the given text from a list, as the select key does. */
    public static void select(List list, String entry) {
        waitCurrent(list);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                command(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /** Gives a command to the game and waits until its loop has handled it. */
    public static void command(Command c, Displayable source) {
        canvas.commandAction(c, source);
        waitFor("the command to be taken", new Condition() {
            public boolean holds() {
                return canvas.pendingCommand == null;
            }
        });
        // The loop takes the command, handles it, then counts an idle frame, paused or not.
        final int idle = canvas.idleFrames;
        waitFor("the command to be handled", new Condition() {
            public boolean holds() {
                return canvas.idleFrames != idle;
            }
        });
    }

    /** The command of the current screen that carries the given label, as its soft key. */
    public static void softKey(String label) {
        Displayable current = canvas.display.getCurrent();
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
            m.setAccessible(true);
            Vector commands = (Vector) m.invoke(current, new Object[0]);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    command(c, current);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("no command " + label + " on " + current.getTitle());
    }

    /** Starts a game from the main menu: "New game" or "Random game", then the difficulty. */
    public static MazeGameCanvas newGame(String entry, String difficulty) {
        mainMenu();
        select(canvas.mainMenu, entry);
        select(HighscoreCanvas.modeMenu, difficulty);
        waitFor("a level on the ready screen", new Condition() {
            public boolean holds() {
                return MazeGameCanvas.game != null && HighscoreCanvas.currentScreen == MazeGameCanvas.game
                        && !MazeGameCanvas.game.resetRequested && !MazeGameCanvas.game.needsReinit
                        && MazeGameCanvas.game.gameState == 1;
            }
        });
        assertTrue(canvas.display.getCurrent() == canvas);
        return MazeGameCanvas.game;
    }

    /** A projectile of the game's scene in the given state, or null. */
    public static Projectile projectile(int state) {
        Object[] sprites = MazeGameCanvas.game.sprites.toArray();
        for (int i = 0; i < sprites.length; i++)
            if (sprites[i] instanceof Projectile && ((Projectile) sprites[i]).state == state)
                return (Projectile) sprites[i];
        return null;
    }

    /** Leaves the ready screen with a key, as the player does. */
    public static void play() {
        frames(10);
        press(53);
        waitState(2);
    }
}
