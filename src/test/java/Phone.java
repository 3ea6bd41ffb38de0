import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import _Project.GameMidlet;

/**
 * Starts the game's MIDlet on MicroEmulator's 240x320 device with no display, as the phone does.
 * The record store lives in memory for the whole test run, so a second start finds the records
 * of the first. Once started, the canvas loop is stopped and the test ticks the game itself.
 */
class Phone {

    static final String URL_OPENED = "url";
    private static Common emulator;
    static String openedUrl;

    GameMidlet midlet;
    GameCanvas canvas;
    GameScreen screen;
    Image image;

    /**
     * A fresh phone: the record store is emptied.
     */
    static Phone fresh() throws Exception {
        emulator = null;
        return start();
    }

    /**
     * The game started again on the same phone, with its records.
     */
    static Phone start() throws Exception {
        Phone phone = new Phone();

        phone.launch();
        phone.stopLoop();
        return phone;
    }

    private static void emulator() {
        if (emulator != null) {
            return;
        }

        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                openedUrl = url;
                return false;
            }
        };
        emulator = new Common(context);
        emulator.initParams(new java.util.ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--device",
            "org/microemu/device/large/device.xml"})), new DeviceEntry("Default device",
            null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /**
     * Starts the MIDlet and waits until its canvas is shown.
     */
    void launch() throws Exception {
        emulator();
        openedUrl = null;
        midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitForDisplay();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        screen = canvas.screen;
        image = Image.createImage(240, 320);
    }

    void waitForDisplay() throws InterruptedException {
        final Object done = new Object();

        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }

    /**
     * Lets the canvas loop end, so that only the test ticks the game.
     */
    private void stopLoop() throws InterruptedException {
        GameMidlet.midlet = null;
        Thread.sleep(300);
        GameMidlet.midlet = midlet;
    }

    /**
     * Runs ticks as the canvas loop does: input and update, then a paint.
     */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            canvas.tick();
            canvas.paint(image.getGraphics());
        }
    }

    /**
     * Presses a key and runs the tick that handles it.
     */
    void key(int keyCode) {
        canvas.keyPressed(keyCode);
        tick(1);
    }

    void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        tick(1);
    }

    /**
     * Runs ticks until the current wipe has ended.
     */
    void settle() {
        for (int i = 0; i < 100 && transitionActive(); i++) {
            tick(1);
        }
    }

    boolean transitionActive() {
        return ((Boolean) field("transitionActive")).booleanValue();
    }

    Object field(String name) {
        try {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);

            field.setAccessible(true);
            return field.get(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The colour of a pixel of the last painted frame.
     */
    int pixel(int x, int y) {
        int[] argb = new int[1];

        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    void quit() throws Exception {
        if (GameMidlet.midlet != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }
}
