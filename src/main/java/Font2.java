import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image or one frame of a sheet, with its size and the anchor it is drawn with.
 */
public class Font2 {
    /**
     * Font of the texts drawn on the canvas; picked by load, set at the start of every paint.
     */
    public static Font textFont;

    public Image image;
    public short w;
    public short h;
    public int anchor = Graphics.TOP | Graphics.LEFT;

    /**
     * Loads the resource /name; throws when it is missing.
     */
    public Font2(String name) throws Exception {
        this(name, 0);
    }

    /**
     * Loads /name; each colour channel whose bit is set in greyChannels (1 blue, 2 green, 4 red)
     * takes the pixel's grey level, so 7 gives the grey variant of the image.
     */
    public Font2(String name, int greyChannels) throws Exception {
        byte[] data = HighscoreCanvas.readResource(name);
        Image img = Image.createImage(data, 0, data.length);
        if (greyChannels != 0) {
            int[] rgb = new int[img.getWidth() * img.getHeight()];
            img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
            for (int i = 0; i < rgb.length; i++) {
                int p = rgb[i];
                int grey = (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3;
                for (int c = 0; c < 3; c++) {
                    if ((greyChannels & (1 << c)) != 0)
                        p = (p & ~(0xFF << (c * 8))) | (grey << (c * 8));
                }
                rgb[i] = p;
            }
            img = Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
        }
        setImage(img);
    }

    /**
     * Cuts the frame at x,y of size w,h out of a sheet.
     */
    public Font2(Font2 sheet, int x, int y, int w, int h) {
        setImage(Image.createImage(sheet.image, x, y, w, h, Sprite.TRANS_NONE));
    }

    private void setImage(Image img) {
        image = img;
        w = (short) img.getWidth();
        h = (short) img.getHeight();
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * Distance from 0, so a position and its mirror across 0 test alike against the tile size.
     */
    public static int remainder(int v) {
        return Math.abs(v);
    }

    /**
     * Start of every paint: the texts are drawn in the font that load picked.
     */
    public static void begin(Graphics g) {
        g.setFont(textFont);
    }

    /**
     * Called once before the first screen.
     */
    public static void load() {
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * The high byte of argb is ignored, as the platform's colours have no alpha.
     */
    public static void setTextColor(Graphics g, int argb) {
        g.setColor(argb & 0xFFFFFF);
    }
}
