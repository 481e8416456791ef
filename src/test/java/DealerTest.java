/*
 * Checks the dealer's loan pages against a running game. Each case writes coins, loan and clocks
 * to the settings store, rebuilds PlayerState from them and opens the dealer. It then steps
 * through pages with the soft keys, checking page ids, texts, coins and the loan; the cases share
 * that one game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The dealer's loan, repaying it, interest and the deadline, at a later start. */
// One MIDlet for the class; the deadline, which starts the game over, runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DealerTest {
    static final long DAY = 86400000L;

    /** A start days after the loan: the stored game is read back and the dealer takes over. */
    static void laterStart(int coins, int loan, int loanDays, int milestoneDays) {
        long now = System.currentTimeMillis();
        // Holding the canvas lock keeps the game thread from running between the store writes and
        // the rebuild.
        synchronized (GameDriver.canvas()) {
            SettingsStore.setCoins(coins, 0);
            SettingsStore.setLoan(loan);
            // The extra minute puts the clock just past loanDays whole days, so the day count is
            // exactly loanDays and never one short.
            SettingsStore.setInterestClock(now - loanDays * DAY - 60000, 0);
            SettingsStore.setMilestoneTime(now - milestoneDays * DAY - 60000);
            SettingsStore.setInterestRate(0);
            // A new PlayerState reads the stored values back, so the loan, interest and deadline
            // are computed as at a fresh start.
            new PlayerState(Casino.instance);
            Casino.instance.lobbyScreen.openDealer(0);
        }
        GameDriver.pause(300);
    }

    static String text() {
        return ((FormattedText) Casino.instance.pageScreen.panel.getItem(0)).text;
    }

    /**
     * The left soft key advances one page, and the page it lands on is asserted.
     */
    static void next(int page) {
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(page, GameDriver.page());
    }

    @Test
    public void a_brokeAtTheStartTakesALoan() {
        GameDriver.toMainMenu();
        laterStart(0, 500, 0, 0);
        assertEquals(Localizer.get(119), text());
        next(14);
        assertEquals(500, PlayerState.coins);
        assertEquals(1000, PlayerState.loan);
        assertEquals("You owe me 1000 or more. Pay it back within 7 days.", text());
        assertEquals(7, PlayerState.getDaysLeft());
        next(13);
        assertEquals(Localizer.get(121), text());
        next(15);
        next(0);
    }

    @Test
    public void b_repayingOnTheBalancePage() {
        laterStart(505, 500, 0, 0);
        assertEquals("You owe me $500", text());
        next(15);
        // With 505 coins against a loan of 500, the right soft key repays nothing, as the next two
        // asserts check.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(15, GameDriver.page());
        assertEquals(505, PlayerState.coins);
        assertEquals(500, PlayerState.loan);
        next(0);

        laterStart(2000, 500, 0, 0);
        next(16);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(Localizer.get(118), text());
        assertEquals(1500, PlayerState.coins);
        assertEquals(0, PlayerState.loan);
        next(0);
    }

    @Test
    public void c_interestThenTheDeadlineStartsOver() {
        laterStart(800, 1000, 2, 1);
        // Two days at 5% of 1000 add 50 each: 1000 + 2 × 50 = 1100. One of the seven deadline days
        // has passed, leaving 6.
        assertEquals(1100, PlayerState.loan);
        assertTrue(text(), text().indexOf("6 days") >= 0);
        next(15);
        next(0);

        // A loan of 500 sets no deadline; 20 days of interest take it to 1000 and start one.
        laterStart(800, 500, 20, 20);
        assertEquals(1000, PlayerState.loan);
        assertTrue(text(), text().indexOf("7 days") >= 0);
        next(15);
        next(0);

        laterStart(800, 1000, 8, 8);
        // Eight days: 1000 + 8 × 50 = 1400, past the seven-day deadline.
        assertEquals("Time is up! You still owe me $1400 +5% interest a day.", text());
        next(18);
        assertEquals(500, SettingsStore.getLoan());
        IntroScreen title = Casino.instance.intro;
        long end = System.currentTimeMillis() + 25000;
        // Presses the left soft key until the title screen is replaced, giving up after 25
        // seconds.
        while (Casino.instance.intro == title && System.currentTimeMillis() < end) {
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        assertNotSame(title, Casino.instance.intro);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the lobby attract pan", new GameDriver.Condition() {
            public boolean holds() {
                return MainScreen.state == 0;
            }
        });
        assertTrue(PlayerState.newGame);
        assertEquals(500, PlayerState.coins);
        assertEquals(500, PlayerState.loan);
    }
}
