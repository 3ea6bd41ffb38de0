import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing for the scenes. Anchors are Graphics anchors; transforms are Sprite TRANS_* values.
 */
public final class Draw {

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void drawImageTransformed(Graphics g, Image image, int x, int y,
            byte transform, int anchor) {
        drawRegionTransformed(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(),
            transform, anchor);
    }

    /**
     * Draws the w x h region of image whose top-left corner is (sx, sy).
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w,
            int h, int anchor) {
        drawRegionTransformed(g, image, x, y, sx, sy, w, h, (byte) 0, anchor);
    }

    public static void drawRegionTransformed(Graphics g, Image image, int x, int y, int sx,
            int sy, int w, int h, byte transform, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    /**
     * Blends color over the area. The opacity is the low byte of alpha, or with alpha 0 the top
     * byte of color.
     */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int color,
            int alpha) {
        int[] argb = new int[w * h];
        int pixel = color | alpha << 24;

        for (int i = 0; i < argb.length; i++) {
            argb[i] = pixel;
        }

        g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, 20);
    }

    public static void drawString(Graphics g, String s, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Writes s in color over a one-pixel outline.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int color,
            int outline, int anchor) {
        drawString(g, s, x - 1, y, outline, anchor);
        drawString(g, s, x + 1, y, outline, anchor);
        drawString(g, s, x, y - 1, outline, anchor);
        drawString(g, s, x, y + 1, outline, anchor);
        drawString(g, s, x, y, color, anchor);
    }

    /**
     * Writes an outlined s inside a box filled with fill and framed with frame.
     */
    public static void drawFramedString(Graphics g, String s, int x, int y, int fill,
            int frame, int color, int outline, int anchor) {
        int w = g.getFont().stringWidth(s) + 8;
        int h = g.getFont().getHeight() + 8;
        int left = left(x, w, anchor);
        int top = top(y, h, anchor);

        fillRect(g, left, top, w, h, fill);
        drawRect(g, left, top, w - 1, h - 1, frame);
        drawOutlinedString(g, s, left + 4, top + 4, color, outline, 20);
    }

    /**
     * Draws number with the w x h digit cells of strip, digit d at x d * w and gap pixels apart;
     * with sign, cell 10 comes first.
     */
    public static void drawNumber(Graphics g, Image strip, int number, int x, int y, int w,
            int h, int gap, boolean sign, int anchor) {
        // The character after '9' stands for cell 10.
        String digits = (sign ? ":" : "") + number;
        int left = left(x, digits.length() * (w + gap) - gap, anchor);
        int top = top(y, h, anchor);

        for (int i = 0; i < digits.length(); i++) {
            drawRegion(g, strip, left + i * (w + gap), top, (digits.charAt(i) - '0') * w, 0, w, h,
                20);
        }
    }

    private static int left(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }

        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    private static int top(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }

        return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
    }
}
