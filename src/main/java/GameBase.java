/*
 * Scene base whose sprite lists change only through queues: queueAdd and queueRemove collect
 * sprites, and applyPendingChanges applies them to this scene and to HighscoreCanvas's shared
 * list. A sprite made or removed during an update takes effect only at that call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameBase {
    static public HighscoreCanvas canvas;
    public Vector sprites = new Vector();
    public Vector addQueue = new Vector();
    public Vector removeQueue = new Vector();
    public int screenType = 0;

    public void update() {
    }

    public void draw(Graphics g) {
    }

    /**
     * Removals run before additions, so a sprite queued for both in one round ends up present.
     */
    public void applyPendingChanges() {

        for (int i = 0; i < removeQueue.size(); i++) {
            MouseHole sprite = (MouseHole) removeQueue.elementAt(i);
            sprites.removeElement(sprite);
            HighscoreCanvas.sprites.removeElement(sprite);
        }

        removeQueue.removeAllElements();
        for (int i = 0; i < addQueue.size(); i++) {
            MouseHole sprite = (MouseHole) addQueue.elementAt(i);
            sprites.addElement(sprite);
            canvas.insertSprite(sprite);
        }

        addQueue.removeAllElements();
    }

    public void queueAdd(MouseHole sprite) {
        addQueue.addElement(sprite);
    }

    public void queueRemove(MouseHole sprite) {
        removeQueue.addElement(sprite);
    }

    public void reset() {
        sprites = null;
        sprites = new Vector();
        HighscoreCanvas.sprites = null;
        HighscoreCanvas.sprites = new Vector();
    }
}
