/*
 * Runs roulette at level 0 as an ordered chain: a_ places chips by key, b_ sets the cursor on
 * every kind of bet, and c_ spends the coins to zero and waits for the table to close. Private
 * fields and the private updateSelectedNumbers are reached by reflection. pointAt writes the
 * cursor and recomputes the covered numbers. spin installs a seeded Random so the wheel's result
 * is fixed, then returns the result text read between phases 6 and 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The roulette (0, 00 and 1-36; a winning bet pays stake*36/numbers covered) at level 0
 * (chip step 5); the tests run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouletteTest {
    /**
     * Set once in enterRoulette and shared by all three tests.
     */
    static RouletteScreen table;

    @BeforeClass
    public static void enterRoulette() {
        GameDriver.toMainMenu();
        GameDriver.toTable(3, 20);
        table = (RouletteScreen) Casino.instance.lobbyScreen.table;
    }

    /**
     * getDeclaredField searches only the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Always writes a RouletteScreen field on the shared table.
     */
    static void set(String name, Object value) throws Exception {
        Field f = RouletteScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(table, value);
    }

    static String tooltip() throws Exception {
        // Both read private text fields of the table's hud: tooltip names the spot under the
        // cursor, message shows the result or the win.
        return ((Tooltip) get(get(table, "hud"), "textField")).text;
    }

    static String message() throws Exception {
        return ((PagedText) get(get(table, "hud"), "messageBox")).text;
    }

    static void waitForPhase(final int phase) {
        GameDriver.waitFor("roulette state " + phase, new GameDriver.Condition() {
            public boolean holds() {
                // Also ends once the state leaves 20, so a table that has closed, as in c_, stops
                // the wait instead of timing out.
                return table.phase == phase || MainScreen.state != 20;
            }
        });
    }

    /** Puts the cursor on board column x (0-15) and row (0-5) of the placeholder board. */
    static Vector pointAt(float x, float row) throws Exception {
        set("cursorX", new Float(x));
        set("cursorY", new Float(row < 3 ? 9 - 2 * row : 3 - (row - 3) * 1.5f));
        // The row becomes cursorY as 9 - 2 * row below row 3 (row 1.5 gives 6) and 3 - 1.5 * (row
        // - 3) from row 3 on (row 4.5 gives 0.75). updateSelectedNumbers then brings
        // selectedNumbers in line with the new cursor.
        Method update = RouletteScreen.class.getDeclaredMethod("updateSelectedNumbers");
        update.setAccessible(true);
        update.invoke(table);
        return (Vector) get(table, "selectedNumbers");
    }

    /** Spins with a seeded wheel and returns the result text; the round is paid after it. */
    static String spin(long seed) throws Exception {
        set("random", new Random(seed));
        // The left soft key spins; the result is read in phase 6, before phase 7 settles the
        // round.
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitForPhase(6);
        String result = message();
        waitForPhase(7);
        return result;
    }

    @Test
    public void a_betsASpotTheCursorNamesSpinsAndClearsTheBoard() throws Exception {
        // The cursor starts on 19 with 500 coins, and the left soft key with no bet leaves the
        // phase unchanged.
        assertEquals("Bet: 19", tooltip());
        assertEquals(500, PlayerState.coins);
        GameDriver.press(GameDriver.SOFT_LEFT); // nothing bet: no spin
        // The first FIRE opens chip choice (phase 2) at the step of 5; UP raises the chip by a
        // multiple of 5, and the second FIRE places it on 19.
        GameDriver.action(Canvas.FIRE);
        assertEquals(2, table.phase);
        assertEquals(5, table.stake);
        GameDriver.action(Canvas.UP);
        int chip = table.stake;
        assertTrue(chip > 5 && chip % 5 == 0);
        GameDriver.action(Canvas.FIRE);
        assertEquals(500 - chip, PlayerState.coins);
        // UP moves the cursor until the tooltip names 20, within 30 presses; two FIREs place a 5
        // chip there, making the stake chip + 5.
        for (int i = 0; i < 30 && !tooltip().equals("Bet: 20"); i++) {
            GameDriver.action(Canvas.UP);
        }
        assertEquals("Bet: 20", tooltip());
        GameDriver.action(Canvas.FIRE);
        GameDriver.action(Canvas.FIRE);
        assertEquals(chip + 5, table.stake);
        // Seed 56 lands on 19. The straight returns chip * 36 and the 5 on 20 is lost, while the
        // message names chip * 35, the win on 19 less its own stake.
        assertEquals("Result: 19 Red", spin(56));
        assertEquals(500 - chip - 5 + chip * 36, PlayerState.coins);
        assertEquals("You win $" + chip * 35 + "!", message());
        GameDriver.action(Canvas.FIRE); // ends the result early
        waitForPhase(1);
        assertEquals(0, table.stake);
        assertEquals(0, ((Vector) get(table, "placedBets")).size());
    }

    @Test
    public void b_eachBetKindCoversItsNumbersAndPaysStakeTimes36OverThem() throws Exception {
        // x, row, numbers covered, their sum, bet 5 on it (1)
        Object[][] spots = { { 0.5f, 0.5f, "00", 1, 37, 1 }, { 0.5f, 2f, "0", 1, 0, 1 },
            { 6.5f, 1.5f, "17", 1, 17, 1 }, { 6.9f, 1.5f, "17,20", 2, 37, 1 },
            { 6.5f, 1.1f, "17,18", 2, 35, 0 }, { 6.9f, 1.9f, "16,17,19,20", 4, 72, 1 },
            { 14f, 0.5f, "3rd column", 12, 234, 0 }, { 14f, 1.5f, "2nd column", 12, 222, 1 },
            { 14f, 2.5f, "1st column", 12, 210, 0 }, { 3f, 3.5f, "1st 12", 12, 78, 0 },
            { 7f, 3.5f, "2nd 12", 12, 222, 1 }, { 11f, 3.5f, "3rd 12", 12, 366, 0 },
            { 2f, 4.5f, "1-18", 18, 171, 1 }, { 4f, 4.5f, "Even", 18, 342, 0 },
            { 6f, 4.5f, "Red", 18, 332, 1 }, { 8f, 4.5f, "Black", 18, 334, 1 },
            { 10f, 4.5f, "Odd", 18, 324, 1 }, { 12f, 4.5f, "19-36", 18, 495, 0 },
            { 14f, 4.5f, "", 0, 0, 0 } };
        // For example, the corner at x 6.9, row 1.9 covers 16 + 17 + 19 + 20 = 72. The last spot
        // covers nothing, so its tooltip is not checked.
        int coins = PlayerState.coins;
        for (int i = 0; i < spots.length; i++) {
            Object[] s = spots[i];
            Vector numbers = pointAt(((Float) s[0]).floatValue(), ((Float) s[1]).floatValue());
            int sum = 0;
            for (int n = 0; n < numbers.size(); n++) {
                sum += ((Integer) numbers.elementAt(n)).intValue();
            }
            assertEquals((String) s[2], ((Integer) s[3]).intValue(), numbers.size());
            assertEquals((String) s[2], ((Integer) s[4]).intValue(), sum);
            if (numbers.size() > 0) {
                assertEquals("Bet: " + s[2], tooltip());
            }
            // Eleven spots carry the flag, each taking a 5 chip: 55 coins.
            if (s[5].equals(1)) {
                GameDriver.action(Canvas.FIRE);
                GameDriver.action(Canvas.FIRE);
            }
        }
        assertEquals(coins - 11 * 5, PlayerState.coins);
        assertEquals("Result: 17 Black", spin(23)); //: straight 180, split 90, corner 45, column and dozen 15, three 18s 10
        // The eight winning bets return 375 in all, so coins end 320 above the start. The
        // message's 335 is 375 less the 40 staked on those eight.
        assertEquals(coins - 55 + 375, PlayerState.coins);
        assertEquals("You win $335!", message());
        GameDriver.action(Canvas.FIRE);
        waitForPhase(1);
    }

    @Test
    public void c_chipLimitsAndTheTableEndsWhenTheCoinsRunOut() throws Exception {
        // With 12 coins, two UPs cap the chip at 12 and three DOWNs bring it to 0, where it stops.
        PlayerState.coins = 12;
        pointAt(0.5f, 2f);
        GameDriver.action(Canvas.FIRE);
        GameDriver.action(Canvas.UP);
        GameDriver.action(Canvas.UP);
        assertEquals("the chip is capped at the coins", 12, table.stake);
        for (int i = 0; i < 3; i++) {
            GameDriver.action(Canvas.DOWN);
        }
        assertEquals("the chip stops at 0", 0, table.stake);
        GameDriver.action(Canvas.FIRE); // a 0 chip places nothing
        assertEquals(1, table.phase);
        assertEquals(12, PlayerState.coins);
        // FIRE at a 0 chip returns to phase 1, and this FIRE restarts chip choice at 5.
        GameDriver.action(Canvas.FIRE);
        assertEquals("the chip starts at the minimum again", 5, table.stake);
        GameDriver.action(Canvas.UP);
        GameDriver.action(Canvas.UP);
        set("random", new Random(20)); // 00
        GameDriver.action(Canvas.FIRE); // all 12 on 0: below the minimum chip, the wheel spins
        // Placing all 12 spends every coin and spins at once, phase 4 or later; the spin loses,
        // and with no coins left the table leaves state 20.
        assertEquals(0, PlayerState.coins);
        assertTrue(table.phase >= 4);
        GameDriver.waitFor("the table to close", new GameDriver.Condition() {
            public boolean holds() {
                return MainScreen.state != 20;
            }
        });
        assertEquals(0, PlayerState.coins);
    }
}
