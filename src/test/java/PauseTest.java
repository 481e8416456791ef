/*
 * Enters the main menu once for the whole class, then checks pausing and several rules the start
 * depends on, each in its own test. hideAndShow is the pause cycle. hideNotify stops the page
 * screen, and showNotify brings up the resume prompt while the menu stays stopped. FIRE then swaps
 * them back, leaving the main menu on page 0. The tests run in JUnit's default order, so the ones
 * that move through screens return to the main menu before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pause and resume; then the loader, language and store rules the start rests on. */
public class PauseTest {
    @BeforeClass
    public static void toMainMenu() {
        GameDriver.toMainMenu();
    }

    /**
     * Calls the canvas's notify methods directly, as the platform would when the MIDlet is hidden
     * and shown again.
     */
    private static void hideAndShow() {
        GameCanvas canvas = (GameCanvas) GameDriver.canvas();
        canvas.hideNotify();
        GamePhase menu = Casino.instance.pageScreen;
        assertFalse(menu.updateEnabled || menu.paintEnabled);
        canvas.showNotify();
        GameDriver.pause(300);
        // The 300 ms pause lets frames run so the prompt is both updating and painting before FIRE
        // is sent.
        assertTrue(Casino.instance.resumePrompt.updateEnabled && Casino.instance.resumePrompt.paintEnabled);
        assertFalse(menu.updateEnabled);
        GameDriver.action(Canvas.FIRE);
        assertTrue(menu.updateEnabled && menu.paintEnabled);
        assertFalse(Casino.instance.resumePrompt.updateEnabled || Casino.instance.resumePrompt.paintEnabled);
        assertEquals(1, MainScreen.state);
        assertEquals(0, GameDriver.page());
    }

    @Test
    public void pauseSuspendsEveryScreenAndFireResumesThemAsTheyWere() {
        // Running the cycle twice checks that a second pause starts cleanly from what the first
        // resume left; opening stats afterwards shows the menu still takes input.
        hideAndShow();
        hideAndShow();
        GameDriver.openMenuItem(4);
        assertEquals(1, GameDriver.page());
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void resumingAtTheBlackjackBetDealsNoHand() {
        GameDriver.toTable(1, 30);
        BlackjackTable table = (BlackjackTable) Casino.instance.lobbyScreen.table;
        // The pause comes at phase 1, the bet, where FIRE would otherwise deal.
        GameDriver.waitFor("the bet", () -> table.phase == 1);
        int coins = PlayerState.coins;
        GameCanvas canvas = (GameCanvas) GameDriver.canvas();
        canvas.hideNotify();
        canvas.showNotify();
        GameDriver.pause(300);
        // This FIRE answers the resume prompt; unchanged coins and phase 1 show it did not also
        // reach the table as a deal.
        GameDriver.action(Canvas.FIRE);
        GameDriver.pause(300);
        assertEquals(coins, PlayerState.coins);
        assertEquals(1, table.phase);
        // Right soft key, UP, FIRE leaves the table through its in-game menu, the same path
        // InGameMenuTest uses.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.action(Canvas.UP);
        GameDriver.action(Canvas.FIRE);
        GameDriver.waitFor("the main menu", () -> MainScreen.state == 1);
    }

    @Test
    public void eachScreenLoadsOnlyItsOwnPage() {
        // Page 2 must build a panel of 5 items whose last two are CyclingText, and reopening page
        // 0 gives 9, so a page's items replace the previous page's.
        Casino.instance.pageScreen.openPage(2);
        ItemList settings = Casino.instance.pageScreen.panel;
        assertEquals(5, settings.getCount());
        assertTrue(settings.getItem(3) instanceof CyclingText && settings.getItem(4) instanceof CyclingText);
        Casino.instance.pageScreen.openPage(0);
        assertEquals(9, Casino.instance.pageScreen.panel.getCount());
        // The overlay screen keeps its own 7-item panel, with an ImageLabel at 3 and no WaveText
        // at 0.
        ItemList overlay = Casino.instance.overlayScreen.panel;
        assertEquals(7, overlay.getCount());
        assertTrue(overlay.getItem(3) instanceof ImageLabel && !(overlay.getItem(0) instanceof WaveText));
    }

    @Test
    public void anUnknownLocaleFallsBackToTheDefaultLanguage() throws Exception {
        // With an unsupported locale set, load must fall back to "en" and read 162 strings; the
        // private count is read by reflection.
        System.setProperty("microedition.locale", "fr-FR");
        Localizer.load("/", "en");
        Field count = Localizer.class.getDeclaredField("stringCount");
        count.setAccessible(true);
        assertEquals(162, count.getInt(null));
    }

    @Test
    public void aStoreOfAnotherVersionIsRebuiltWithDefaults() {
        // Saves 900 coins, then writes 5 into record 1 of the "casino" store, which the test
        // treats as the store's version. After init the store counts as new and returns the
        // defaults: 500 coins, best 500, sound 0.
        PlayerState.coins = 900;
        SettingsStore.savePlayer();
        RecordStorage old = new RecordStorage("casino", false, false);
        old.setInt(1, 5);
        old.closeStore();
        SettingsStore.init();
        assertTrue(SettingsStore.isNewStore());
        assertEquals(500, SettingsStore.getCoins());
        assertEquals(500.0f, SettingsStore.getBestCoins(), 0.001f);
        assertEquals(0, SettingsStore.getSoundLevel());
    }
}
