import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import _Project.GameMidlet;

/**
 * The full-screen canvas. Every 100 ms its thread runs GameScreen.handleInput and update, then
 * repaints; keys and taps are handed to GameScreen as they come. It holds what the scenes share:
 * the scene numbers, the cursor, sounds, records, text pages and purchases.
 */
public class GameCanvas extends Canvas implements Runnable {

    public static byte currentScene, previousScene, nextScene;
    public static boolean started;

    /**
     * Sound id 1..7 lives at players[id - 1].
     */
    public Player[] players;
    /**
     * The text box inside the 140x160 panel of scene 11; text pages are wrapped to its width.
     */
    public int clipX = 55, clipY = 86, clipWidth = 130, clipHeight = 150, textX = 56, textY = 87;
    /**
     * Pages of the loaded text set, each split into lines.
     */
    public String[][] textPages;
    public int pageIndex, pageCount;
    public int frame, menuSize;
    public byte selection, savedSelection;
    public boolean soundOn, purchased;
    public String soundLabel = "\u97f3\u6548";
    public int purchaseType;
    public int[] itemCounts = new int[3];
    public int[] highScores = new int[5];
    GameScreen screen = new GameScreen();
    private final GameMidlet midlet = GameMidlet.midlet;

    public GameCanvas() {
        currentScene = 0;
        previousScene = 0;
        nextScene = -1;
        started = false;

        // Records 1 progress, 2 high scores and 3 item counts.
        for (byte id = 1; id <= 3; id++) {
            loadRecord(id);
        }

        screen.attach(this);
        new Thread(this).start();
    }

    /**
     * Ticks until this canvas's MIDlet is destroyed.
     */
    public void run() {
        while (GameMidlet.midlet == midlet) {
            long start = System.currentTimeMillis();

            tick();
            repaint();
            serviceRepaints();

            long rest = 100 - (System.currentTimeMillis() - start);

            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * One tick: the pending input, then the scene's update. It never runs during a paint.
     */
    synchronized void tick() {
        screen.handleInput();
        screen.update();
    }

    protected synchronized void paint(Graphics g) {
        screen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        screen.setKeyCode(keyCode);
        screen.setActionCode(getGameAction(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        screen.setPointer(x, y);
    }

    protected void showNotify() {
        setFullScreenMode(true);
    }

    /**
     * Hidden by the phone, as by a call: the game stands still until the player resumes it.
     */
    protected void hideNotify() {
        screen.pausedForKeys = true;
    }

    /**
     * Starts a scene with frame and cursor at 0.
     */
    public void setScene(byte scene) {
        previousScene = currentScene;
        currentScene = scene;
        frame = 0;
        selection = 0;
        menuSize = scene == 2 ? 7 : 6;
    }

    public static void openUrl(String url) {
        try {
            GameMidlet.midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Sound id plays /sound/id.mid. A phone that can't play it stays silent.
     */
    public void loadSound(byte id) {
        try {
            players[id - 1] = Manager.createPlayer(getClass().getResourceAsStream(
                "/sound/" + id + ".mid"), "audio/midi");
            players[id - 1].realize();
        } catch (Exception e) {
            players[id - 1] = null;
        }
    }

    public void releaseSound(byte id) {
        if (players[id - 1] != null) {
            players[id - 1].close();
            players[id - 1] = null;
        }
    }

    public void playSound(byte id) {
        if (soundOn && players[id - 1] != null) {
            try {
                players[id - 1].stop();
                players[id - 1].setMediaTime(0);
                players[id - 1].start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The flag arrays of record 1, in the order they are stored.
     */
    private boolean[][] progress() {
        return new boolean[][] {
            screen.levelUnlocked[0], screen.levelUnlocked[1], screen.levelUnlocked[2],
            screen.levelUnlocked[3], screen.levelsCleared, screen.modeUnlocked
        };
    }

    /**
     * Reads record id from the phone's record store, if it was ever saved: 1 progress, 2 high
     * scores, 3 item counts.
     */
    public void loadRecord(byte id) {
        try {
            RecordStore store = RecordStore.openRecordStore("record" + id, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

            store.closeRecordStore();

            if (id == 1) {
                boolean[][] flags = progress();

                for (int i = 0; i < flags.length; i++) {
                    for (int j = 0; j < flags[i].length; j++) {
                        flags[i][j] = in.readBoolean();
                    }
                }

                screen.tutorialShown = in.readBoolean();
                purchased = in.readBoolean();
            } else {
                int[] values = id == 2 ? highScores : itemCounts;

                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
            }
        } catch (Exception e) {
            // Never saved: the defaults stand.
        }
    }

    public void saveRecord(byte id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            if (id == 1) {
                boolean[][] flags = progress();

                for (int i = 0; i < flags.length; i++) {
                    for (int j = 0; j < flags[i].length; j++) {
                        out.writeBoolean(flags[i][j]);
                    }
                }

                out.writeBoolean(screen.tutorialShown);
                out.writeBoolean(purchased);
            } else {
                int[] values = id == 2 ? highScores : itemCounts;

                for (int i = 0; i < values.length; i++) {
                    out.writeInt(values[i]);
                }
            }

            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("record" + id, true);

            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Enters score into the high-score table, highest first, and saves it.
     */
    public void submitScore(int score) {
        for (int i = 0; i < highScores.length; i++) {
            if (score > highScores[i]) {
                int lower = highScores[i];

                highScores[i] = score;
                score = lower;
            }
        }

        saveRecord((byte) 2);
    }

    /**
     * Loads text set id (1 help, 2 text pages, 3 purchase): each line of the UTF-8 resource
     * /text/id.txt is a page, wrapped to the text box.
     */
    public void loadText(byte id) {
        Vector pages = new Vector();

        try {
            InputStream in = getClass().getResourceAsStream("/text/" + id + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            for (int c = in.read(); c != -1; c = in.read()) {
                bytes.write(c);
            }

            in.close();

            String text = new String(bytes.toByteArray(), "UTF-8");

            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);

                if (end == -1) {
                    end = text.length();
                }

                pages.addElement(Util.splitText(text.substring(start, end).trim(), FontInfo.font,
                    clipWidth - 2));
            }
        } catch (Exception e) {
            throw new RuntimeException("text " + id + ": " + e);
        }

        textPages = new String[pages.size()][];
        pages.copyInto(textPages);
        pageCount = textPages.length;
        pageIndex = 0;
        screen.listOffset = 0;
    }

    public void releaseText() {
        textPages = null;
    }
}
