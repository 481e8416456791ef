import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Blackjack from the main menu. Each round stacks the six-deck shoe after the shuffle
 * (deal order: player, dealer up, player, dealer hole, then every drawn card) and plays the
 * prompts with the keys; coins and texts are read from the game.
 */
public class BlackjackTest {
    @BeforeClass
    public static void toTheTable() {
        GameDriver.toMainMenu();
        GameDriver.toTable(1, 30);
        waitPhase(1);
    }

    static BlackjackTable table() {
        return (BlackjackTable) Casino.instance.lobbyScreen.table;
    }

    static void waitPhase(int phase) {
        GameDriver.waitFor("blackjack state " + phase, () -> table().phase == phase);
    }

    /** Text item of the arrow panel: 0 message, 3 dealer count, 4 player count. */
    static String text(int item) {
        try {
            Field hud = BlackjackTable.class.getDeclaredField("hud");
            hud.setAccessible(true);
            return ((FormattedText) ((ArrowPanel) hud.get(table())).panel.getItem(item)).text;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitText(int item, String value) {
        GameDriver.waitFor(value + " in item " + item, () -> value.equals(text(item)));
    }

    /** Stacks the shoe with these ranks (1 = ace), deals, checks the stake and skips the close-ups. */
    static int deal(int... ranks) {
        waitPhase(1);
        synchronized (GameDriver.canvas()) {
            for (int i = 0; i < ranks.length; i++) {
                CardGame.deck[i] = 25 + ranks[i];
            }
        }
        int coins = PlayerState.coins;
        int bet = table().stake;
        GameDriver.action(Canvas.FIRE);
        waitPhase(2);
        assertEquals(coins - bet, PlayerState.coins);
        GameDriver.action(Canvas.FIRE);
        GameDriver.waitFor("the table view", () -> table().phase > 3);
        return coins;
    }

    /** Answers the prompt of this state: yes/hit is preset, left moves to no/stand. */
    static void answer(int phase, boolean yes) {
        waitPhase(phase);
        if (!yes) {
            GameDriver.action(Canvas.LEFT);
        }
        GameDriver.action(Canvas.FIRE);
    }

    /** Waits for the result, checks coins and message, and goes on to the next round. */
    static void result(int coins, int message) {
        result(coins, Localizer.get(message));
    }

    static void result(int coins, String message) {
        waitPhase(11);
        assertEquals(coins, PlayerState.coins);
        assertEquals(message, text(0));
        GameDriver.action(Canvas.FIRE);
        waitPhase(1);
    }

    @Test
    public void aRoundIsBetDealtPlayedAndPaid() {
        waitPhase(1);
        GameDriver.action(Canvas.UP);
        assertTrue(table().stake > PlayerState.bet && table().stake < 100);
        while (table().stake > PlayerState.bet) {
            GameDriver.action(Canvas.DOWN);
        }
        int coins = deal(10, 9, 6, 7, 3, 10);
        assertEquals("16", text(4));
        assertEquals("9", text(3));
        answer(5, true);
        waitText(4, "19");
        answer(5, false);
        result(coins + 5, 62);
    }

    @Test
    public void dealerHitsSoft17AndStandsOnHard17() {
        int coins = deal(10, 6, 9, 1, 2);
        answer(5, false);
        result(coins, 68);
        coins = deal(10, 10, 9, 7, 2);
        answer(5, false);
        result(coins + 5, 65);
    }

    @Test
    public void acesCountOneOrElevenAndANaturalPaysThreeToTwo() {
        int coins = deal(1, 10, 1, 9, 9);
        assertEquals("12", text(4));
        answer(15, false);
        answer(5, true);
        result(coins + 5, 65);
        coins = deal(1, 10, 13, 8);
        result(coins + 7, 67);
        assertEquals(50, PlayerState.coinCents);
    }

    @Test
    public void insuranceAnsweredBothWays() {
        int coins = deal(10, 1, 9, 13);
        answer(13, true);
        result(coins, 55);
        coins = deal(10, 1, 6, 7);
        answer(13, false);
        answer(5, false);
        result(coins - 5, 64);
    }

    @Test
    public void splitAndDoubleAnsweredBothWays() {
        int coins = deal(5, 10, 5, 8, 6, 10, 10, 4);
        answer(15, true);
        waitPhase(14);
        assertEquals(coins - 10, PlayerState.coins);
        answer(14, true);
        waitText(5, "15");
        assertEquals(coins - 15, PlayerState.coins);
        answer(5, true);
        waitText(5, "19");
        answer(5, false);
        result(coins + 15, Localizer.get(69).replace("$0", "30"));
        coins = deal(5, 10, 4, 8, 13, 13);
        answer(14, false);
        answer(5, true);
        waitText(4, "19");
        answer(5, true);
        result(coins - 5, 63);
    }

    @Test
    public void splitHandsTakeNoDoubleWhileDealtAndHand1IsOfferedOne() {
        int coins = deal(1, 10, 1, 7, 9, 9);
        answer(15, true);
        waitPhase(16);
        GameDriver.action(Canvas.FIRE); // while the split cards are dealt: no action
        waitPhase(5);
        assertEquals(coins - 10, PlayerState.coins);
        answer(5, false);
        answer(5, false);
        result(coins + 10, Localizer.get(69).replace("$0", "20"));
        coins = deal(8, 10, 8, 7, 5, 3, 8, 10);
        answer(15, true);
        answer(5, true); // hand 0 reaches 21, hand 1 holds 11
        answer(14, true);
        assertEquals(coins - 15, PlayerState.coins);
        result(coins + 15, Localizer.get(69).replace("$0", "30"));
    }
}
