import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The slots (three reels; a winning combination pays its table multiple), played from the
 * main menu at level 0 (bet step 5).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the rules first, while the table is idle
public class SlotsTest {
    static SlotScreen slots;

    @BeforeClass
    public static void enterSlots() {
        GameDriver.toMainMenu();
        GameDriver.toTable(0, 10);
        slots = (SlotScreen) Casino.instance.lobbyScreen.table;
    }

    static void spin(long seed) {
        Casino.random = new Random(seed);
        GameDriver.action(Canvas.FIRE);
        GameDriver.waitFor("the reels to stop and the round to end", new GameDriver.Condition() {
            public boolean holds() {
                return slots.phase == 11 || MainScreen.state != 10;
            }
        });
    }

    /** Bet limits, a 2-2-2 win, losses, and the table ends when the coins fall to the bet step. */
    @Test
    public void spinsPayTheTableAndTheTableEndsAtTheBetStep() {
        assertEquals(500, PlayerState.coins);
        assertEquals(5, slots.stake);
        spin(42); // 2-2-2 pays 5 x bet
        assertEquals(500 - 5 + 25, PlayerState.coins);
        PlayerState.coins = 15;
        GameDriver.action(Canvas.UP);
        GameDriver.action(Canvas.UP);
        assertEquals("up is capped at the coins", 15, slots.stake);
        GameDriver.action(Canvas.DOWN);
        GameDriver.action(Canvas.DOWN);
        assertEquals("down stops at the bet step", 5, slots.stake);
        spin(3); // a loss keeps the stake
        assertEquals(10, PlayerState.coins);
        assertEquals(10, MainScreen.state);
        spin(3);
        assertEquals(5, PlayerState.coins);
        assertTrue("the table closes", MainScreen.state != 10);
    }

    /** Rolls that pickResult maps to each row of the result table, then what each result pays. */
    @Test
    public void payoutsAndResultTable() {
        final int[] rolls = { -5, 6, 15, 16, 36, 37, 78, 79, 161, 162, 2, 2, 2, 0, 328, 0, 0, 0, 1,
            329, 3, 3, 3, 2, 0, 999, 1, 1, 1, 0 };
        Casino.random = new Random() {
            int next;

            public int nextInt() {
                return rolls[next++];
            }
        };
        int[][] reels = { { 1, 1, 1 }, { 0, 0, 0 }, { 0, 0, 0 }, { 2, 2, 2 }, { 2, 2, 2 },
            { 3, 3, 3 }, { 3, 3, 3 }, { 4, 4, 4 }, { 4, 4, 4 }, { 2, 4, 4 }, { 2, 3, 2 },
            { 5, 3, 4 }, { 2, 1, 1 } };
        for (int i = 0; i < reels.length; i++) {
            slots.pickResult();
            assertArrayEquals("result " + i, reels[i], SlotScreen.reelResults);
        }
        int[][] results = { { 1, 1, 1 }, { 0, 0, 0 }, { 2, 2, 2 }, { 3, 3, 3 }, { 4, 4, 4 },
            { 4, 2, 3 }, { 5, 5, 5 }, { 2, 3, 1 }, { 9, 9, 8 } };
        int[] multiples = { 30, 15, 5, 3, 2, 1, 0, 0, 0 };
        int bet = slots.stake;
        for (int i = 0; i < results.length; i++) {
            System.arraycopy(results[i], 0, SlotScreen.reelResults, 0, 3);
            int before = PlayerState.coins;
            assertEquals(multiples[i] > 0, slots.evaluateResult());
            assertEquals("pays", bet * multiples[i], PlayerState.coins - before);
            PlayerState.coins = before;
        }
    }
}
