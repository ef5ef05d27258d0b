import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

// MIDlet entry point; also holds the localized texts
public class Messages extends MIDlet {
    // Paused by app manager
    public static boolean paused;
    
    // Set when the app manager (re)starts the game
    public static boolean restartRequested;
    
    // Instance
    public static Messages instance = null;
    
    // Texts
    public static String[] texts;
    
    // Constructor
    public Messages() {
        try {
            // Store reference
            instance = this;
            
            // Load texts
            loadTexts("/lang.dat");
            
            // Create canvas
            new HighscoreCanvas(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // App manager started the game
    public void startApp() {
        // Force full redraw
        if (MazeGameCanvas.game != null)
            MazeGameCanvas.game.needsFullRepaint = true;
        // Set on every start, including the first; Screen.update clears it and replays sound 0.
        restartRequested = true;
    }

    // App manager paused the game
    public void pauseApp() {
        Sound.play(0);
        // Paused is only flagged once a maze game exists.
        if (MazeGameCanvas.game != null)
            paused = true;
    }
    
    // App manager destroyed the game
    public void destroyApp(boolean unconditional) {
    }
    
    // Loads texts
    public static int loadTexts(String file) throws Exception {
        // Clear text
        texts = null;
        
        // Load the file
        InputStream inputStream = instance.getClass().getResourceAsStream(file);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        // File format: an int count, then that many UTF strings.
        texts = new String[dataInputStream.readInt()];
        
        // Read strings
        for (int stringId = 0; stringId < texts.length; stringId++)
            texts[stringId] = dataInputStream.readUTF();
        dataInputStream.close();
        
        // Result
        return texts.length;
    }
    
    // Gets text
    public static String get(int stringId) {
        // Ids past the end give a placeholder instead of throwing; negative ids still throw.
        if (stringId < texts.length)
            return texts[stringId];
        else
            return "No text: " + stringId;
    }
    
}
