/*
 * Tests the shop, scene 20, and the purchase screen, scene 21, by swapping the static
 * Billing.service. The default answers unpaid, and payEverything installs one that answers paid.
 * An unpaid answer returns to the screen the purchase came from with nothing granted. A paid one
 * grants items or the full game, which a restart shows saved. The shop is reached from the pause
 * menu, scene 8, which the board's buy prompt also opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The shop, the purchase screen with the billing stand-in, and the buy prompt.
 */
public class ShopTest {

    private Phone phone;

    @After
    public void quit() throws Exception {
        // service is static, so a paid answer would carry into the next test unless it is reset
        // here.
        Billing.service = new Billing();
        phone.quit();
    }

    /**
     * A billing service that answers paid: only the tests have one.
     */
    private static void payEverything() {
        Billing.service = new Billing() {
            public boolean pay(int purchaseType) {
                return true;
            }
        };
    }

    private void toShop() throws Exception {
        phone = Phone.fresh();
        // From the pause menu, two -2 presses and -5 open the shop.
        phone.toPauseMenu();
        phone.key(-2);
        phone.key(-2);
        phone.key(-5);
        assertEquals(20, GameCanvas.currentScene);
    }

    @Test
    public void shopRowsWrapAndOpenThePurchaseScreenForTheirItem() throws Exception {
        toShop();
        // Three rows that wrap: -1 from row 0 gives row 2. Then -2, '8', '2' and -2 end on row 1,
        // which -5 opens as purchase type 3.
        phone.key(-1);
        assertEquals(2, phone.canvas.selection);
        phone.key(-2);
        phone.key(56);
        phone.key(50);
        phone.key(-2);
        assertEquals(1, phone.canvas.selection);
        phone.key(-5);
        assertEquals(21, GameCanvas.currentScene);
        assertEquals(3, phone.canvas.purchaseType);
        assertTrue(phone.canvas.textPages[3][0].length() > 0);
        // The right-soft tap returns to the shop and the left-soft tap opens the selected row. Two
        // -7 presses lead back to the pause menu.
        phone.tap(220, 310);
        assertEquals(20, GameCanvas.currentScene);
        phone.key(-1);
        phone.tap(20, 310);
        assertEquals(4, phone.canvas.purchaseType);
        phone.key(-7);
        phone.key(-7);
        assertEquals(8, GameCanvas.currentScene);
    }

    @Test
    public void unpaidPurchaseGrantsNothingAndGoesBack() throws Exception {
        toShop();
        // Paying for row 0 gets the default unpaid answer, so the screen returns to the shop with
        // item 0 still at 0.
        phone.key(53);
        phone.tap(20, 310);
        assertEquals(20, GameCanvas.currentScene);
        assertEquals(0, phone.canvas.itemCounts[0]);
        phone.key(-7);
        // -5 in the pause menu opens purchase type 1. An unpaid -6 buys nothing.
        phone.key(-5);
        assertEquals(1, phone.canvas.purchaseType);
        phone.key(-6);
        assertEquals(8, GameCanvas.currentScene);
        assertFalse(phone.canvas.purchased);
        assertFalse(phone.screen.modeUnlocked[0]);
    }

    @Test
    public void purchaseFromTheWinPanelKeepsTheBoard() throws Exception {
        phone = Phone.fresh();
        phone.toBoard();
        phone.closeMessage();
        phone.playStage();
        int score = phone.number("score");

        // The win panel's -6 opens the purchase screen too. Unpaid, it returns to the board with
        // the win and the score kept.
        phone.key(-6);
        phone.settle();
        assertEquals(21, GameCanvas.currentScene);
        phone.key(-6);
        assertEquals(3, GameCanvas.currentScene);
        assertTrue(phone.flag("levelWon"));
        assertEquals(score, phone.number("score"));
        assertFalse(phone.screen.levelUnlocked[0][1]);
    }

    @Test
    public void paidPurchasesGrantTheFullGameOrItemsForGood() throws Exception {
        toShop();
        // Paid from here on: row 2 grants 5 of item 2, and purchase type 1 sets purchased.
        payEverything();
        phone.key(-2);
        phone.key(-2);
        phone.key(-6);
        phone.key(-6);
        assertEquals(20, GameCanvas.currentScene);
        assertEquals(5, phone.canvas.itemCounts[2]);
        phone.key(-7);
        phone.key(-5);
        phone.key(-6);
        assertEquals(8, GameCanvas.currentScene);
        assertTrue(phone.canvas.purchased);
        phone.quit();

        // Both grants outlast a restart, and mode 1 now loads.
        phone = Phone.start();
        assertEquals(5, phone.canvas.itemCounts[2]);
        assertTrue(phone.canvas.purchased);
        phone.toMainMenu();
        phone.key(-5);
        phone.key(-2);
        phone.key(-5);
        assertEquals(12, GameCanvas.currentScene);
    }

    @Test
    public void buyPromptShowsAfterFiftyToEightySecondsOfPlayAndOpensThePauseMenu()
            throws Exception {
        phone = Phone.fresh();
        phone.toBoard();
        phone.closeMessage();
        int start = phone.ticks;

        // Cuts a fruit on each tick. The 800-tick cap ends the loop if no prompt ever shows.
        while (!phone.flag("showBuyPrompt") && phone.ticks - start <= 800) {
            phone.cutFruit();
            phone.tick(1);
        }

        // The prompt came after more than 500 ticks, with idleLimit between 500 and 799. '1'
        // leaves the board, while '5' opens the pause menu and clears the prompt.
        assertTrue(phone.ticks - start > 500);
        assertTrue(phone.flag("showBuyPrompt"));
        int limit = phone.number("idleLimit");

        assertTrue(limit >= 500 && limit < 800);
        phone.key(49);
        assertEquals(3, GameCanvas.currentScene);
        phone.key(53);
        assertEquals(8, GameCanvas.currentScene);
        assertFalse(phone.flag("showBuyPrompt"));
    }
}
