/*
 * Plays video poker (item 2, state 40) at a table entered once before the tests. The later tests
 * check hand ranking and the shuffle by setting the game's fields directly. Between key presses
 * the tests wait on the screen's phase. Each write to the hand, the held flags or CardGame.deck is
 * made inside synchronized (GameDriver.canvas()), so the writes happen as one step for any code
 * that also synchronizes on the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Video poker from the main menu, its hand ranking and payouts, and the shuffle. */
public class PokerTest {
    @BeforeClass
    public static void toTheTable() {
        GameDriver.toMainMenu();
        GameDriver.toTable(2, 40);
        waitPhase(1);
    }

    /**
     * Fetched from the lobby screen on each call rather than kept.
     */
    static PokerGameScreen screen() {
        return (PokerGameScreen) Casino.instance.lobbyScreen.table;
    }

    static void waitPhase(int phase) {
        // The lambda captures phase; waitFor fails after 60 seconds.
        GameDriver.waitFor("poker state " + phase, () -> screen().phase == phase);
    }

    /**
     * A card as {rank 1-13, suit 0-3, 1}.
     */
    static int[] card(int rank, int suit) {
        return new int[] {rank, suit, 1};
    }

    @Test
    public void aHandIsDealtHeldDrawnAndPaid() {
        waitPhase(1);
        // DOWN at the bet cannot go lower; UP raises the stake, and the loop lowers it back to the
        // bet before the deal.
        GameDriver.action(Canvas.DOWN);
        assertEquals(PlayerState.bet, screen().stake);
        GameDriver.action(Canvas.UP);
        assertTrue(screen().stake > PlayerState.bet);
        while (screen().stake > PlayerState.bet) {
            GameDriver.action(Canvas.DOWN);
        }
        int coins = PlayerState.coins;
        // FIRE deals; phase 3 is where cards are held, and the level-0 bet of 5 has been taken.
        GameDriver.action(Canvas.FIRE);
        waitPhase(3);
        assertEquals(coins - 5, PlayerState.coins);
        // RIGHT then FIRE holds card 1, a second FIRE releases it, and LEFT then FIRE holds card
        // 0.
        GameDriver.action(Canvas.RIGHT);
        GameDriver.action(Canvas.FIRE);
        waitPhase(3);
        assertTrue(PokerGameScreen.cardHeld[1]);
        GameDriver.action(Canvas.FIRE);
        waitPhase(3);
        assertFalse(PokerGameScreen.cardHeld[1]);
        GameDriver.action(Canvas.LEFT);
        GameDriver.action(Canvas.FIRE);
        waitPhase(3);
        assertTrue(PokerGameScreen.cardHeld[0]);
        // The three of a kind: the held card's rank drawn in two other suits, then two others.
        int[] held = (int[]) screen().hand.elementAt(0);
        // Deck slots 5-8 are the next cards drawn. For i = 0, 1 the rank is the held rank. For i =
        // 2, 3 it is (rank + i - 2) % 13 + 1, the next two ranks, with 13 wrapping to 1. The index
        // is suit * 13 + rank - 1 with suit (held suit + 1 + i) % 4, so the copies avoid the held
        // suit: a held 7 of suit 0 gives 19 and 32.
        int rank = held[0];
        synchronized (GameDriver.canvas()) {
            for (int i = 0; i < 4; i++) {
                int r = i < 2 ? rank : (rank + i - 2) % 13 + 1;
                CardGame.deck[5 + i] = (held[1] + 1 + i) % 4 * 13 + r - 1;
            }
        }
        // The left soft key draws; phase 8 shows the hand's name and phase 9 pays 15 plus the 5
        // staked, ending 15 above the count before the deal.
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitPhase(8);
        assertEquals(Localizer.get(96), screen().message);
        waitPhase(9);
        assertEquals(15, InGameHud.payout);
        assertEquals(coins + 15, PlayerState.coins);
        // A new round: a losing hand, drawn with fire on the deck past the last card.
        waitPhase(1);
        GameDriver.action(Canvas.FIRE);
        waitPhase(3);
        // By the suit * 13 + rank - 1 layout above, these are ranks 2, 5, 7, 9 and 12 in suits 0,
        // 1, 2, 3, 0: no pair, straight or flush.
        int[] nothing = {1, 17, 32, 47, 11};
        synchronized (GameDriver.canvas()) {
            System.arraycopy(nothing, 0, CardGame.deck, 5, 5);
        }
        // After five RIGHT presses the cursor is past card 4, where FIRE draws instead of holding.
        for (int i = 0; i < 5; i++) {
            GameDriver.action(Canvas.RIGHT);
        }
        GameDriver.action(Canvas.FIRE);
        waitPhase(6);
        // Losing keeps this round's 5: the earlier +15 less 5 leaves coins + 10.
        assertEquals(coins + 10, PlayerState.coins);
        waitPhase(1);
    }

    @Test
    public void everyHandIsRankedAndPaidBetTimesItsMultiplePlusTheBet() {
        // Royal flush, straight flush, four of a kind, full house, flush, ace-high straight, three
        // of a kind, two pairs, pair of jacks, pair of aces, pair of tens, ace-low straight, an
        // unordered straight flush, nothing. At stake 5 the payouts are 800, 50, 25, 9, 6, 4, 3,
        // 2, 1, 1, 0, 4, 50, 0 times 5, so tens pay nothing while jacks and aces do.
        int[][][] hands = {
            {card(10, 0), card(11, 0), card(12, 0), card(13, 0), card(1, 0)},
            {card(5, 1), card(6, 1), card(7, 1), card(8, 1), card(9, 1)},
            {card(7, 0), card(7, 1), card(2, 2), card(7, 2), card(7, 3)},
            {card(3, 0), card(9, 1), card(3, 2), card(9, 3), card(3, 1)},
            {card(2, 2), card(5, 2), card(8, 2), card(11, 2), card(13, 2)},
            {card(1, 0), card(13, 1), card(12, 2), card(11, 3), card(10, 0)},
            {card(4, 0), card(9, 1), card(4, 2), card(13, 3), card(4, 1)},
            {card(6, 0), card(12, 1), card(2, 2), card(6, 3), card(12, 0)},
            {card(11, 0), card(3, 1), card(7, 2), card(11, 3), card(9, 0)},
            {card(1, 0), card(3, 1), card(1, 2), card(8, 3), card(9, 0)},
            {card(10, 0), card(2, 1), card(10, 2), card(5, 3), card(7, 0)},
            {card(1, 0), card(2, 1), card(3, 2), card(4, 3), card(5, 0)},
            {card(3, 2), card(1, 2), card(5, 2), card(2, 2), card(4, 2)},
            {card(2, 0), card(5, 1), card(7, 2), card(9, 3), card(11, 0)},
        };
        int[] payouts = {4000, 250, 125, 45, 30, 20, 15, 10, 5, 5, 0, 20, 250, 0};
        waitPhase(1);
        PokerGameScreen screen = screen();
        for (int h = 0; h < hands.length; h++) {
            int coins = PlayerState.coins;
            synchronized (GameDriver.canvas()) {
                // Each case fixes the stake at 5, replaces the hand, turns all five cards face up
                // and calls evaluateHand directly, so no deal or key is involved.
                screen.stake = 5;
                screen.hand.removeAllElements();
                for (int i = 0; i < 5; i++) {
                    screen.hand.addElement(hands[h][i]);
                    PokerGameScreen.cardFaceDown[i] = false;
                }
                screen.evaluateHand();
            }
            assertEquals("hand " + h, payouts[h], InGameHud.payout);
            // A win also returns the 5 staked, so a full house adds 45 + 5 = 50; a loss leaves
            // coins as they were, since nothing was taken here.
            assertEquals("hand " + h, coins + (payouts[h] > 0 ? payouts[h] + 5 : 0), PlayerState.coins);
        }
    }

    @Test
    public void theShuffleGivesEachCardOnce() {
        waitPhase(1);
        // decks runs 1 then 6 (1 + 5): a 52-card deck and a 312-card shoe. Each value in the first
        // 52 * decks slots must be new, and a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        for (int decks = 1; decks <= 6; decks += 5) {
            boolean[] seen = new boolean[52 * decks];
            synchronized (GameDriver.canvas()) {
                screen().shuffle(decks);
                for (int i = 0; i < seen.length; i++) {
                    assertFalse(seen[CardGame.deck[i]]);
                    seen[CardGame.deck[i]] = true;
                }
            }
        }
    }
}
