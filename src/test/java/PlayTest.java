/*
 * Drives the game through a Phone with key codes, screen taps and counted ticks, then checks scene
 * numbers and the flags and counters read back through phone.flag and phone.number. Each test
 * builds its own phone, mostly with Phone.fresh, which starts with nothing saved, and @After quits
 * it. Tests of saved progress quit mid-test and reopen with Phone.start, which keeps what the
 * earlier run stored. Board tests reach scene 3 through toBoard, close the opening message, put
 * fruit into grid cells with place, and cut them with digit keys or taps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The mode menu, level select, loading, the board, progress and items.
 */
public class PlayTest {

    private Phone phone;

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    private void toBoard() throws Exception {
        phone.toBoard();
        // Scene 3 is the board that every caller goes on to drive.
        assertEquals(3, GameCanvas.currentScene);
    }

    /**
     * Puts slot i of the board's 14 fruit into a cell as a live fruit of the given action.
     */
    private Fruit place(int slot, int action, int cell) {
        // Reuses one of the pooled fruit. Slots 11 to 13 are the ones the item keys launch.
        Fruit fruit = phone.fruits()[slot];

        fruit.sprite.setAction(action);
        // Centres the fruit in a 3-column grid of 80-by-88 cells with its top edge at y 25. Cell 4
        // lands on (120, 157), cell 0 on (40, 69) and cell 8 on (200, 245). Digit key n cuts cell
        // n - 1: key 53 ('5') cuts cell 4.
        fruit.sprite.setPosition(cell % 3 * 80 + 40, 25 + cell / 3 * 88 + 44);
        return fruit;
    }

    @Test
    public void modeMenuOpensOnlyUnlockedModes() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        // -5 opens the mode menu and -7 backs out without leaving the main menu.
        phone.key(-5);
        assertTrue(phone.flag("inModeMenu"));
        phone.key(-7);
        assertFalse(phone.flag("inModeMenu"));
        phone.key(53);
        phone.key(-2);
        phone.key(-5);
        phone.key(56);
        phone.key(-6);
        // Confirming choice 2, a locked mode, leaves scene 2 and starts no transition.
        assertEquals(2, phone.number("menuChoice"));
        assertEquals(2, GameCanvas.currentScene);
        assertFalse(phone.transitionActive());
        phone.tap(100, 110);
        assertEquals(0, phone.number("menuChoice"));
        // The lower tap picks mode 1, which loads, scene 12, only once modeUnlocked[1] is set.
        phone.tap(100, 190);
        phone.screen.modeUnlocked[1] = true;
        phone.key(-5);
        assertEquals(12, GameCanvas.currentScene);
    }

    @Test
    public void levelSelectMovesThroughWorldsAndUnlockedCells() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        phone.toLevelSelect();
        assertEquals(14, GameCanvas.currentScene);
        // '9' and a top-right tap each step the world forward, 0 to 2. '7' and a top-left tap step
        // back, and the third back step leaves it at 0.
        phone.key(57);
        phone.tap(190, 20);
        assertEquals(2, phone.number("worldIndex"));
        phone.key(55);
        phone.tap(40, 20);
        phone.key(55);
        assertEquals(0, phone.number("worldIndex"));
        phone.key(-4);
        phone.key(-2);
        phone.key(-4);
        assertEquals(4, phone.number("selectedCell"));
        phone.key(-1);
        phone.key(-3);
        phone.key(56);
        phone.key(-2);
        phone.tap(190, 170);
        assertEquals(3, phone.number("selectedCell"));
        phone.tap(120, 100);
        assertEquals(1, phone.number("selectedCell"));
        // Cell 1 is locked on a fresh record, as the win tests assert, so -5 starts nothing.
        phone.key(-5);
        assertEquals(14, GameCanvas.currentScene);
        assertFalse(phone.transitionActive());
    }

    @Test
    public void onlyTheFirstStartGoesThroughTheTutorial() throws Exception {
        phone = Phone.fresh();
        phone.toMainMenu();
        phone.toLevelSelect();
        // The first start passes through scene 15. -7 leaves it for loading, scene 12, which lasts
        // exactly 31 ticks before the board.
        phone.key(-5);
        assertEquals(15, GameCanvas.currentScene);
        phone.settle();
        phone.key(-7);
        assertEquals(12, GameCanvas.currentScene);
        phone.settle();
        phone.tick(30);
        assertEquals(12, GameCanvas.currentScene);
        phone.tick(1);
        assertEquals(3, GameCanvas.currentScene);
        phone.quit();

        // The saved record marks the tutorial done, so -5 goes straight to loading.
        phone = Phone.start();
        phone.toMainMenu();
        phone.toLevelSelect();
        phone.key(-5);
        assertEquals(12, GameCanvas.currentScene);
    }

    @Test
    public void firstStageOpensWithTheWelcomeTextPagedByFive() throws Exception {
        phone = Phone.fresh();
        toBoard();
        // The first stage opens on message 5. Each '5' or tap at the bottom pages one line, and
        // while the text is up '5' scores nothing.
        assertTrue(phone.flag("messageShowing"));
        assertEquals(5, phone.number("messageIndex"));
        phone.tick(60);
        phone.key(53);
        assertEquals(1, phone.number("messageLine"));
        assertEquals(0, phone.number("score"));
        phone.tap(120, 290);
        assertEquals(2, phone.number("messageLine"));
        phone.closeMessage();
        assertEquals(0, phone.number("waveIndex"));
        phone.tick(30);
        // Counts fruit risen above y 340, proof that the first wave launched.
        int launched = 0;

        for (int i = 0; i < 14; i++) {
            launched += phone.fruits()[i].sprite.getY() < 340 ? 1 : 0;
        }

        assertTrue(launched > 0);
    }

    @Test
    public void eachSpawnGateLaunchesOneFruit() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        // With pattern and delay at 0 and tick at 15, the next tick falls on a spawn gate.
        phone.set("spawnPattern", new Integer(0));
        phone.set("spawnDelay", new Integer(0));
        phone.set("tick", new Integer(15));
        phone.tick(1);
        assertEquals(1, phone.number("launchCount"));
    }

    @Test
    public void cutsScoreEachFruitWithAComboBonusAndDoubleScore() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        // One '5' cuts both fruit in cell 4 for 4 points and turns each into action 2. That is why
        // the second press adds nothing.
        place(2, 12, 4);
        place(3, 13, 4);
        phone.tick(1);
        phone.key(53);
        assertEquals(4, phone.number("score"));
        assertEquals(2, phone.fruits()[2].sprite.getAction());
        phone.key(53);
        assertEquals(4, phone.number("score"));
        // The action-17 fruit adds 1 and sets the double-score timer near 100. A single fruit cut
        // next adds 2, taking 5 to 7.
        place(4, 17, 0);
        phone.tick(1);
        phone.tap(40, 60);
        assertEquals(5, phone.number("score"));
        assertEquals(100, phone.number("doubleScoreTimer"), 1);
        place(5, 11, 8);
        phone.tick(1);
        phone.key(57);
        assertEquals(7, phone.number("score"));
    }

    @Test
    public void waveAndFreezeFruitChangeHowFruitFly() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        place(0, 18, 6);
        place(1, 19, 7);
        phone.tick(1);
        // Actions 18 and 19, cut in cells 6 and 7, turn on wave mode and frozen time.
        phone.key(55);
        phone.key(56);
        assertTrue(phone.flag("waveMode"));
        assertTrue(phone.flag("timeFrozen"));
        phone.tick(60);
        boolean across = false;

        for (int i = 5; i < 11; i++) {
            across |= phone.fruits()[i].sprite.getX() < 240 && phone.fruits()[i].sprite.getY() < 300;
        }

        assertTrue(across);
        // Under frozen time an item from slot 11 stays within 4 pixels of y 308 after two ticks.
        Fruit fruit = phone.fruits()[11];
        fruit.launchFirstItem();
        phone.tick(2);
        assertEquals(340 - 32, fruit.sprite.getY(), 4);
    }

    @Test
    public void aCutBombFlashesShakesAndLosesTheStage() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        Fruit bomb = phone.fruits()[0];
        // Set on cell 4 so that '5' cuts it. The flash is on after 4 ticks and a 2-pixel shake
        // follows 14 ticks later. The stage is lost 10 ticks after that, and '1' then returns to
        // level select, scene 14.
        bomb.launchBomb();
        bomb.sprite.setPosition(120, 157);
        phone.tick(1);
        phone.key(53);
        assertEquals(21, bomb.sprite.getAction());
        phone.tick(4);
        assertTrue(phone.flag("flashActive"));
        phone.tick(14);
        assertEquals(2, Math.abs(phone.number("shakeX")));
        phone.tick(10);
        assertTrue(phone.flag("levelLost"));
        phone.tick(5);
        phone.key(49);
        assertEquals(14, GameCanvas.currentScene);
    }

    @Test
    public void aStagePlaysItsWavesToTheWinPanelWhoseSoftKeysAskToBuy() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        // On an unbought game a ten-wave win with at least 30 points keeps stage 1 locked. -7
        // opens purchase type 0.
        phone.playStage();
        assertTrue(phone.flag("levelWon"));
        assertEquals(10, phone.number("waveIndex") + 1);
        assertTrue(phone.number("score") >= 30);
        assertFalse(phone.screen.levelUnlocked[0][1]);
        phone.key(-7);
        phone.settle();
        assertEquals(21, GameCanvas.currentScene);
        assertEquals(0, phone.canvas.purchaseType);
    }

    @Test
    public void aWinWithTheFullGameUnlocksTheNextStageForGood() throws Exception {
        phone = Phone.fresh();
        // Bought beforehand, so the win unlocks stage 1. -6 moves to it with the score at 0 and
        // its message up.
        phone.canvas.purchased = true;
        toBoard();
        phone.closeMessage();
        phone.playStage();
        assertTrue(phone.screen.levelUnlocked[0][1]);
        phone.key(-6);
        assertFalse(phone.flag("levelWon"));
        assertEquals(1, phone.number("stageIndex"));
        assertEquals(0, phone.number("score"));
        assertTrue(phone.flag("messageShowing"));
        phone.quit();

        // After restarting, only that one extra stage is open.
        phone = Phone.start();
        phone.toMainMenu();
        phone.toLevelSelect();
        assertTrue(phone.screen.levelUnlocked[0][1]);
        assertFalse(phone.screen.levelUnlocked[0][2]);
    }

    @Test
    public void winningAWorldsLastStageOpensTheNextWorldAndChallengeMode() throws Exception {
        phone = Phone.fresh();
        phone.canvas.purchased = true;
        // The record is saved by hand with world 2's last stage open, so level select can reach
        // it.
        phone.screen.tutorialShown = true;
        phone.screen.levelUnlocked[2][7] = true;
        phone.canvas.saveRecord((byte) 1);
        phone.toMainMenu();
        phone.toLevelSelect();
        phone.key(57);
        phone.key(57);
        phone.key(-2);
        phone.key(-2);
        phone.key(-4);
        phone.startStage();
        phone.closeMessage();
        // Setting waveIndex to waveCount with 200 points makes the next tick a win. That win opens
        // world 3 and mode 1.
        phone.set("waveIndex", new Integer(phone.number("waveCount")));
        phone.set("score", new Integer(200));
        phone.tick(1);
        assertTrue(phone.flag("levelWon"));
        assertTrue(phone.screen.levelUnlocked[3][0]);
        assertTrue(phone.screen.modeUnlocked[1]);
        // Here -6 shows message 3 instead of a next stage, then returns to level select.
        phone.key(-6);
        assertEquals(3, phone.number("messageIndex"));
        phone.closeMessage();
        phone.settle();
        assertEquals(14, GameCanvas.currentScene);
        phone.quit();

        phone = Phone.start();
        assertTrue(phone.screen.modeUnlocked[1]);
        assertTrue(phone.screen.levelsCleared[2]);
    }

    @Test
    public void itemsLaunchWhileTheirCountsLastAndTheCountsAreSaved() throws Exception {
        phone = Phone.fresh();
        // '*' (42), '0' (48) and '#' (35) launch slots 11, 12 and 13 as actions 17, 18 and 19.
        // Each press takes its count from 2 to 1.
        phone.canvas.itemCounts = new int[] {2, 2, 2};
        toBoard();
        phone.closeMessage();
        phone.key(42);
        phone.key(48);
        phone.key(35);

        for (int i = 0; i < 3; i++) {
            assertEquals(17 + i, phone.fruits()[11 + i].sprite.getAction());
            assertTrue(phone.fruits()[11 + i].sprite.getY() < 340);
            assertEquals(1, phone.canvas.itemCounts[i]);
        }

        // A second '*' while slot 11 is still up launches nothing.
        phone.key(42);
        assertEquals(1, phone.canvas.itemCounts[0]);
        phone.quit();

        phone = Phone.start();
        assertEquals(1, phone.canvas.itemCounts[0]);
        assertEquals(1, phone.canvas.itemCounts[2]);
    }

    @Test
    public void anEmptyItemShowsOutOfStockUntilLeftSoftOrOk() throws Exception {
        phone = Phone.fresh();
        toBoard();
        phone.closeMessage();
        // With every count at 0, '*' shows the notice. While it shows, '1' cuts nothing and -7
        // does not close it. Only -6 or -5 closes it, and the board stays open.
        phone.key(42);
        assertTrue(phone.flag("outOfStock"));
        place(0, 12, 0);
        phone.key(49);
        phone.key(-7);
        assertTrue(phone.flag("outOfStock"));
        assertEquals(0, phone.number("score"));
        phone.key(-6);
        assertFalse(phone.flag("outOfStock"));
        assertEquals(3, GameCanvas.currentScene);
        phone.key(35);
        phone.key(-5);
        assertFalse(phone.flag("outOfStock"));
    }
}
