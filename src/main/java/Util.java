import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, images, tap zones and text wrapping for the scenes.
 */
public final class Util {

    private static final Random random = new Random();

    /**
     * A random number from 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Loads the PNG resource /name.png, for example "image/key".
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("image " + name + ": " + e);
        }
    }

    /**
     * True when (px, py) lies in the w x h zone whose top-left corner is (x, y).
     */
    public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Wraps text into lines no wider than width; '~' breaks a line.
     */
    public static String[] splitText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;

        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '~') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
