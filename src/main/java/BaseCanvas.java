/*
 * Canvas that turns on full-screen mode when created and whose paint draws nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
    
    public BaseCanvas() {
        setFullScreenMode(true);
    }
    
    public void paint(Graphics g) {
    }

}
