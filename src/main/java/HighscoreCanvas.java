/*
 * The class is the MIDlet's canvas and its main controller. The constructor shows the canvas and
 * starts a thread in run(), which reads application properties and loads the score tables, player
 * name and setting flags from record stores. It then builds the menus and loops at one frame per
 * 60 ms, updating currentScreen. LCDUI commands are queued by commandAction and handled by
 * handleCommand on that loop thread, which moves between lists and forms, saves scores and
 * settings, and starts score fetches or uploads through ScoreSubmitter. Shared state includes the
 * 3×10 score tables, the setting flags, the keyState bitmask built from key events, and the sprite
 * vector, which is sorted by y before each paint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class HighscoreCanvas extends BaseCanvas implements CommandListener, Runnable {
    /**
     * Set to true by showUploadPrompt and to false by fetchScores. parseServerReply reads it to
     * choose between the retry prompt and the error form.
     */
    private boolean scoreSubmitted;
    /**
     * Created anew by each showNameEntry call. handleCommand compares commands by identity, so
     * only the instance on the current name form matches.
     */
    private Command submitNameCommand;
    /**
     * Read by both the submit and the upload branches of handleCommand, and it is null until
     * showNameEntry has run once.
     */
    private TextField nameField;

    /**
     * Assigned in the constructor. The static readResource calls getClass on it, so it must be set
     * before any resource is read.
     */
    public static HighscoreCanvas instance;
    public static String playerName = "";
    public static String serverUrl = "http://scores.example/hiscore/in";
    public static String gameCode = "TJ";
    public static String portalCode = "DemoPortal";
    public static boolean uploadEnabled = true;
    /**
     * Up to ten on/off flags, stored as bit i of one int by syncSettings. Index 0 is the one tied
     * to sound start and stop in handleCommand.
     */
    public static boolean[] settings = new boolean[10];

    /**
     * The three commands are shared by many screens, and handleCommand tells them apart only by
     * object identity and by the source screen.
     */
    public static final Command backCommand = new Command(Messages.get(0), Command.BACK, 0);
    public static final Command playAgainCommand = new Command(Messages.get(7), Command.BACK, 0);
    public static final Command uploadCommand = new Command(Messages.get(6), Command.OK, 0);

    public static int screenWidth;
    public static int screenHeight;

    public Form scoresForm;

    /**
     * Three names, but buildMenus deletes the last two from settingsMenu, so the list shows only
     * the first one.
     */
    public static String[] settingNames = { Messages.get(1), Messages.get(2), Messages.get(3) };
    /**
     * Index 0 of the list built from these options means enabled and index 1 means disabled.
     */
    public static String[] toggleOptions = { Messages.get(4), Messages.get(5) };

    public static Random random = new Random(System.currentTimeMillis());

    public MouseHole currentSprite;
    /**
     * Drawing order for paintSprites. sortSprites replaces this vector with a new one rather than
     * sorting it in place.
     */
    public static Vector sprites = new Vector();
    public Display display;
    /**
     * Drawn by paint and updated once per frame by run. resumeGame checks its screenType and swaps
     * it.
     */
    public static GameBase currentScreen;

    public static DataInputStream dataStream = null;
    public static String resourcePath = "/resource.pak";
    public static int resourceIndex = 0;

    /**
     * Indexed [mode][rank] with 3 modes of 10 ranks each, kept in descending order by recordScore.
     */
    public static long[][] scoreValues;
    public static String[][] scoreNames;

    public Form nameEntryForm;
    public Form helpForm;
    public Form aboutForm;

    /**
     * Advances a fixed 60 per frame in run, whatever time really passed, so it counts frames and
     * not clock time.
     */
    public static long elapsedTime;

    /**
     * Bits of currently held keys, set by keyPressed and cleared by releaseKey.
     */
    public int keyState = 0;
    /**
     * Snapshot of keyState at the last press. run clears it after two frames without a new press.
     */
    public int lastKeyState;

    public int idleFrames;

    public List mainMenu;
    public static List settingsMenu;
    public static List optionsMenu;
    public static List modeMenu;

    public MIDlet midlet;
    /**
     * Decides whether a pick in the mode list opens a score table or starts a game.
     */
    public boolean viewingScores;
    /**
     * showAlert fills this pair, and the back command on messageForm returns to returnScreen and
     * then clears both.
     */
    public Form messageForm;
    public Displayable returnScreen;
    /**
     * The single command slot shared between commandAction and the loop in run, guarded by this
     * object's lock.
     */
    public Command pendingCommand;
    public Displayable pendingCommandSource;

    /**
     * The static references are set before the thread starts so that the loop and other classes
     * can reach this canvas. All loading runs on the new thread, after the canvas is already
     * showing.
     */
    public HighscoreCanvas(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        display = Display.getDisplay(midlet);
        GameBase.canvas = this;
        MouseHole.gameCore = this;
        display.setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Sound channel 0 is stopped only when the new screen is not a List, so sound keeps playing
     * while a menu list is open.
     */
    public void hideNotify() {
        if (!(display.getCurrent() instanceof List))
            Sound.stop(0);
        Messages.paused = true;
    }

    /**
     * Flags a restart and, if a game exists, a full repaint, because the screen contents may have
     * been lost while hidden.
     */
    public void showNotify() {
        Messages.restartRequested = true;
        if (MazeGameCanvas.game != null)
            MazeGameCanvas.game.needsFullRepaint = true;
    }

    /**
     * With screenType 1, the method either creates a fresh Screen(0, 0) when no game exists, or
     * resumes the game with its level start reset to the current frame time.
     */
    public void resumeGame() {
        // currentScreen must be set. The else branch needs MazeGameCanvas.game to exist.
        if (currentScreen.screenType == 1) {
            if (MazeGameCanvas.game == null) {
                Screen.instance = null;
                System.gc();
                currentScreen = new Screen(0, 0);
            } else {
                MazeGameCanvas.game.levelStart = elapsedTime;
                currentScreen = MazeGameCanvas.game;
                Screen.instance = null;
                MazeGameCanvas.game.requestReset();
            }
            display.setCurrent(this);
        } else {
            display.setCurrent(this);
            MazeGameCanvas.game.requestReset();
        }
    }

    public void buildMenus() {
        // List type 3 is List.IMPLICIT, so a pick arrives at once as List.SELECT_COMMAND.
        mainMenu = new List(Messages.get(8), 3);
        mainMenu.append(Messages.get(15), null);
        mainMenu.append(Messages.get(13), null);
        mainMenu.append(Messages.get(19), null);
        mainMenu.append(Messages.get(14), null);

        // handleCommand matches main menu entries by their text, not their index, so leaving out
        // this entry does not shift the other actions.
        if (uploadEnabled)
            mainMenu.append(Messages.get(20), null);

        mainMenu.append(Messages.get(21), null);
        mainMenu.append(Messages.get(29), null);
        mainMenu.append(Messages.get(30), null);
        mainMenu.setCommandListener(this);

        modeMenu = new List(Messages.get(39), 3);
        modeMenu.append(Messages.get(36), null);
        modeMenu.append(Messages.get(35), null);
        modeMenu.append(Messages.get(34), null);
        modeMenu.addCommand(backCommand);
        modeMenu.setCommandListener(this);

        settingsMenu = new List(Messages.get(19), 3, settingNames, null);
        // Deleting index 2 before index 1 keeps index 1 valid. The list is left with only the
        // first setting, whose index 0 then matches settings[0].
        settingsMenu.delete(2);
        settingsMenu.delete(1);
        settingsMenu.addCommand(backCommand);
        settingsMenu.setCommandListener(this);

        // The title stays empty here and is set from the chosen setting each time the list is
        // opened.
        optionsMenu = new List("", 3, toggleOptions, null);
        optionsMenu.addCommand(backCommand);
        optionsMenu.setCommandListener(this);

        aboutForm = new Form(Messages.get(21));
        aboutForm.append(Messages.get(38));
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);

        helpForm = new Form(Messages.get(29));
        helpForm.append(Messages.get(37));
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
    }

    /**
     * Saving packs each true flag into bit i. For example, settings[0] and settings[2] true give 1
     * | 4 = 5. Loading only turns flags on and never turns them off. On first run the store is
     * empty, so accessRecord writes and returns -1, whose bits are all set, and every flag becomes
     * true.
     */
    public void syncSettings(boolean save) {
        if (save) {
            int flags = 0;
            for (int i = 0; i < settings.length; ++i)
                if (settings[i]) flags |= 1 << i;
            accessRecord("tjsa2", flags, true);
        } else {
            int stored = accessRecord("tjsa2", -1, false);
            for (int i = 0; i < settings.length; ++i)
                if ((stored & (1 << i)) != 0) settings[i] = true;
        }
    }

    /**
     * Uses record 1 of the named store as one big-endian int. For example, 261 is stored as bytes
     * 0, 0, 1, 5. When the store is empty, the given value is added whatever the write argument
     * and is returned unchanged. A write replaces record 1, and a read decodes it. On any
     * exception the stack trace is printed and the passed value is returned.
     */
    public int accessRecord(String name, int value, boolean write) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] bytes = new byte[4];
            bytes[0] = (byte) (value >> 24);
            bytes[1] = (byte) (value >> 16);
            bytes[2] = (byte) (value >> 8);
            bytes[3] = (byte) (value);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(bytes, 0, bytes.length);
            } else if (write) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else if (!write) {
                value = 0;
                bytes = rs.getRecord(1);
                // The & 0xff masks stop sign extension, so a byte such as -1 adds 255 and not a
                // full set of one bits.
                value |= (bytes[0] & 0xff) << 24;
                value |= (bytes[1] & 0xff) << 16;
                value |= (bytes[2] & 0xff) << 8;
                value |= (bytes[3] & 0xff);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * idx must be 0 to 2, since the tables have three rows. The headings use the same message ids
     * as the mode list entries in the same order, so the heading matches the mode that was picked.
     */
    public void showScoreTable(int idx) {
        scoresForm = new Form(Messages.get(14));
        String text = "";
        switch (idx) {
        case 0:
            text += "-- " + Messages.get(36) + " --\n";
            break;
        case 1:
            text += "-- " + Messages.get(35) + " --\n";
            break;
        case 2:
            text += "-- " + Messages.get(34) + " --\n";
            break;
        }
        for (int i = 0; i < 10; ++i)
            text += (i + 1) + ". " + scoreNames[idx][i] + " - " + scoreValues[idx][i] + "\n";
        scoresForm.append(text);
        scoresForm.setCommandListener(this);
        scoresForm.addCommand(backCommand);
        display.setCurrent(scoresForm);
    }

    /**
     * Shows a plain Form with a back command instead of an Alert. The form and the next screen are
     * saved so that handleCommand can return to next when back is pressed.
     */
    public void showAlert(String title, String message, Displayable next, AlertType type) {
        Form f = new Form(title);
        f.append(message);
        f.addCommand(backCommand);
        f.setCommandListener(this);
        messageForm = f;
        returnScreen = next;
        display.setCurrent(f);
    }

    /**
     * Offers the upload command, which sends the score, and the play again command, which shows
     * the local table. The retry text replaces the normal message after a rejected upload.
     */
    public void showUploadPrompt(boolean retry) {
        String title = Messages.get(27);
        Form form = new Form(title);
        String message = Messages.get(9);
        if (retry) message = Messages.get(10);
        scoreSubmitted = true;
        form.append(message);
        form.addCommand(uploadCommand);
        form.addCommand(playAgainCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Reply layout: a long that is skipped, an int status, an int that is shown after
     * Messages.get(33) unless it is -1, and then sections. A section count is read only for status
     * 3, and status 1 always means one section. Each section is a UTF name, an int count, and
     * count pairs of UTF name and UTF value. For example, status 1, -1, "Normal", 2, "A", "500",
     * "B", "400" gives "--Normal--", "1. A - 500" and "2. B - 400". A short reply throws
     * EOFException and the error form is shown.
     */
    public void parseServerReply(byte[] response) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(response);
            if (stream != null) {
                DataInputStream is = new DataInputStream(stream);
                is.readLong();
                int status = is.readInt();
                int extras = 0;
                switch (status) {
                case 1:
                    break;
                case -1:
                    // Once the upload prompt has been shown, and until the next fetch, status -1
                    // offers the upload again with the retry text instead of the error form.
                    if (!scoreSubmitted)
                        showAlert(Messages.get(31), Messages.get(32), mainMenu, AlertType.ERROR);
                    else
                        showUploadPrompt(true);
                    return;
                case 3:
                    extras = 1;
                    break;
                default:
                    showAlert(Messages.get(31), Messages.get(32), mainMenu, AlertType.ERROR);
                    return;
                }
                String title = Messages.get(20);
                Form form = new Form(title);
                int posted = is.readInt();
                if (posted != -1)
                    form.append(Messages.get(33) + posted + "!\n");
                int sections = 1;
                if (extras != 0)
                    sections = is.readInt();
                int section = 0;
                while (section < sections) {
                    String section_name = is.readUTF();
                    form.append("--" + section_name + "--\n");
                    int repetitions = is.readInt();
                    int repetition = 0;
                    while (repetition < repetitions) {
                        String entryName = is.readUTF();
                        String entryValue = is.readUTF();
                        form.append((repetition + 1) + ". " + entryName + " - " + entryValue + "\n");
                        repetition++;
                    }
                    section++;
                }
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            }
        } catch (Exception e) {
            showAlert(Messages.get(31), Messages.get(32), mainMenu, AlertType.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Request type 2 carries an empty name and score with group "All". If building or sending the
     * request throws, the display goes back to the main menu without an error form.
     */
    public void fetchScores() {
        try {
            // A reply of status -1 to this fetch shows the error form, not the upload prompt.
            scoreSubmitted = false;
            ScoreSubmitter submitter = new ScoreSubmitter(serverUrl, 2, gameCode, portalCode, "", "All", "");
            submitter.addParam("numReturnedScores", "10");
            submitter.addParam("returnScoreGroup", "All");
            String title = Messages.get(27);
            Form form = new Form(title);
            form.append(Messages.get(12));
            // The waiting form goes up before the request starts, so the reply or the error form
            // comes after it.
            display.setCurrent(form);
            submitter.send();
        } catch (Exception e) {
            display.setCurrent(mainMenu);
            e.printStackTrace();
        }
    }

    // Commands are queued here and handled on the game loop thread.
    public synchronized void commandAction(Command command, Displayable source) {
        pendingCommand = command;
        pendingCommandSource = source;
    }

    public void handleCommand(Command command, Displayable source) {
        // Implicit lists deliver List.SELECT_COMMAND, and the source tells which list was used.
        if (command == List.SELECT_COMMAND) {
            String item = ((List) source).getString(((List) source).getSelectedIndex());
            if (source == modeMenu) {
                // The mode list's index serves as both the score table index and difficulty.
                if (viewingScores) {
                    showScoreTable(modeMenu.getSelectedIndex());
                } else {
                    MazeGameCanvas.difficulty = modeMenu.getSelectedIndex();
                    resumeGame();
                }
            } else if (source == mainMenu) {
                if (item.equals(Messages.get(15))) {
                    // The two start entries differ only in the seedBase they leave in
                    // MazeGameCanvas: -1 for one, the current time for the other.
                    MazeGameCanvas.seedBase = -1L;
                    display.setCurrent(modeMenu);
                } else if (item.equals(Messages.get(13))) {
                    display.setCurrent(modeMenu);
                    MazeGameCanvas.seedBase = System.currentTimeMillis();
                } else if (item.equals(Messages.get(14))) {
                    viewingScores = true;
                    display.setCurrent(modeMenu);
                } else if (item.equals(Messages.get(20))) {
                    fetchScores();
                } else if (item.equals(Messages.get(19))) {
                    display.setCurrent(settingsMenu);
                } else if (item.equals(Messages.get(21))) {
                    display.setCurrent(aboutForm);
                } else if (item.equals(Messages.get(29))) {
                    display.setCurrent(helpForm);
                } else if (item.equals(Messages.get(30))) {
                    midlet.notifyDestroyed();
                }
            } else if (source == optionsMenu) {
                // Index 0 of optionsMenu means on. Setting 0 gets extra work: turning it on while
                // it was off starts sound 8 during a game or sound 0 otherwise, and turning it off
                // stops channel 0.
                boolean enabled = optionsMenu.getSelectedIndex() == 0;
                if (settingsMenu.getSelectedIndex() == 0) {
                    if (enabled && !settings[0]) {
                        settings[0] = true;
                        if (MazeGameCanvas.game != null)
                            Sound.play(8, true);
                        else
                            Sound.play(0, true);
                    } else if (!enabled && settings[0]) {
                        Sound.stop(0);
                    }
                }
                // Indexing settings by the settingsMenu position works because that list's only
                // remaining item is setting 0.
                settings[settingsMenu.getSelectedIndex()] = enabled;
                display.setCurrent(settingsMenu);
            } else if (source == settingsMenu) {
                String title = settingsMenu.getString(settingsMenu.getSelectedIndex());
                // Preselects the option that matches the flag's current value, so opening the list
                // shows the present state.
                if (settings[settingsMenu.getSelectedIndex()])
                    optionsMenu.setSelectedIndex(0, true);
                else
                    optionsMenu.setSelectedIndex(1, true);
                optionsMenu.setTitle(title);
                display.setCurrent(optionsMenu);
            }
        } else if (command == uploadCommand) {
            String mode = "";
            // A difficulty outside 0 to 2 leaves the mode string empty.
            switch (MazeGameCanvas.difficulty) {
            case 0:
                mode = "easy";
                break;
            case 1:
                mode = "normal";
                break;
            case 2:
                mode = "hard";
                break;
            }
            try {
                // Request type 1 sends the name typed on the last name entry form, the mode word
                // and Game.score as text.
                ScoreSubmitter submitter = new ScoreSubmitter(serverUrl, 1, gameCode, portalCode, nameField.getString(), mode, "" + Game.score);
                submitter.addParam("numReturnedScores", "10");
                String message = Messages.get(27);
                Form form = new Form(message);
                form.append(Messages.get(26));
                // As in fetchScores, the sent form goes up before the request starts.
                display.setCurrent(form);
                submitter.send();
            } catch (Exception e) {
                e.printStackTrace();
                showAlert(Messages.get(31), Messages.get(32), mainMenu, AlertType.ERROR);
            }
        } else if (command == submitNameCommand) {
            // The name is written to the store only when it differs from the one held. Any failure
            // is printed and the screen flow still goes on to the prompt or the table.
            String name = nameField.getString();
            try {
                if (!playerName.equals(name))
                    playerName = storePlayerName(name, true);
                // Game.score is the score entered into the table for the current difficulty.
                recordScore(Game.score, MazeGameCanvas.difficulty, name, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uploadEnabled)
                showUploadPrompt(false);
            else
                showScoreTable(MazeGameCanvas.difficulty);
        } else if (command == playAgainCommand) {
            showScoreTable(MazeGameCanvas.difficulty);
        } else if (command == backCommand) {
            // The back command is dispatched by its source screen, and any screen not listed
            // returns to the main menu.
            if (source == messageForm) {
                messageForm = null;
                display.setCurrent(returnScreen);
                returnScreen = null;
            } else if (source == scoresForm) {
                scoresForm = null;
                // viewingScores stays true, so picking another mode from the list opens that
                // mode's table instead of starting a game.
                viewingScores = true;
                display.setCurrent(modeMenu);
            } else if (source == mainMenu) {
                display.setCurrent(this);
                // Returning from the main menu unpauses and fully repaints the game, but only if
                // one exists.
                if (MazeGameCanvas.game != null) {
                    Messages.paused = false;
                    MazeGameCanvas.game.needsFullRepaint = true;
                }
            } else if (source == modeMenu) {
                viewingScores = false;
                display.setCurrent(mainMenu);
            } else if (source == optionsMenu) {
                display.setCurrent(settingsMenu);
            } else if (source == settingsMenu) {
                // Leaving the settings list is where the flags get saved.
                syncSettings(true);
                display.setCurrent(mainMenu);
            } else {
                display.setCurrent(mainMenu);
            }
        }
    }

    /**
     * Uses record 1 of the name store. When the store is empty, the given name is added and
     * returned, which is how run's Messages.get(40) becomes the first stored name. Reads decode
     * with the platform default charset, just as writes encode with it. Errors are printed and the
     * passed name is returned.
     */
    public static String storePlayerName(String name, boolean write) {
        try {
            RecordStore rs = RecordStore.openRecordStore("tjname", true);
            byte[] bytes = name.getBytes();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(bytes, 0, bytes.length);
            } else if (write) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else {
                name = new String(rs.getRecord(1));
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * rank is zero-based and shown plus one. The text field holds at most 10 characters with
     * constraint 0, which is TextField.ANY, and it starts with the saved player name.
     */
    public void showNameEntry(int rank) {
        nameEntryForm = new Form(Messages.get(25));
        String text = Messages.get(24) + Game.score + "\n";
        text += Messages.get(23) + (rank + 1) + "";
        nameEntryForm.append(text);
        nameField = new TextField(Messages.get(22), playerName, 10, 0);
        nameEntryForm.append(nameField);
        submitNameCommand = new Command(Messages.get(6), Command.OK, 0);
        nameEntryForm.addCommand(submitNameCommand);
        nameEntryForm.setCommandListener(this);
        display.setCurrent(nameEntryForm);
    }

    /**
     * A stable insertion sort by ascending y. For example, y values 5, 3 and 5 become 3, the first
     * 5 and then the second 5. Its cost grows with the square of the sprite count.
     */
    public void sortSprites() {
        Vector result = new Vector();
        for (int i = 0; i < sprites.size(); ++i) {
            MouseHole sprite = (MouseHole) sprites.elementAt(i);
            boolean inserted = false;
            for (int j = 0; j < result.size(); ++j) {
                MouseHole other = (MouseHole) result.elementAt(j);
                // Each sprite goes before the first one with greater depth. Sprites of equal
                // depth therefore keep their previous order.
                if (sprite.y < other.y) {
                    result.insertElementAt(sprite, j);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) result.addElement(sprite);
        }
        sprites = result;
    }

    /**
     * Inserts before the first sprite whose layer is equal or higher. Because sortSprites keeps
     * the previous order among equal y, this layer order decides which of two sprites at the same
     * y is drawn first.
     */
    public void insertSprite(MouseHole sprite) {
        for (int i = 0; i < sprites.size(); ++i) {
            MouseHole other = (MouseHole) sprites.elementAt(i);
            if (sprite.layer <= other.layer) {
                sprites.insertElementAt(sprite, i);
                return;
            }
        }
        sprites.addElement(sprite);
    }

    /**
     * Re-sorts before every paint, so changes in y between frames take effect. Inactive sprites
     * stay in the vector but are not drawn, and currentSprite names the sprite being drawn.
     */
    public void paintSprites(Graphics g, int clipX, int clipY) {
        sortSprites();
        for (int i = 0; i < sprites.size(); ++i) {
            currentSprite = (MouseHole) sprites.elementAt(i);
            if (currentSprite.active)
                currentSprite.draw(g, clipX, clipY);
        }
    }

    /**
     * Glyph indexes are 0 to 9 for the digits, 10 for "/", 11 for ":" and 12 for "-". A space
     * draws nothing but still advances, and any other character makes parseInt throw. The align
     * bits match Graphics: HCENTER 1, VCENTER 2, RIGHT 8 and BOTTOM 32. For example, "12:5" with
     * width 6 and HCENTER starts at x-12 and draws at x-12, x-6, x and x+6. On a 96×65 screen the
     * step is one pixel smaller, while centering still uses the full width.
     */
    public static void drawDigits(Graphics g, Font2[] font, String text, int x, int y, int align) {
        int gap = font[0].w;
        if (screenWidth == 96 && screenHeight == 65) --gap;
        int adjustX = 0;
        if ((align & 0x02) != 0) y -= font[0].h >> 1;
        if ((align & 0x01) != 0) adjustX = -(text.length() * font[0].w >> 1);
        if ((align & 0x08) != 0) adjustX = -(text.length() * font[0].w);
        if ((align & 0x20) != 0) y -= font[0].h;

        for (int i = 0; i < text.length(); ++i) {
            int digit;
            if (text.substring(i, i + 1).equals(":"))
                digit = 11;
            else if (text.substring(i, i + 1).equals("/"))
                digit = 10;
            else if (text.substring(i, i + 1).equals("-"))
                digit = 12;
            else if (text.substring(i, i + 1).equals(" "))
                digit = -1;
            else
                digit = Integer.parseInt(text.substring(i, i + 1));

            // An index past the end of the font array draws nothing but keeps the spacing.
            if (digit >= 0 && digit < font.length)
                font[digit].draw(g, x + adjustX, y, 0);
            adjustX += gap;
        }
    }

    /**
     * Any exception during a draw is swallowed, so a failing frame is left unfinished instead of
     * ending painting. With no current screen, the end scene is drawn instead.
     */
    public void paint(Graphics g) {
        try {
            Font2.begin(g);
            if (currentScreen != null)
                currentScreen.draw(g);
            else
                Screen.drawEndScene(g);
        } catch (Exception e) {
        }
    }

    // Maps key codes and game actions to bits of keyState.
    public void keyPressed(int code) {
        // Codes 48 to 57 are Canvas.KEY_NUM0 to KEY_NUM9, 42 is KEY_STAR and 35 is KEY_POUND. Keys
        // 2, 8, 4, 6 and 5 set the same bits as the UP, DOWN, LEFT, RIGHT and FIRE game actions
        // (2, 4, 8, 16, 32), so the keypad and a direction pad give the same result. Other codes
        // fall through to getGameAction.
        switch (code) {
        case 49:
            keyState |= 256;
            break;
        case 51:
            keyState |= 512;
            break;
        case 55:
            keyState |= 1024;
            break;
        case 57:
            keyState |= 2048;
            break;
        case 42:
            keyState |= 4096;
            break;
        case 35:
            keyState |= 8192;
            break;
        case 48:
            keyState |= 16384;
            break;
        case 50:
            keyState |= 2;
            break;
        case 52:
            keyState |= 8;
            break;
        case 54:
            keyState |= 16;
            break;
        case 53:
            keyState |= 32;
            break;
        case 56:
            keyState |= 4;
            break;
        case -4:
            keyState |= 128;
            break;
        case -1:
            keyState |= 64;
            break;
        default:
            switch (getGameAction(code)) {
            case 1: keyState |= 2; break;
            case 6: keyState |= 4; break;
            case 2: keyState |= 8; break;
            case 5: keyState |= 16; break;
            case 8: keyState |= 32; break;
            }
            break;
        }
        lastKeyState = keyState;
        idleFrames = 0;
    }

    /**
     * When the store is empty, the default tables alternate between two names with values from
     * 20000 down to 11000. The call recordScore(-1, ...) then inserts nothing, because -1 beats no
     * entry, but it does write all three tables to the store. Otherwise each mode's UTF label is
     * skipped and 10 name and long pairs are read.
     */
    public void loadScores() {
        scoreValues = new long[3][10];
        scoreNames = new String[3][10];
        try {
            RecordStore rs = RecordStore.openRecordStore("tjss2", true);
            if (rs.getNumRecords() == 0) {
                for (int m = 0; m < 3; ++m) {
                    for (int h = 0; h < 10; ++h) {
                        scoreNames[m][h] = (m * 10 + h) % 2 == 0 ? Messages.get(18) : Messages.get(17);
                        scoreValues[m][h] = (20 - h) * 1000;
                    }
                }
                rs.closeRecordStore();
                recordScore(-1, 1, "", true);
            } else {
                byte[] bytes = rs.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                for (int m = 0; m < 3; ++m) {
                    in.readUTF();
                    for (int h = 0; h < 10; ++h) {
                        scoreNames[m][h] = in.readUTF();
                        scoreValues[m][h] = in.readLong();
                    }
                }
                in.close();
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an 11-entry copy with the score placed before the first entry it strictly beats, so a
     * tie ranks below the existing entry. For example, with 20000 down to 11000, a score of 15500
     * goes in at index 5 and 5 is returned. When write is true, the first 10 entries replace the
     * mode's row, which drops the old last entry, and all three rows are saved. The method returns
     * -1 when the score beats no entry.
     */
    public int recordScore(int score, int mode, String name, boolean write) throws Exception {
        Vector nums = new Vector();
        Vector names = new Vector();
        int found = -1;
        for (int i = 0; i < scoreValues[mode].length; ++i) {
            nums.addElement(new Long(scoreValues[mode][i]));
            names.addElement(scoreNames[mode][i]);
            if (score > scoreValues[mode][i] && found == -1) {
                nums.insertElementAt(new Long(score), i);
                names.insertElementAt(name, i);
                found = i;
            }
        }
        if (write) {
            for (int j = 0; j < scoreValues[mode].length; ++j) {
                scoreValues[mode][j] = ((Long) nums.elementAt(j)).longValue();
                scoreNames[mode][j] = (String) names.elementAt(j);
            }
            RecordStore rs = RecordStore.openRecordStore("tjss2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // The layout per mode is a UTF label and then 10 pairs of UTF name and long, which is
            // the layout loadScores reads back.
            for (int m = 0; m < 3; ++m) {
                switch (m) {
                case 0: out.writeUTF("Easy"); break;
                case 1: out.writeUTF("Normal"); break;
                case 2: out.writeUTF("Hard"); break;
                }
                for (int h = 0; h < 10; ++h) {
                    out.writeUTF(scoreNames[m][h]);
                    out.writeLong(scoreValues[m][h]);
                }
            }
            byte[] bytes = baos.toByteArray();
            if (rs.getNumRecords() == 0)
                rs.addRecord(bytes, 0, bytes.length);
            else
                rs.setRecord(1, bytes, 0, bytes.length);
            rs.closeRecordStore();
        }
        return found;
    }

    /**
     * Clears the same bits that keyPressed set for each code. lastKeyState is left as it is and
     * expires in run instead.
     */
    public void keyReleased(int code) {
        switch (code) {
        case -4: releaseKey(128); break;
        case -1: releaseKey(64); break;
        case 49: releaseKey(256); break;
        case 51: releaseKey(512); break;
        case 55: releaseKey(1024); break;
        case 57: releaseKey(2048); break;
        case 42: releaseKey(4096); break;
        case 35: releaseKey(8192); break;
        case 48: releaseKey(16384); break;
        case 50: releaseKey(2); break;
        case 52: releaseKey(8); break;
        case 53: releaseKey(32); break;
        case 54: releaseKey(16); break;
        case 56: releaseKey(4); break;
        default:
            switch (getGameAction(code)) {
            case 1: releaseKey(2); break;
            case 6: releaseKey(4); break;
            case 2: releaseKey(8); break;
            case 5: releaseKey(16); break;
            case 8: releaseKey(32); break;
            }
            break;
        }
    }

    public void releaseKey(int mask) {
        keyState &= ~mask;
    }

    /**
     * The first repaint comes before any loading, while currentScreen is still null, so the end
     * scene is drawn. Property values are trimmed, and only the exact value "0" turns uploads off.
     * buildMenus has to follow that check and syncSettings, because the main menu depends on
     * uploadEnabled. Sound and fonts are loaded before the first Screen is created.
     */
    public void run() {
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(200L);
            String url = midlet.getAppProperty("ProvisionX-Highscore-Url");
            if (url != null) serverUrl = url.trim();
            String code = midlet.getAppProperty("ProvisionX-Highscore-gameCode");
            if (code != null) gameCode = code.trim();
            String portal = midlet.getAppProperty("ProvisionX-Highscore-portalCode");
            if (portal != null) portalCode = portal.trim();
            String flag = midlet.getAppProperty("ms-highscoreUpload");
            if (flag != null && flag.trim().equals("0"))
                uploadEnabled = false;
        } catch (Exception e) {
        }
        loadScores();
        playerName = storePlayerName(Messages.get(40), false);
        syncSettings(false);
        buildMenus();
        Sound.init();
        Font2.load();
        currentScreen = new Screen();
        // Main loop: one frame every 60 ms.
        while (true) {
            try {
                if (pendingCommand != null) {
                    Command command;
                    Displayable source;
                    // Taken and cleared together, so a command that arrives meanwhile waits for
                    // the next frame instead of being cleared unhandled.
                    synchronized (this) {
                        command = pendingCommand;
                        source = pendingCommandSource;
                        pendingCommand = null;
                        pendingCommandSource = null;
                    }
                    handleCommand(command, source);
                }
                long frameStart = System.currentTimeMillis();
                elapsedTime += 60L;
                // While the canvas is hidden, no key events clear the bits, so all keys are
                // treated as released.
                if (!isShown()) {
                    keyState = 0;
                    lastKeyState = 0;
                }
                try {
                    if (currentScreen != null)
                        currentScreen.update();
                } catch (Exception e) {
                }
                // A press resets idleFrames to 0, so two updates see lastKeyState before it is
                // cleared. The check is ==, so it clears only once per press.
                if (++idleFrames == 2)
                    lastKeyState = 0;

                // The sleep fills the rest of the 60 ms frame. For example, 20 ms of work gives a
                // 40 ms sleep, and work longer than 60 ms gives no sleep.
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < 60L) {
                    try {
                        Thread.sleep(60L - elapsed);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the named resource from the jar root byte by byte. A missing resource gives a null
     * stream from getResourceAsStream, and the resulting exception is caught, so the method
     * returns null.
     */
    public static byte[] readResource(String name) throws Exception {
        try {
            InputStream is = instance.getClass().getResourceAsStream("/" + name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) != -1)
                baos.write(b);
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
