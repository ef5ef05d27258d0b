/*
 * Runs the score server from stubs/ScoreServer.java in a separate JVM on a free local port and
 * points the game at it through a generated jad. The test then checks the forms shown for uploads
 * and for the online table. upload plays a game over through the name entry and the upload prompt.
 * reply waits past the forms shown while a request is out and returns the text of the final form.
 * After the server is stopped, the same screens must show the error for a server that cannot be
 * reached.
 */
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Online scores and score upload against the score server stand-in of stubs/. */
public class OnlineTest {
    static HighscoreCanvas canvas;

    /**
     * Joins the text of every item, so the form must hold only StringItems.
     */
    static String text(Displayable d) {
        Form form = (Form) d;
        String text = "";
        for (int i = 0; i < form.size(); i++)
            text += ((StringItem) form.get(i)).getText();
        return text;
    }

    /** Waits past the forms shown while a request is out for a form with the given title. */
    static String reply(final String title) {
        Emulator.waitFor("the form " + title, new Emulator.Condition() {
            public boolean holds() {
                Displayable d = canvas.display.getCurrent();
                return d instanceof Form && title.equals(d.getTitle()) && !text(d).equals(Messages.get(12))
                        && !text(d).equals(Messages.get(26));
            }
        });
        return text(canvas.display.getCurrent());
    }

    /** A game over with a ranking score: the name entry, then the upload prompt's send key. */
    static String upload(String name, int score, int difficulty, String replyTitle) {
        Game.score = score;
        MazeGameCanvas.difficulty = difficulty;
        // showNameEntry(0) opens the name form as if a game had just ended with Game.score in the
        // given difficulty; the name goes into the form's second item, its TextField.
        canvas.showNameEntry(0);
        Emulator.waitCurrent(canvas.nameEntryForm);
        ((TextField) canvas.nameEntryForm.get(1)).setString(name);
        Emulator.softKey("Send");
        Emulator.softKey("Send");
        return reply(replyTitle);
    }

    @Test
    public void uploadAndOnlineScoresWithRetryAndErrorReplies() throws Exception {
        // Binding to port 0 gets a free port from the system; it is closed at once so the server
        // process can bind it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The server runs as a single source file under the same JVM's java launcher, and
        // inheritIO sends its output to the test's console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ScoreServer.java", "" + port).inheritIO().start();
        try {
            // Tries to connect every 100 ms, up to about 20 seconds, until the server accepts; if
            // it never does, the test goes on and the uploads fail.
            for (int i = 0; i < 200; i++) {
                try {
                    new Socket("localhost", port).close();
                    break;
                } catch (Exception e) {
                    Emulator.sleep(100);
                }
            }
            File jad = new File("target/online.jad");
            FileWriter w = new FileWriter(jad);
            // The jad names Messages as the MIDlet and carries the upload URL and the codes the
            // game sends; the assertion below checks that serverUrl was read from it.
            w.write("MIDlet-1: Mouse Maze, , Messages\nProvisionX-Highscore-Url: http://localhost:" + port
                    + "/hiscore/in\nProvisionX-Highscore-gameCode: TJ\nProvisionX-Highscore-portalCode: DemoPortal\n");
            w.close();
            Emulator.start(jad.getPath());
            canvas = Emulator.mainMenu();
            assertEquals("http://localhost:" + port + "/hiscore/in", HighscoreCanvas.serverUrl);

            // Difficulty 1 is filed under the mode normal and 0 under easy; Bob's higher 15000
            // takes rank 1 and pushes Alice's 12345 to 2.
            assertEquals("Your rank: 1!\n--normal--\n1. Alice - 12345\n", upload("Alice", 12345, 1, "Online scores"));
            assertEquals("Your rank: 1!\n--normal--\n1. Bob - 15000\n2. Alice - 12345\n", upload("Bob", 15000, 1, "Online scores"));
            assertEquals("Your rank: 1!\n--easy--\n1. Carol - 9000\n", upload("Carol", 9000, 0, "Online scores"));

            Emulator.mainMenu();
            Emulator.select(canvas.mainMenu, "Online scores");
            // The fetch lists a section for every mode, and in this text easy comes before normal.
            assertEquals("--easy--\n1. Carol - 9000\n--normal--\n1. Bob - 15000\n2. Alice - 12345\n",
                    reply("Online scores"));

            // The server takes no score without a name: the prompt offers the upload again.
            assertEquals("The server did not take your score. Check your name and send it again?",
                    upload("", 11000, 1, "Score server"));
        } finally {
            // destroy followed by waitFor makes sure the server process has ended before the error
            // checks below.
            server.destroy();
            server.waitFor();
        }
        Emulator.mainMenu();
        Emulator.select(canvas.mainMenu, "Online scores");
        // With nothing listening, the fetch ends on an Error form, and Back from it returns
        // straight to the main menu.
        assertEquals("The score server could not be reached.", reply("Error"));
        Emulator.softKey("Back");
        assertSame(canvas.mainMenu, canvas.display.getCurrent());
        // An upload to the stopped server shows the same Error form, not the retry prompt that the
        // -1 reply gives.
        assertEquals("The score server could not be reached.", upload("Dave", 10000, 2, "Error"));
    }
}
