/*
 * Runs one game through two tests in name order: the settings page is changed, left and reopened,
 * then the player state is set, the MIDlet is ended from the menu, the statics are cleared and
 * both stores are reloaded. The second test needs the 500 starting coins and must run last, since
 * it ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings are stored and applied, and the saved game comes back from RMS. */
// One MIDlet for the class: the settings run first, the restart (which ends the MIDlet) last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {
    /**
     * Casts the panel item at that index on the shown page to CyclingText, so it fails if the page
     * shows another kind of item there.
     */
    private static CyclingText option(int item) {
        return (CyclingText) Casino.instance.pageScreen.panel.getItem(item);
    }


    @Test
    public void settingsAreStoredAppliedAndShownAgain() {
        GameDriver.toMainMenu();
        GameDriver.openMenuItem(5);
        assertEquals(2, GameDriver.page());
        assertEquals(1, option(3).index);
        // FIRE cycles the focused option once, DOWN moves on, and two FIREs cycle the next option
        // twice.
        GameDriver.action(Canvas.FIRE);
        GameDriver.action(Canvas.DOWN);
        GameDriver.action(Canvas.FIRE);
        GameDriver.action(Canvas.FIRE);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.page());
        assertEquals(100, SettingsStore.getMusicLevel());
        assertEquals(0, SettingsStore.getSoundLevel());

        GameDriver.openMenuItem(5);
        assertEquals(0, option(3).index);
        assertEquals(1, option(4).index);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void theSavedGameComesBackAfterARestart() {
        // 734 on top of the 500 starting coins gives the 1234 checked after the reload.
        PlayerState.addCoins(734);
        PlayerState.coinCents = 25;
        PlayerState.level = 1;
        PlayerState.interestRate = 3;
        GameDriver.openMenuItem(8);
        GameDriver.waitFor("the MIDlet to end", new GameDriver.Condition() {
            public boolean holds() {
                return Casino.instance.appState == 3;
            }
        });
        // Zeroed so the asserted values can only come from the reload.
        PlayerState.coins = PlayerState.coinCents = PlayerState.loan = PlayerState.level = 0;
        PlayerState.interestRate = 0;

        SettingsStore.init();
        new PlayerState(Casino.instance);
        assertEquals(1234, PlayerState.coins);
        assertEquals(25, PlayerState.coinCents);
        assertEquals(500, PlayerState.loan);
        assertEquals(1, PlayerState.level);
        assertEquals(10, PlayerState.bet);
        assertEquals(3, PlayerState.interestRate);
        assertEquals(1234.0f, SettingsStore.getBestCoins(), 0.001f);
        assertEquals(100, SettingsStore.getMusicLevel());
    }
}
