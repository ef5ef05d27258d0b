/*
 * Base sprite with pixel x and y, fixed-point xFixed and yFixed carrying FIXED_POINT_SHIFT
 * fraction bits, a velocity, a frame array and a collision box. Each new sprite queues itself into
 * the given scene, which becomes the static currentScene; remove later queues it out of
 * currentScene. The base draw paints the current frame at x plus both offsets.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MouseHole {
    public static int FIXED_POINT_SHIFT = 10;
    /**
     * 512, which is half a pixel in fixed point.
     */
    public static int FIXED_POINT_HALF = (1 << MouseHole.FIXED_POINT_SHIFT) / 2;

    public static GameBase currentScene;
    public static HighscoreCanvas gameCore;

    public final static Random rand = new Random(System.currentTimeMillis());

    public int x;
    public int y;
    // Position on screen
    public int xc;
    public int xFixed;
    public int yFixed;
    public int velX;
    public int velY;
    public boolean active = true;

    public int layer;
    public int width;
    public int height;
    // Minimum time between animation frames
    public int frameDelay = 0;

    public Font2 frames[];
    public int frameIndex;
    public int frameCount;
    // Index of the animation sequence in use
    public int sequence;
    // Step within the current animation sequence
    public int animStep = 0;
    public int updateCount;

    public int hitMargin = 0;
    public int offsetX;
    public int offsetY;

    public long lastUpdateTime;

    public MouseHole(GameBase scene, Font2 anim[], int layer) {
        frames = anim;
        this.layer = layer;
        frameIndex = 0;

        currentScene = scene;
        scene.queueAdd(this);
        // The first animation step waits 60 ms past construction.
        lastUpdateTime = HighscoreCanvas.elapsedTime + 60;

        // Without frames, width, height and frameCount stay 0.
        if (anim == null || anim[0] == null) {
            return;
        }
        frameCount = anim.length;
        width = anim[0].w;
        height = anim[0].h;
    }

    public int getInput() {
        return 0;
    }

    public void remove() {
        currentScene.queueRemove(this);
    }

    public void update(int keys) {
    }

    public void draw(Graphics g, int offsetX, int offsetY) {
        frames[frameIndex].draw(g, x + this.offsetX + offsetX, y + this.offsetY + offsetY, frames[frameIndex].anchor);
    }

    /**
     * The two boxes, each shrunk by its hitMargin on every side, must overlap strictly: a box at x
     * 0 with width 8 and one at x 8 only touch, so they do not collide.
     */
    public boolean collidesWith(MouseHole sprite) {
        int ty1 = y + offsetY + hitMargin;
        int ty2 = y + height + offsetY - hitMargin;
        int tx1 = x + offsetX + hitMargin;
        int tx2 = x + width + offsetX - hitMargin;
        int mx1 = sprite.x + sprite.offsetX + sprite.hitMargin;
        int mx2 = sprite.x + sprite.width + sprite.offsetX - sprite.hitMargin;
        int my1 = sprite.y + sprite.offsetY + sprite.hitMargin;
        int my2 = sprite.y + sprite.height + sprite.offsetY - sprite.hitMargin;

        if (tx1 < mx2 && tx2 > mx1 && ty1 < my2 && ty2 > my1) {
            return true;
        }

        return false;
    }
}
