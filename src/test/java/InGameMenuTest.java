/*
 * Drives one MIDlet through a chain of dependent tests that JUnit's name-ascending order keeps in
 * sequence: a_ enters blackjack and works its in-game menu, b_ leaves the table from there and
 * opens slots, c_ leaves slots, and d_ ends in roulette. leaveAndDecline is the shared exit path.
 * It picks the entry above the focused one, checks for state 50 and page 16, then walks the
 * dealer's pages with the left soft key, comparing each page id and its first item's text. The
 * tests read game fields directly rather than what is drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu over a table, and the dealer's verdict on leaving it. */
// One MIDlet for the class: the menu test enters blackjack, the leave tests go on from there,
// then roulette.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    /**
     * Reads the overlay screen's page id; the tests expect 0 while the in-game menu itself is
     * showing and other ids for the pages it opens.
     */
    static int overlayPage() {
        return Casino.instance.overlayScreen.currentPageId;
    }

    /**
     * The cast means a panel item of another type at that index throws ClassCastException, which
     * fails the test.
     */
    static String text(InterfaceScreen screen, int item) {
        return ((FormattedText) screen.panel.getItem(item)).text;
    }

    /**
     * From the open in-game menu, leaves the table onto the balance page, declines to repay, and
     * reads the dealer's pages and their texts on the way back to the main menu.
     */
    static void leaveAndDecline(int[] pages, String... texts) {
        // UP then FIRE picks the entry above the focused one; the asserts that follow require it
        // to leave the table into state 50 with page 16 showing.
        GameDriver.action(Canvas.UP);
        GameDriver.action(Canvas.FIRE);
        assertEquals(50, MainScreen.state);
        assertEquals(16, GameDriver.page());
        // Each left soft-key press moves one dealer page, and page i must match pages[i] and
        // texts[i]; a texts array shorter than pages throws, and extra texts are ignored.
        for (int i = 0; i < pages.length; i++) {
            GameDriver.press(GameDriver.SOFT_LEFT);
            assertEquals(pages[i], GameDriver.page());
            assertEquals(texts[i], text(Casino.instance.pageScreen, 0));
        }
        // One press past the last listed page must land on the main menu, state 1.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, MainScreen.state);
    }

    @Test
    public void a_menuPausesTheTableAndResumesIt() {
        GameDriver.toMainMenu();
        MainScreen lobby = Casino.instance.lobbyScreen;
        GameDriver.toTable(1, 30);
        InGameHud table = lobby.table;
        // The right soft key opens the menu over the table: the lobby screen object must stay the
        // same, its updates stop, and the static menuOpen flag is set.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertSame(lobby, Casino.instance.lobbyScreen);
        assertEquals(0, overlayPage());
        assertFalse(lobby.updateEnabled);
        assertTrue(InGameHud.menuOpen);

        // Menu items 1 and 2 open overlay pages 1 and 2, each with its own localized text in item
        // 4; the right soft key goes back to the menu.
        GameDriver.openMenuItem(1);
        assertEquals(1, overlayPage());
        assertEquals(Localizer.get(26), text(Casino.instance.overlayScreen, 4));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.openMenuItem(2);
        assertEquals(2, overlayPage());
        assertEquals(Localizer.get(30), text(Casino.instance.overlayScreen, 4));
        GameDriver.press(GameDriver.SOFT_RIGHT);

        // FIRE on the first item resumes: overlay page 6, updates running again, and the same
        // table instance still holding its stake of 5.
        GameDriver.action(Canvas.FIRE);
        assertEquals(6, overlayPage());
        assertTrue(lobby.updateEnabled);
        assertSame(table, lobby.table);
        assertEquals(5, table.stake);
        // The key that resumed must not deal when the menu opens again.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, overlayPage());
        // Coins still at 500 and the table still in phase 1 show that no hand was dealt.
        assertEquals(500, PlayerState.coins);
        assertEquals(1, table.phase);
    }

    @Test
    public void b_leavingAfterAWinBringsMembership() {
        // At 1500 coins the way out runs through four dealer pages; the third is checked against a
        // literal string naming the new $10 minimum.
        PlayerState.coins = 1500;
        leaveAndDecline(new int[] {13, 17, 14, 15}, Localizer.get(133), Localizer.get(139),
                        "Your minimum bet is now $10.", Localizer.get(10));

        // Slots (item 0, state 10) now opens at level 1, with a level image loaded and both the
        // table stake and baseBet at 10.
        GameDriver.toTable(0, 10);
        assertEquals(1, PlayerState.level);
        assertNotNull(PlayerState.levelImage);
        assertEquals(10, Casino.instance.lobbyScreen.table.stake);
        assertEquals(10, PlayerState.baseBet);
    }

    @Test
    public void c_decliningToRepayAfterALossDropsTheLevel() {
        PlayerState.coins = 900;
        // b_ left the game at the slots table, so the right soft key first opens its in-game menu;
        // with 900 coins only two dealer pages follow.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        leaveAndDecline(new int[] {13, 15}, Localizer.get(137), Localizer.get(10));
        assertEquals(0, PlayerState.level);
    }

    @Test
    public void d_menuDuringARouletteSpinStaysOpenAndResumesTheSpin() {
        // Roulette is item 3, state 20; two FIREs place a chip, and the left soft key starts the
        // spin, phase 4.
        GameDriver.toTable(3, 20);
        RouletteScreen table = (RouletteScreen) Casino.instance.lobbyScreen.table;
        GameDriver.action(Canvas.FIRE);
        GameDriver.action(Canvas.FIRE);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(4, table.phase);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.pause(300);
        // With the menu open mid-spin, the overlay must stay on page 0 and the lobby stopped; FIRE
        // resumes, and the spin must still reach phase 7.
        assertEquals(0, overlayPage());
        assertFalse(Casino.instance.lobbyScreen.updateEnabled);
        GameDriver.action(Canvas.FIRE);
        assertTrue(Casino.instance.lobbyScreen.updateEnabled);
        GameDriver.waitFor("the spin's result", () -> table.phase == 7);
    }
}
