/*
 * Checks PlayerState's level, loan and interest arithmetic by setting its static fields and
 * calling its methods directly. The MIDlet stays at its opening question, so no game code changes
 * them between calls. play is the shared setup: it saves one coin count as the table's starting
 * point, sets another as the current count and recomputes the level. The loan and interest tests
 * move startTime and milestoneTime back by whole days instead of waiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of membership and the loan: levels against the coins saved at a table, the loan and
 * its days.
 */
// The MIDlet waits at the sound question, so nothing but these tests touches PlayerState.
public class PlayerStateTest {
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    static final long DAY = 86400000L;

    @BeforeClass
    public static void start() {
        GameDriver.start();
        // Waits only until the intro object exists; no key is pressed after this.
        GameDriver.waitFor("the title", new GameDriver.Condition() {
            public boolean holds() {
                return Casino.instance.intro != null;
            }
        });
    }

    /**
     * coinCents is zeroed before saveCoins, so the saved amount is whole coins; updateLevel then
     * works from the new count.
     */
    static void play(int saved, int now) {
        PlayerState.coins = saved;
        PlayerState.coinCents = 0;
        PlayerState.saveCoins();
        PlayerState.coins = now;
        PlayerState.updateLevel();
    }

    @Test
    public void levelBandsAndBetSteps() {
        int[] coins = {999, 1000, 4999, 5000, 24999, 25000, 99999, 100000};
        int[] levels = {0, 1, 1, 2, 2, 3, 3, 4};
        int[] steps = {5, 10, 10, 50, 50, 100, 100, 500};
        // Each value sits on a band edge: 999 is level 0 with step 5, 1000 is level 1 with step
        // 10, and so on up to 100000 at level 4 with step 500; bet, baseBet and getStepForLevel
        // all take that step.
        for (int i = 0; i < coins.length; i++) {
            play(coins[i], coins[i]);
            assertEquals(levels[i], PlayerState.level);
            assertEquals(steps[i], PlayerState.bet);
            assertEquals(steps[i], PlayerState.baseBet);
            assertEquals(steps[i], PlayerState.getStepForLevel());
        }
        // The loop ends at 100000, the top level, where there is no next level (-1); at 4200 the
        // distance is 5000 - 4200 = 800.
        assertEquals(-1, PlayerState.coinsToNextLevel());
        play(4200, 4200);
        assertEquals(800, PlayerState.coinsToNextLevel());
    }

    @Test
    public void levelUpAndDownAgainstTheSavedCoins() {
        // compareSaved gives 2 when coins are above the saved count, 1 below, 0 equal. 500 to 1500
        // crosses into level 1, and 5000 to 4000 drops from 2 to 1. 600 to 550 stays within level
        // 0, and 1200 to 4999 within level 1.
        play(500, 1500);
        assertEquals(2, PlayerState.compareSaved());
        assertTrue(PlayerState.levelWentUp());
        play(1500, 400);
        assertEquals(1, PlayerState.compareSaved());
        assertTrue(PlayerState.levelWentDown());
        play(5000, 4000);
        assertTrue(PlayerState.levelWentDown());
        play(600, 550);
        assertFalse(PlayerState.levelWentDown());
        play(1200, 4999);
        assertFalse(PlayerState.levelWentUp());
        play(600, 600);
        assertEquals(0, PlayerState.compareSaved());
        // Five cents over an equal whole count already counts as more.
        PlayerState.coinCents = 5;
        assertEquals(2, PlayerState.compareSaved());
    }

    @Test
    public void loanMilestonesAndDaysLeft() {
        // With no loan, the first takeLoan returns false yet sets coins to 500 and starts the
        // interest clock, which is written to the store; getDaysLeft is -1 while the loan is 0.
        PlayerState.coins = 0;
        PlayerState.loan = 0;
        assertFalse(PlayerState.takeLoan());
        assertEquals(500, PlayerState.coins);
        assertTrue(System.currentTimeMillis() - PlayerState.startTime < 1000);
        assertEquals(PlayerState.startTime, SettingsStore.getInterestStart());
        assertEquals(-1, PlayerState.getDaysLeft());
        int[] days = {7, 3, 1};
        for (int i = 0; i < 3; i++) {
            // Each later call adds 1000: at loans of 1000, 2000 and 3000 the milestone index is 0,
            // 1, 2 with 7, 3 and 1 days left, and a second call straight after the first two
            // returns false.
            assertTrue(PlayerState.takeLoan());
            assertEquals(1000 * (i + 1), PlayerState.loan);
            assertEquals(i, PlayerState.getMilestoneIndex());
            assertEquals(days[i], PlayerState.getDaysLeft());
            if (i < 2) {
                assertFalse(PlayerState.takeLoan());
            }
        }
        // Back a day and a second, the 3000 loan has 0 days. At 2000 the 3-day milestone less that
        // day leaves 2, and five more days back gives 0.
        PlayerState.milestoneTime -= DAY + 1000;
        assertEquals(0, PlayerState.getDaysLeft());
        PlayerState.loan = 2000;
        assertEquals(2, PlayerState.getDaysLeft());
        PlayerState.milestoneTime -= 5 * DAY;
        assertEquals(0, PlayerState.getDaysLeft());
    }

    @Test
    public void interestByWholeDays() {
        // lastDay = 0 restarts the day count. A start of one day minus a minute ago is not a whole
        // day, so no interest. A further day and two minutes back adds 10%, 1000 to 1100, and
        // stores rate 10. A repeat in the same day changes nothing. A third day adds 55, 5% of
        // 1100, and the store records 3 days.
        PlayerState.loan = 1000;
        PlayerState.lastDay = 0;
        PlayerState.startTime = System.currentTimeMillis() - DAY + 60000;
        PlayerState.applyInterest();
        assertEquals(1000, PlayerState.loan);
        PlayerState.startTime -= DAY + 120000;
        PlayerState.applyInterest();
        assertEquals(1100, PlayerState.loan);
        assertEquals(10, PlayerState.interestRate);
        assertEquals(10, SettingsStore.getInterestRate());
        PlayerState.applyInterest();
        assertEquals(1100, PlayerState.loan);
        PlayerState.startTime -= DAY;
        PlayerState.applyInterest();
        assertEquals(1155, PlayerState.loan);
        assertEquals(3, SettingsStore.getInterestDays());
    }

    @Test
    public void repayOnlyWithMoreCoinsThanTheLoan() {
        // Coins equal to the loan are not enough. 501 pays 500, leaving 1, and clears the loan,
        // rate, stored loan and interest start; a second call with no loan returns false.
        PlayerState.loan = 500;
        PlayerState.coins = 500;
        assertFalse(PlayerState.repayLoan());
        assertEquals(500, PlayerState.loan);
        PlayerState.coins = 501;
        PlayerState.interestRate = 10;
        assertTrue(PlayerState.repayLoan());
        assertEquals(1, PlayerState.coins);
        assertEquals(0, PlayerState.loan);
        assertEquals(0, PlayerState.interestRate);
        assertEquals(0, SettingsStore.getLoan());
        assertEquals(0L, SettingsStore.getInterestStart());
        assertFalse(PlayerState.repayLoan());
    }
}
