package _Project;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It reads the game data and shows the full-screen GameCanvas. This
 * package can't name the default package, so the canvas is created by its class name.
 */
public class GameMidlet extends MIDlet {

    /**
     * The running MIDlet, or null once it is destroyed; the canvas loop runs while it is set.
     */
    public static GameMidlet midlet;
    public static GameData data;
    private Canvas canvas;

    protected void startApp() {
        if (canvas == null) {
            midlet = this;
            data = new GameData();

            try {
                canvas = (Canvas) Class.forName("GameCanvas").newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        midlet = null;
    }

    /**
     * Ends the game: the canvas loop stops and the phone closes the MIDlet.
     */
    public static void quit() {
        GameMidlet running = midlet;

        running.destroyApp(true);
        running.notifyDestroyed();
    }
}
