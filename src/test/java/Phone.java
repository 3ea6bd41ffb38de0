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
     * Ticks run so far.
     */
    int ticks;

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
        for (int i = 0; i < 100 && !loopRunning(); i++) {
            Thread.sleep(10);
        }

        GameMidlet.midlet = null;

        for (int i = 0; i < 100 && loopRunning(); i++) {
            Thread.sleep(50);
        }

        GameMidlet.midlet = midlet;
    }

    private static boolean loopRunning() {
        java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();

        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();

            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("GameCanvas")
                        && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs ticks as the canvas loop does: input and update, then a paint.
     */
    void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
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
        return flag("transitionActive");
    }

    boolean flag(String name) {
        return ((Boolean) field(name)).booleanValue();
    }

    int number(String name) {
        return ((Integer) field(name)).intValue();
    }

    void set(String name, Object value) {
        try {
            java.lang.reflect.Field field = GameScreen.class.getDeclaredField(name);

            field.setAccessible(true);
            field.set(screen, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Through the logos and the sound question (sound off) into the main menu.
     */
    void toMainMenu() {
        tick(40);
        key(-7);
        settle();
    }

    /**
     * From the main menu through stage mode to level select.
     */
    void toLevelSelect() {
        key(-5);
        key(-5);
        settle();
    }

    /**
     * Confirms the selected stage, through the tutorial the first time and the loading screen,
     * up to the board.
     */
    void startStage() {
        key(-5);
        settle();

        if (GameCanvas.currentScene == 15) {
            key(-7);
            settle();
        }

        tick(31);
        settle();
    }

    /**
     * From the logos to the first stage's board.
     */
    void toBoard() {
        toMainMenu();
        toLevelSelect();
        startStage();
    }

    /**
     * From the logos to the first stage's board, and after a few seconds of play the left soft
     * tap that opens the pause menu.
     */
    void toPauseMenu() {
        toBoard();
        closeMessage();
        tick(40);
        tap(20, 310);
        settle();
    }

    /**
     * Pages through the board's message with 5.
     */
    void closeMessage() {
        for (int i = 0; i < 50 && flag("messageShowing"); i++) {
            key(53);
        }
    }

    /**
     * The 14 fruit slots: top row, mid row, bottom row.
     */
    Fruit[] fruits() {
        Fruit[] top = (Fruit[]) field("fruitRowTop");
        Fruit[] mid = (Fruit[]) field("fruitRowMid");
        Fruit[] bottom = (Fruit[]) field("fruitRowBottom");
        Fruit[] all = new Fruit[14];

        System.arraycopy(top, 0, all, 0, 5);
        System.arraycopy(mid, 0, all, 5, 6);
        System.arraycopy(bottom, 0, all, 11, 3);
        return all;
    }

    static boolean inCell(Fruit fruit, int cell) {
        int x = cell % 3 * 80;
        int y = 25 + cell / 3 * 88;

        return fruit.sprite.getX() >= x && fruit.sprite.getX() <= x + 80
            && fruit.sprite.getY() >= y && fruit.sprite.getY() <= y + 88;
    }

    /**
     * Cuts every cell that holds a live fruit and no bomb, with its key, until a panel or prompt
     * shows.
     */
    void cutFruit() {
        for (int cell = 0; cell < 9 && !flag("levelWon") && !flag("levelLost")
                && !flag("showBuyPrompt"); cell++) {
            boolean live = false;
            boolean bomb = false;
            Fruit[] fruits = fruits();

            for (int i = 0; i < fruits.length; i++) {
                if (inCell(fruits[i], cell)) {
                    live |= fruits[i].sprite.getAction() >= 10 && fruits[i].sprite.getAction() < 20;
                    bomb |= fruits[i].sprite.getAction() == 20;
                }
            }

            if (live && !bomb) {
                key(49 + cell);
            }
        }
    }

    /**
     * The buy prompt opens the pause menu; its second item resumes the board.
     */
    void resumeFromBuyPrompt() {
        key(53);
        key(-2);
        key(-5);
    }

    /**
     * Plays, cutting every fruit and no bomb, until the stage is won or lost.
     */
    void playStage() {
        for (int i = 0; i < 20000 && !flag("levelWon") && !flag("levelLost"); i++) {
            if (flag("showBuyPrompt")) {
                resumeFromBuyPrompt();
            }

            cutFruit();
            tick(1);
        }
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
