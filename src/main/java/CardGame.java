/*
 * Base for card games: it shuffles card indices for up to six 52-card decks into a shared static
 * deck and deals them into hands. shuffle pairs each index with a random key and bubble-sorts by
 * key, which leaves the deck in a random order. dealCard then takes the next index, splits it into
 * rank and suit, and appends a three-int card to a Vector. release empties the hand before the
 * base class releases.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Image2D;

abstract class CardGame extends InGameHud {

	/**
	 * Static, so all instances share one deck. shuffle needs deckCount of at most 6, or it indexes
	 * past these arrays.
	 */
	protected static int[] deck = new int[6*52];
	protected static int[] shuffleKeys = new int[6*52];

	Vector hand;
	protected int dealIndex;
	int cardCount;
	Image2D[] cardImages = new Image2D[4];

	abstract void paint(Graphics g);

    protected int tickTimer(int delta, int cap) {
        return super.tickTimer(delta, cap);
    }

	public CardGame(Casino casino) {
		super(casino);
		hand = new Vector();
		timer = 0;
		for (int i = 0; i < 4; i++) {
			cardImages[i] = (Image2D) ResourceCache.load(Casino.suitModelFiles[i]);
		}
	}

	final void shuffle(int deckCount) {
		dealIndex = 0;
		int n = 52 * deckCount;

		for (int i = 0; i < n; i++) {
			shuffleKeys[i] = Casino.random.nextInt();
			deck[i] = i;
		}

		int maxIdx = n - 1;
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			// Sorting the indices by random keys gives a random permutation. Cards with equal keys
			// keep their order.
			for (int i = 0; i < maxIdx; i++) {
				if (shuffleKeys[i] > shuffleKeys[i + 1]) {
					int tmpKey = shuffleKeys[i];
					int tmpCard = deck[i];
					shuffleKeys[i] = shuffleKeys[i + 1];
					deck[i] = deck[i + 1];
					shuffleKeys[i + 1] = tmpKey;
					deck[i + 1] = tmpCard;
					swapped = true;
				}
			}
		}
	}

	/**
	 * For example, index 27 gives rank 2, and index 60 (second deck) gives rank 9. Ranks run from
	 * 1 to 13.
	 */
	static final int cardRank(int cardIdx) {
		return 1 + cardIdx % 13;
	}

	/**
	 * For example, index 27 gives suit 2, and index 60 gives suit 0, because each deck repeats
	 * suits 0 to 3.
	 */
	static final int cardSuit(int cardIdx) {
		return cardIdx / 13 % 4;
	}

	final void dealCard(Vector hand, boolean faceUp) {
		int[] card = new int[3];
		// dealIndex has no bound check, so callers must shuffle again before it reaches 52 times
		// deckCount.
		int cardIndex = deck[dealIndex++];
		card[0] = cardRank(cardIndex);
		card[1] = cardSuit(cardIndex);
		card[2] = faceUp ? 1 : 0;
		hand.addElement(card);
	}

    public void release() {
	if (hand != null)
	    hand.removeAllElements();
	hand = null;
	super.release();
    }
}
