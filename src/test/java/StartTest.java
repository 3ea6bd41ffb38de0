/*
 * Covers the run from launch to the main menu: two logos, then the sound question, seen as
 * selection 2 on scene 0. toSoundQuestion and toMainMenu step a Phone.fresh with fixed ticks,
 * while the first test lets the launched canvas run on its own and polls. Later tests cover the
 * seven-item main menu, quitting, the exit prompt that can open a portal address, and a game
 * hidden behind another screen that waits for '5' or a tap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import _Project.GameMidlet;

/**
 * Start-up, the main menu, quitting, the exit prompt and interruptions.
 */
public class StartTest {

    private Phone phone;

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    /**
     * Runs through the two logos to the sound question.
     */
    private void toSoundQuestion() throws Exception {
        phone = Phone.fresh();
        phone.tick(40);
        // 40 ticks pass both logos.
        assertEquals(2, phone.canvas.selection);
    }

    private void toMainMenu() throws Exception {
        toSoundQuestion();
        phone.key(-6);
        phone.settle();
    }

    @Test
    public void theCanvasLoopShowsTheLogosThenAsksForSound() throws Exception {
        // launch lets the canvas loop run by itself, so the test polls every 100 ms, for up to 10
        // seconds, instead of calling tick.
        phone = new Phone();
        phone.launch();
        assertEquals(0, GameCanvas.currentScene);
        assertEquals(0, phone.canvas.selection);

        for (int i = 0; i < 100 && phone.canvas.selection < 2; i++) {
            Thread.sleep(100);
        }

        assertEquals(2, phone.canvas.selection);
        assertEquals(0, GameCanvas.currentScene);
    }

    @Test
    public void leftSoftTurnsSoundOnAndFadesIntoTheMainMenu() throws Exception {
        toSoundQuestion();
        // Scene 2 is set at once, and the transition runs until settle.
        phone.key(-6);
        assertTrue(phone.canvas.soundOn);
        assertEquals(2, GameCanvas.currentScene);
        assertTrue(phone.transitionActive());
        phone.settle();
        assertFalse(phone.transitionActive());
    }

    @Test
    public void rightSoftTapTurnsSoundOff() throws Exception {
        toSoundQuestion();
        // Set on first, so the assertion shows the tap turning sound off.
        phone.canvas.soundOn = true;
        phone.tap(220, 310);
        assertFalse(phone.canvas.soundOn);
        assertEquals(2, GameCanvas.currentScene);
    }

    @Test
    public void mainMenuCyclesItsSevenItemsWithKeysAndTaps() throws Exception {
        toMainMenu();
        // -3 from 0 wraps to 6 and -4 back to 0. '6' twice gives 2 and '4' gives 1. Two lower-left
        // taps go 1, 0, 6, and a lower-right tap wraps 6 to 0.
        phone.key(-3);
        assertEquals(6, phone.canvas.selection);
        phone.key(-4);
        assertEquals(0, phone.canvas.selection);
        phone.key(54);
        phone.key(54);
        assertEquals(2, phone.canvas.selection);
        phone.key(52);
        assertEquals(1, phone.canvas.selection);
        phone.tap(50, 300);
        phone.tap(50, 300);
        assertEquals(6, phone.canvas.selection);
        phone.tap(190, 300);
        assertEquals(0, phone.canvas.selection);
    }

    @Test
    public void lastMenuItemQuits() throws Exception {
        toMainMenu();
        // Item 6 quits, clearing GameMidlet.midlet.
        phone.key(-3);
        phone.key(-5);
        assertNull(GameMidlet.midlet);
    }

    @Test
    public void exitPromptOpensThePortalAndQuitsOrGoesBack() throws Exception {
        toMainMenu();
        // Backing out with -7 opens no address. On item 1, '5' reopens the prompt, and -6 opens
        // the portal and quits.
        phone.key(-4);
        phone.tap(120, 300);
        phone.key(-7);
        assertEquals(2, GameCanvas.currentScene);
        assertNull(Phone.openedUrl);
        phone.key(-4);
        assertEquals(1, phone.canvas.selection);
        phone.key(53);
        phone.key(-6);
        assertEquals("http://wap.game-portal.example", Phone.openedUrl);
        assertNull(GameMidlet.midlet);
    }

    @Test
    public void hiddenGameStandsStillUntilFiveIsPressed() throws Exception {
        phone = Phone.fresh();
        // Showing a Form hides the canvas. Once the canvas is back the game is paused, so the
        // logos stand still and (120, 40) stays opaque black.
        Display display = Display.getDisplay(phone.midlet);

        display.setCurrent(new Form("call"));
        phone.waitForDisplay();
        display.setCurrent(phone.canvas);
        phone.waitForDisplay();
        assertTrue(phone.screen.pausedForKeys);
        phone.tick(40);
        assertEquals(0, phone.canvas.selection);
        assertEquals(0xff000000, phone.pixel(120, 40));
        // '1' and -7 leave it paused and only '5' resumes it. After that, 40 ticks reach the sound
        // question.
        phone.key(49);
        phone.key(-7);
        assertTrue(phone.screen.pausedForKeys);
        phone.key(53);
        assertFalse(phone.screen.pausedForKeys);
        phone.tick(40);
        assertEquals(2, phone.canvas.selection);
    }

    @Test
    public void aTapResumesTheHiddenGame() throws Exception {
        phone = Phone.fresh();
        // A tap resumes too, drawing white at (120, 40).
        phone.screen.pausedForKeys = true;
        phone.tap(100, 100);
        assertFalse(phone.screen.pausedForKeys);
        assertEquals(0xffffffff, phone.pixel(120, 40));
    }
}
