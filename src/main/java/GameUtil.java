/*
 * Static helpers shared by the screens: three preset system fonts, a time-seeded random generator,
 * image loading that returns null when a file is missing, and slicing of a horizontal strip image
 * into equal sprite frames.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Various methods for graphics and other stuff*/
public class GameUtil {

    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font. SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font. SIZE_MEDIUM);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font. SIZE_LARGE);
    public static final Random random = new Random(System.currentTimeMillis());

    /*  load image */
    public static Image loadImage(String filename) {
        Image img = null;
        try {
            img = Image.createImage(filename);
        } catch (IOException ex) {
            System.out.println(filename + " not found!");
        }
        return img;
    }

    /*
    Load frames for a sprite.
    */
    public static Image[] loadFrames(String filename, int w, int h, int frames) {

        // If the file cannot be read, the exception is caught and the array is returned with every
        // slot still null.
        Image[] res = new Image[frames];

        try {
            Image img = Image.createImage(filename);

            for (int i = 0; i < frames; i++) {
                res[i] = DirectUtils.createImage(w, h, 0x00000000);
                // Drawing the strip shifted left by i*w puts frame i at the origin; with w=16,
                // frame 2 shows source columns 32 to 47.
                res[i].getGraphics().drawImage(img, -i * w, 0, Graphics.LEFT | Graphics.TOP);
            }
        } catch (IOException ex) {
        }

        return res;
    }
}
