/*
 * Intro scene: brand images brand0.png, brand1.png and onward are shown centred on white, then a
 * centred splash with a blinking any-key prompt; a key on the splash opens the main menu. Built
 * with two ints, it is instead an end scene that paints a message on a solid colour and, on its
 * next update, creates MazeGameCanvas and makes it the current screen. Each update repaints and
 * waits for it through serviceRepaints.
 */
import javax.microedition.lcdui.Graphics;

public class Screen extends GameBase {

    public static Screen instance;
    private long startTime;
    public Font2 splashImage;
    public Font2 brandImage;
    public Font2 anyKeyImage;
    // 0 = brand images, 1 = splash screen
    public int phase;
    public int timer;
    public int brandIndex;
    /**
     * Deadline in ms from startTime for the current brand image, raised by 1500 for each further
     * image found.
     */
    public int delay = 1500;
    public boolean isEnd;

    public Screen() {
        Sound.play(0, false);
        instance = this;
        screenType = 1;
        try {
            brandImage = nextBrandImage();
            anyKeyImage = new Font2("anykey.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startTime = HighscoreCanvas.elapsedTime;
        phase = 0;
        GameBase.canvas.repaint();
        GameBase.canvas.serviceRepaints();
    }

    /**
     * Any load failure gives null, which ends the brand phase; brandIndex advances either way.
     */
    public Font2 nextBrandImage() {
        Font2 i = null;
        try {
            i = new Font2("brand" + brandIndex + ".png");
        } catch (Exception e) {
        }
        brandIndex++;
        return i;
    }

    public void update() {
        // End scene: the first update swaps in a new MazeGameCanvas; if that throws, the update
        // carries on as an intro screen.
        if (isEnd) {
            try {
                Thread.sleep(10);
                MazeGameCanvas mazeGame = new MazeGameCanvas();
                Thread.sleep(10);
                HighscoreCanvas.currentScreen = mazeGame;
                return;
            } catch (Exception e) {
            }
        }
        // startApp sets this flag; it is cleared here and sound 0 starts again.
        if (Messages.restartRequested) {
            Messages.restartRequested = false;
            Sound.play(0, false);
        }
        timer++;
        // A key opens the main menu only in the splash phase; the key state is cleared first so
        // the press is not seen twice.
        if (GameBase.canvas.keyState != 0 && phase == 1) {
            GameBase.canvas.keyState = 0;
            GameBase.canvas.display.setCurrent(GameBase.canvas.mainMenu);
        }
        // Example: brand0 shows from 0 ms; at 1500 ms brand1 loads and the deadline becomes 3000;
        // at 3000 ms brand2 is missing, brandImage becomes null, and the check below moves on to
        // the splash.
        if (HighscoreCanvas.elapsedTime - startTime >= delay
                && phase == 0) {
            brandImage = null;
            brandImage = nextBrandImage();
            if (brandImage != null) {
                delay = delay + 1500;
            }
        }
        // A key press reaches this branch in either phase, skipping any remaining brand images and
        // loading splash.png again.
        if ((HighscoreCanvas.elapsedTime - startTime >= delay
                && brandImage == null && phase == 0)
                || HighscoreCanvas.instance.lastKeyState != 0) {
            HighscoreCanvas.instance.lastKeyState = 0;
            HighscoreCanvas.instance.keyState = 0;
            try {
                splashImage = new Font2("splash.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
            phase = 1;
        }
        GameBase.canvas.repaint();
        GameBase.canvas.serviceRepaints();
    }

    public void draw(Graphics g) {
        if (isEnd) {
            drawEndScene(g);
            return;
        }
        if (phase == 1 && splashImage != null) {
            splashImage.draw(g, (HighscoreCanvas.screenWidth >> 1)
                    - (splashImage.w >> 1), (HighscoreCanvas.screenHeight >> 1)
                    - (splashImage.h >> 1), 0);
            // Blinking "any key" prompt
            if ((timer % 3) != 0) {
                // The prompt is hidden on every third update; screens 100 px tall or less put it 2
                // px from the top, taller ones 2 px above the bottom.
                if (HighscoreCanvas.screenHeight <= 100) {
                    anyKeyImage.draw(g, (HighscoreCanvas.screenWidth >> 1)
                            - (anyKeyImage.w >> 1), 2, 0);
                } else {
                    anyKeyImage.draw(g, (HighscoreCanvas.screenWidth >> 1)
                            - (anyKeyImage.w >> 1), HighscoreCanvas.screenHeight
                            - anyKeyImage.h - 2, 0);
                }
            }
        } else if (phase == 0 && brandImage != null) {

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, HighscoreCanvas.screenWidth, HighscoreCanvas.screenHeight);

            brandImage.draw(g, (HighscoreCanvas.screenWidth >> 1)
                    - (brandImage.w >> 1), (HighscoreCanvas.screenHeight >> 1)
                    - (brandImage.h >> 1), 0);
            // Cleared after painting, so each brand image is drawn once and later repaints in this
            // phase skip it.
            brandImage = null;
        }
    }

    /**
     * Fills the screen with a solid colour and centres text 16 from Messages, 5 px above the
     * middle.
     */
    public static void drawEndScene(Graphics g) {
        g.setColor(0x960014);
        g.fillRect(0, 0, HighscoreCanvas.screenWidth, HighscoreCanvas.screenHeight);
        g.setColor(0xffffff);
        g.drawString(Messages.get(16), HighscoreCanvas.screenWidth >> 1,
                (HighscoreCanvas.screenHeight >> 1) - 5,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * End-scene constructor: isEnd sends update and draw down the end-scene paths, and the brand
     * and splash fields stay unset.
     */
    public Screen(int v1, int v2) {
        isEnd = true;
        Sound.play(0);
        GameBase.canvas.repaint();
        GameBase.canvas.serviceRepaints();
    }
}
