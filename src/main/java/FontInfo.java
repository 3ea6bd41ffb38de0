import javax.microedition.lcdui.Font;

/**
 * The font every scene writes with, and the height of one line of it.
 */
public final class FontInfo {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
        Font.SIZE_MEDIUM);
    public static final int lineHeight = font.getHeight();
}
