/*
 * Runs the game through Phone one tick at a time and checks the scene numbers, the cursor and
 * GameScreen fields read by reflection. Each test builds its phone through one of the helpers
 * below, which first empty the record store, and quit destroys the MIDlet after each test. Scenes
 * 8, 9, 10, 11, 13 and 20 are left again by a key or tap that returns to the menu they came from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The pause menu, settings, help, text pages, high scores and the timed modes.
 */
public class MenuTest {

    /**
     * Set by the helpers; quit reads it after each test, so every test must create one first.
     */
    private Phone phone;

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    /**
     * Opens main menu item.
     */
    private void openMenuItem(int item) throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();

        for (int i = 0; i < item; i++) {
            // Each press moves the main-menu cursor one item: item 2 opens scene 9 and comes back
            // with the cursor on 2.
            phone.key(-4);
        }

        phone.key(-5);
    }

    private void toPauseMenu() throws Exception {
        phone = Phone.fresh();
        phone.toPauseMenu();
        assertEquals(8, GameCanvas.currentScene);
    }

    /**
     * Main menu mode 1 (practice) or 2 (challenge), opened by code among the tests.
     */
    private void toTimedMode(int mode) throws Exception {
        phone = Phone.fresh();
        // The fresh record store leaves every mode locked, so the flag is set directly before the
        // menu is reached.
        phone.screen.modeUnlocked[mode - 1] = true;
        phone.toMainMenu();
        phone.key(-5);

        // No presses would give stage mode, as in Phone.toLevelSelect; one or two select mode 1 or
        // 2.
        for (int i = 0; i < mode; i++) {
            phone.key(-2);
        }

        phone.key(-5);
        phone.settle();
        // The same wipe, loading ticks and wipe as Phone.startStage, ending on the board, scene 3.
        phone.tick(31);
        phone.settle();
        assertEquals(3, GameCanvas.currentScene);
    }

    @Test
    public void pauseMenuHoldsTheBoardAndResumesIt() throws Exception {
        toPauseMenu();
        Fruit[] fruits = phone.fruits();
        int y = fruits[0].sprite.getY();

        assertTrue(fruits[0].sprite.isPaused());
        phone.tick(20);
        // While paused the fruit must not move at all over 20 ticks.
        assertEquals(y, fruits[0].sprite.getY());
        phone.key(-1);
        // From item 0 the cursor wraps to the last of the six pause items.
        assertEquals(5, phone.canvas.selection);
        phone.key(56);
        phone.key(-2);
        assertEquals(1, phone.canvas.selection);
        phone.tap(100, 200);
        assertEquals(3, phone.canvas.selection);
        phone.tap(100, 140);
        phone.key(53);
        // The tap at y 140 picks item 1, the item Phone.resumeFromBuyPrompt also uses to resume,
        // and 53 confirms it.
        assertEquals(3, GameCanvas.currentScene);
        phone.tick(1);
        assertFalse(fruits[0].sprite.isPaused());
        // The board keeps its Fruit objects; resuming does not rebuild them.
        assertTrue(phone.fruits()[0] == fruits[0]);
    }

    @Test
    public void pauseMenuOpensSettingsHelpAndShopAndComesBack() throws Exception {
        toPauseMenu();
        // Settings and help put the cursor back on their item; the shop doesn't.
        int[] items = {3, 4, 2};
        byte[] scenes = {9, 10, 20};
        int[] cursors = {3, 4, 0};

        for (int i = 0; i < items.length; i++) {
            // Reaching item 2 after help means wrapping 4, 5, 0, 1, 2.
            while (phone.canvas.selection != items[i]) {
                phone.key(-2);
            }

            phone.key(-5);
            assertEquals(scenes[i], GameCanvas.currentScene);
            phone.tick(2);
            phone.key(-7);
            assertEquals(8, GameCanvas.currentScene);
            assertEquals(cursors[i], phone.canvas.selection);
        }
    }

    @Test
    public void lastPauseItemAsksBeforeGoingBackToTheMainMenu() throws Exception {
        toPauseMenu();
        // Wraps to item 5, which asks first instead of leaving at once.
        phone.key(-1);
        phone.key(-5);
        assertTrue(phone.flag("confirmingMainMenu"));
        phone.tap(170, 220);
        assertFalse(phone.flag("confirmingMainMenu"));
        assertEquals(8, GameCanvas.currentScene);
        phone.key(-5);
        phone.tap(70, 220);
        phone.settle();
        assertEquals(2, GameCanvas.currentScene);
        // Back on the main menu, the board's fruit rows have been released.
        assertTrue(phone.field("fruitRowBottom") == null);
    }

    @Test
    public void settingsToggleSoundAndGoBackToTheirMenuItem() throws Exception {
        openMenuItem(2);
        assertEquals(9, GameCanvas.currentScene);
        // Phone.toMainMenu answered the sound question with sound off, so this press turns it on.
        phone.key(-5);
        assertTrue(phone.canvas.soundOn);
        phone.tap(10, 300);
        assertFalse(phone.canvas.soundOn);
        phone.tap(220, 300);
        assertEquals(2, GameCanvas.currentScene);
        assertEquals(2, phone.canvas.selection);
    }

    @Test
    public void helpTurnsItsTwoPages() throws Exception {
        openMenuItem(4);
        assertEquals(10, GameCanvas.currentScene);
        phone.key(-4);
        phone.tap(220, 150);
        // A -4 press and a tap on the right half leave page 1; a tap on the left half and -3 bring
        // it back to 0.
        assertEquals(1, phone.number("teachPage"));
        phone.tap(20, 150);
        phone.key(-3);
        assertEquals(0, phone.number("teachPage"));
        phone.key(-7);
        assertEquals(2, GameCanvas.currentScene);
        assertEquals(4, phone.canvas.selection);
    }

    @Test
    public void textPagesTurnAndScroll() throws Exception {
        openMenuItem(5);
        assertEquals(11, GameCanvas.currentScene);
        assertEquals(3, phone.canvas.pageCount);
        // Each scroll moves one box height less a line. For example, a 20-pixel line gives a step
        // of 130, and 10 lines (200 pixels) overflow the 150-pixel box by 50, rounded up to one
        // step, so the end offset is 130.
        int step = phone.canvas.clipHeight - FontInfo.lineHeight;
        int lines = phone.canvas.textPages[0].length;

        // The first page must be taller than the box, or there is nothing to scroll.
        assertTrue(lines * FontInfo.lineHeight > phone.canvas.clipHeight);
        phone.key(-2);
        assertEquals(step, phone.screen.listOffset);
        phone.tap(150, 280);
        assertEquals(step * ((lines * FontInfo.lineHeight - phone.canvas.clipHeight + step - 1) / step),
            phone.screen.listOffset);
        phone.tap(80, 280);
        phone.key(50);
        phone.key(-4);
        assertEquals(1, phone.canvas.pageIndex);
        // Turning a page scrolls it back to the top.
        assertEquals(0, phone.screen.listOffset);
        phone.key(54);
        phone.key(54);
        // Two presses from page 1 stop on page 2, the last of three, without wrapping.
        assertEquals(2, phone.canvas.pageIndex);
        phone.key(-3);
        assertEquals(1, phone.canvas.pageIndex);
        phone.tap(220, 300);
        assertEquals(2, GameCanvas.currentScene);
        assertEquals(5, phone.canvas.selection);
    }

    @Test
    public void practiceCountsDownNinetySecondsToTheLostPanelThenTheMenu() throws Exception {
        toTimedMode(1);
        assertFalse(phone.flag("messageShowing"));
        // 900 ticks of 100 ms make the ninety seconds.
        assertEquals(900, phone.number("countdown"));
        phone.playStage();
        assertTrue(phone.flag("levelLost"));
        assertTrue(phone.number("countdown") < 0);
        phone.key(49);
        phone.settle();
        assertEquals(2, GameCanvas.currentScene);
    }

    @Test
    public void challengeTakesTenPerBombAndEntersTheHighScores() throws Exception {
        toTimedMode(2);
        // 15 less 10 per bomb gives 5, then 0, and the run is not lost.
        phone.set("score", new Integer(15));

        for (int i = 0; i < 2; i++) {
            Fruit bomb = phone.fruits()[0];

            bomb.launchBomb();
            // (40, 69) lies in cell 0, which key 49 cuts.
            bomb.sprite.setPosition(40, 69);
            phone.tick(1);
            phone.key(49);
            phone.tick(30);
        }

        assertEquals(0, phone.number("score"));
        assertFalse(phone.flag("levelLost"));
        phone.playStage();
        int score = phone.number("score");

        assertTrue(score > 0);
        assertEquals(score, phone.canvas.highScores[0]);
        phone.quit();

        // The in-memory record store outlives the first MIDlet, so the constructor reads the saved
        // high scores.
        phone = Phone.start();
        assertEquals(score, phone.canvas.highScores[0]);
        phone.toMainMenu();
        phone.key(-4);
        phone.key(-4);
        phone.key(-4);
        phone.key(-5);
        assertEquals(13, GameCanvas.currentScene);
        phone.tap(220, 300);
        assertEquals(3, phone.canvas.selection);
    }
}
