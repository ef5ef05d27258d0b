import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and effects, one player per sound id: 0 title tune, 1 item taken, 2 item used, 3 death,
 * 4 extra life, 5 level complete, 7 item appears, 8 game music, 9 cheese eaten. Nothing plays
 * while the sound setting, entry 0 of HighscoreCanvas.settings, is off.
 */
public class Sound {
    public static byte[][] data = new byte[10][];
    public static Player[] players = new Player[10];
    public static boolean[] looping = new boolean[10];

    // Reads the sound files once; a player is made anew for every play.
    public static void init() {
        try {
            for (int id = 0; id < data.length; id++)
                data[id] = HighscoreCanvas.readResource("sound" + id + ".wav");
        } catch (Exception e) {
        }
    }

    public static void play(int id) {
        play(id, false);
    }

    public static void play(int id, boolean loop) {
        if (!HighscoreCanvas.settings[0] || data[id] == null)
            return;
        stop(id);
        try {
            players[id] = Manager.createPlayer(new ByteArrayInputStream(data[id]), "audio/x-wav");
            if (loop)
                players[id].setLoopCount(-1);
            players[id].start();
            looping[id] = loop;
        } catch (Exception e) {
            // No audio device: the game goes on without sound.
            players[id] = null;
        }
    }

    public static void stop(int id) {
        try {
            if (players[id] != null)
                players[id].close();
        } catch (Exception e) {
        }
        players[id] = null;
    }

    // Stops the looping tunes; effects play to their end.
    public static void stop() {
        for (int id = 0; id < players.length; id++)
            if (looping[id])
                stop(id);
    }
}
