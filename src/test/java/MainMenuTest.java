/*
 * Plays a first start as one test. The right soft key at the start leads to the lobby's attract
 * pan (state 0). FIRE brings the dealer's welcome on page 13, and two left soft-key presses reach
 * the main menu with 500 coins. Items 4 and 7 then open their pages, and item 8 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A new player meets the dealer, then the main menu reaches its pages and exits. */
public class MainMenuTest {
    /**
     * Reads an item of the lobby's page screen; an item that is not FormattedText throws
     * ClassCastException.
     */
    private static String text(int item) {
        return ((FormattedText) Casino.instance.pageScreen.panel.getItem(item)).text;
    }


    @Test
    public void newPlayerMeetsTheDealerAndTheMenuReachesItsPages() {
        GameDriver.start();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the lobby attract pan", new GameDriver.Condition() {
            public boolean holds() {
                return MainScreen.state == 0;
            }
        });
        GameDriver.action(Canvas.FIRE);
        GameDriver.waitFor("the dealer's welcome", new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.page() == 13 && Localizer.get(107).equals(text(0));
            }
        });
        GameDriver.press(GameDriver.SOFT_LEFT);
        // indexOf > 0 requires "5%" somewhere after the first character of the second dealer page;
        // the failure message carries the page text.
        assertTrue(text(0), text(0).indexOf("5%") > 0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, MainScreen.state);
        assertEquals(0, GameDriver.page());
        assertEquals(500, PlayerState.coins);

        GameDriver.openMenuItem(4);
        assertEquals(1, GameDriver.page());
        // The stats page shows the starting 500 in items 1 and 3.
        assertEquals("$500", text(1));
        assertEquals("$500", text(3));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.openMenuItem(7);
        assertEquals(7, GameDriver.page());
        assertEquals("Version 1.0.0", text(2));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.page());

        GameDriver.openMenuItem(8);
        // Item 8 ends the game; the test passes once appState reaches 3, or fails after the
        // 60-second limit.
        GameDriver.waitFor("the MIDlet to end", new GameDriver.Condition() {
            public boolean holds() {
                return Casino.instance.appState == 3;
            }
        });
    }
}
