/*
 * Runs one round of five-card draw poker over an M3G scene, with the cards drawn as 2D sprites on
 * top of the rendered scene. tickTimer drives a phase machine: deal face down (0), wait for the
 * bet (1), turn the cards up (2), pick holds (3), slide the deck marker (4), draw and settle (5),
 * then show a loss (6) or play the win blink, sparks and payout flash (7 to 9). handleInput
 * changes the stake in phase 1 and moves the hold cursor in phase 3, passing through state 4 to
 * reach the next phase. The arrays indexed by card slot 0..4 are shared by the tick, input and
 * paint paths, and paint reads them each frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

final class PokerGameScreen extends CardGame {
    World scene;
    Node deckNode;
    Node sparkNode;
    Node glowNode;
    /**
     * Static and shared across instances; a true entry lifts that card 6 px and shows its scene
     * node, and state 5 skips held slots when drawing replacements.
     */
    static boolean[] cardHeld;
    /**
     * When true, drawCards paints the back sprite and drawCardLabels skips the slot's label.
     */
    static boolean[] cardFaceDown;
    /**
     * Holds the card's second field (see setCard) and indexes cardSprites, so valid values are
     * 0..4; -1 marks an empty slot that drawCards skips.
     */
    private int[] cardImageIndexes;

    /**
     * Phase that state 4 hands over to once its 700 ms slide ends.
     */
    private int nextState;
    /**
     * Slot walked by the state 7 blink, kept in 0..4 by wrapping.
     */
    private int cycleIndex;

    /**
     * Set once the mid-slide hold update has run, so the end-of-slide branch does not run it a
     * second time.
     */
    private boolean holdUpdateApplied;
    /**
     * One-shot latch read by shouldUpdateHold and cleared by setNextState, so each slide updates
     * the hold at most once.
     */
    private boolean holdUpdateTaken;
    /**
     * Milliseconds spent in the current phase, built from the elapsed time of each tick and reset
     * on most transitions.
     */
    private int stateTimer;
    /**
     * True only during the state 8 effect; drawStatus then draws message.
     */
    private boolean showingMessage;
    /**
     * Set after 5 s of no input in phase 1; while set, drawStatus draws neither the message nor
     * the payout.
     */
    private boolean betIdle;
    /**
     * Same as betIdle, but for phase 3.
     */
    private boolean holdIdle;
    /**
     * Set once the first card is turned up; gates drawCardLabels until state 8 clears the hand
     * from view.
     */
    private boolean cardsRevealed;
    /**
     * Toggled on each state 9 tick, so the payout text blinks.
     */
    private boolean flashing;
    /**
     * Set when a hand settles and cleared when the result or win display ends.
     */
    private boolean resultPending;
    /**
     * True until the player presses a stake or hold key in the current waiting phase; the idle
     * flags only start counting while it stays true.
     */
    private boolean untouched;

    private Image[] cardSprites;

    static {
        // Node ids that nothing uses
        int[] spareIds = {810538125, 978170832, 619396141, 813120374, 975588583};
        int[] extraIds = {455876664, 259090469, 99684222, 458458913, 256508220};
        int[] backupIds = {514902838, 505071087, 578502488, 588334239, 475575834};
        int[] reserveIds = {128438663, 955134912, 964966663, 98943410, 89111659};
    }

    /**
     * Scene node per card slot; showing a node marks that card as held.
     */
    private static final int[] cardNodeIds = {10954612, 766593521, 603341994, 174206139, 951754272};
    /**
     * X positions of the deck marker: indexes 0..4 are the card slots and 5 is the draw position.
     */
    private static final float[] slotXPositions = {-20.7004F, -20.335F, -19.969F, -19.5874F, -19.2357F, -18.8554F};
    /**
     * Distance of each slot from slot 0, added after the slide animation; for example, slot 5
     * gives -18.8554 - (-20.7004) = 1.845.
     */
    private static final float[] slotOffsets
            = {0.0F, slotXPositions[1] - slotXPositions[0], slotXPositions[2] - slotXPositions[0],
               slotXPositions[3] - slotXPositions[0], slotXPositions[4] - slotXPositions[0],
               slotXPositions[5] - slotXPositions[0]};

    /**
     * Indexed by evaluateHand's handType: 0 royal flush, 1 straight flush, 2 four of a kind, 3
     * full house, 4 flush, 5 straight, 6 three of a kind, 7 two pairs, 8 jacks or better; types 9
     * and 10 pay nothing.
     */
    private static final int[] payoutTable = {800, 50, 25, 9, 6, 4, 3, 2, 1}; // payout multiple per hand type
    /**
     * Vertical pixel shift per card: 0 in place, -6 when held or lifted.
     */
    private static final int[] cardYOffsets = {0, 0, 0, 0, 0};
    private String[] cardLabels;
    private int[] cardColors;

    /**
     * Where the state 9 payout text is drawn, centred on x.
     */
    private int payoutX = 88;
    private int payoutY = 69;
    private int messageX = 63;
    private int messageY = 67;
    /**
     * Hold cursor, 0..5; 0..4 select a card and 5 is the draw position.
     */
    private int slotIndex;

    String message;
    String[] messages;

    /**
     * -1 before state 5 starts; then the slot being redrawn, and 5 once all slots are done.
     */
    protected int drawIndex;

    /**
     * Allocates the slot arrays, loads the scene and sprites, then resets the round;
     * cardImageIndexes must exist before resetGame writes to it.
     */
    public PokerGameScreen(Casino casino, HeadsScene previousScene) {
        super(casino);
        // Text ids 96 for message and 97..106 for messages.
        message = Localizer.get(96);
        timer = 0;
        messages = new String[10];
        messages[0] = Localizer.get(97);
        for (int i = 1; i < 10; i++) {
            messages[i] = Localizer.get(97 + i);
        }
        cardHeld = new boolean[5];
        cardFaceDown = new boolean[5];
        cardLabels = new String[5];
        cardColors = new int[5];

        initScene();

        cardImageIndexes = new int[5];
        cardSprites = new Image[5];

        // Order matters: indexes 0..3 are face images chosen by cardImageIndexes, index 4 is the back
        // drawn for face-down cards.
        cardSprites[0] = (Image) ResourceCache.loadResource("card_front_1.png", true);
        cardSprites[1] = (Image) ResourceCache.loadResource("card_front_2.png", true);
        cardSprites[2] = (Image) ResourceCache.loadResource("card_front_3.png", true);
        cardSprites[3] = (Image) ResourceCache.loadResource("card_front_4.png", true);
        cardSprites[4] = (Image) ResourceCache.loadResource("card_back.png", true);

        // The stake starts at the minimum bet; resetGame clamps it again.
        stake = PlayerState.bet;
        resetGame();
        holdUpdateApplied = false;

        // The spark and glow effects stay hidden until setState(8) turns them on.
        sparkNode.setRenderingEnable(false);
        glowNode.setRenderingEnable(false);
        glowNode.scale(2.0F, 1.0F, 1.0F);
        casino.openOverlay(8);
    }

    protected final void initScene() {
        // The background image is removed and colour clearing is turned off, so rendering does not
        // clear the framebuffer and only the scene's geometry is painted.
        scene = (World) ResourceCache.loadResource("poker.m3g", true);
        scene.getBackground().setImage(null);
        scene.getBackground().setColorClearEnable(false);

        deckNode = SceneUtil.findNode(scene, 47954520);
        sparkNode = SceneUtil.findNode(scene, 360291160);
        glowNode = SceneUtil.findNode(scene, 626353315);

        // Every card node starts hidden, meaning no card is held; the deck marker is parked at the
        // draw position.
        Node card;
        card = SceneUtil.findNode(scene, cardNodeIds[0]);
        card.setRenderingEnable(false);

        card = SceneUtil.findNode(scene, cardNodeIds[1]);
        card.setRenderingEnable(false);

        card = SceneUtil.findNode(scene, cardNodeIds[2]);
        card.setRenderingEnable(false);

        card = SceneUtil.findNode(scene, cardNodeIds[3]);
        card.setRenderingEnable(false);

        card = SceneUtil.findNode(scene, cardNodeIds[4]);
        card.setRenderingEnable(false);

        deckNode.setRenderingEnable(true);
        deckNode.setTranslation(slotXPositions[5], 1.50769F, -0.700644F);
    }

    /**
     * Starts a new round in phase 0. With all five slots back at -1, face down and unheld, the
     * tick path deals again from slot 0.
     */
    protected final void resetGame() {
        for (int i = 0; i < 5; i++) {
            cardImageIndexes[i] = -1;
            cardYOffsets[i] = 0;
            cardHeld[i] = false;
            cardFaceDown[i] = true;
        }
        cardCount = 0;
        drawIndex = -1;
        phase = 0;
        // Clamps the stake: a stake under the minimum bet is raised first, otherwise one above the
        // player's coins is lowered; for example, coins 30 and stake 40 give 30.
        if (stake < PlayerState.bet) {
            stake = PlayerState.bet;
        } else if (stake > PlayerState.coins) {
            stake = PlayerState.coins;
        }
        stateTimer = 0;
        slotIndex = 5;
        holdIdle = false;
        cardsRevealed = false;
        betIdle = false;
        showingMessage = false;
        resultPending = false;
        untouched = true;
        Screen.setCurrent(keys);
    }

    /**
     * Drops every hold, lowers each card and hides all five nodes; used after the draw and around
     * the win blink.
     */
    protected final void releaseHeldCards() {
        for (int i = 0; i < 5; i++) {
            cardYOffsets[i] = 0;
            if (cardHeld[i]) {
                cardHeld[i] = false;
            }
            hideCard(i);
        }
    }

    private void hideCard(int index) {
        Node card = SceneUtil.findNode(scene, cardNodeIds[index]);
        card.setRenderingEnable(false);
    }

    private void showCard(int index) {
        Node card = SceneUtil.findNode(scene, cardNodeIds[index]);
        card.setRenderingEnable(true);
    }

    /**
     * rank 1 shows as A, 2..10 as digits, 11 J, 12 Q, anything higher K; suit 0 or 1 is drawn
     * red.
     */
    private void setCard(int arrayIndex, int rank, int suit) {
        // The suit doubles as the sprite index into cardSprites.
        cardImageIndexes[arrayIndex] = suit;
        if (rank == 1) {
            cardLabels[arrayIndex] = "A";
        } else if (rank < 11) {
            // Ranks 2..10 show their number, so 10 gives the two-character label "10".
            cardLabels[arrayIndex] = "" + rank;
        } else if (rank == 11) {
            cardLabels[arrayIndex] = "J";
        } else if (rank == 12) {
            cardLabels[arrayIndex] = "Q";
        } else {
            cardLabels[arrayIndex] = "K";
        }
        if (suit == 1 || suit == 0) {
            cardColors[arrayIndex] = 0xff0000;
        } else {
            cardColors[arrayIndex] = 0;
        }
    }

    private void setCardFaceDown(int index, boolean faceDown) {
        cardFaceDown[index] = faceDown;
    }

    public final void handleInput(KeyState keyState) {
        super.handleInput(keyState);

        // Soft left, or held key 9, confirms the bet in phase 1; in phase 3 it jumps the cursor to
        // the draw position and draws.
        if (keyState.softLeft || keyState.isHeld(9)) {
            if (phase == 1) {
                Screen.setCurrent(ackKeys);
                betIdle = false;
                setNextState(2);
                playSound(Casino.pokerFirstDealMusic);
            } else if (phase == 3) {
                slotIndex = 5;
                deckNode.setTranslation(slotXPositions[slotIndex], 1.50769F, -0.700644F);
                setNextState(5);
                playSound(Casino.pokerFirstDealMusic);
                holdIdle = false;
            }
            return;
        }
        // Fire in phase 3 toggles the hold on the selected card, or draws when the cursor is on
        // slot 5; both go through the state 4 slide.
        if (keyState.fire || keyState.isHeld(4)) {
            if (phase == 1) {
                Screen.setCurrent(ackKeys);
                betIdle = false;
                setNextState(2);
                playSound(Casino.pokerFirstDealMusic);
            } else if (phase == 3) {
                if (slotIndex < 5) {
                    setNextState(3);
                    cardHeld[slotIndex] = !cardHeld[slotIndex];
                    playSound(Casino.holdMusic);
                } else {
                    setNextState(5);
                    playSound(Casino.pokerFirstDealMusic);
                }
                holdIdle = false;
                untouched = false;
            }
            return;
        }

        if (keyState.up || keyState.isHeld(0)) {
            if (phase == 1) {
                untouched = false;
                // Raises the stake by baseBet, capped at the player's coins; for example, coins
                // 12, baseBet 5 and stake 10 give 15, then 12.
                stake = stake + PlayerState.baseBet;
                if (stake > PlayerState.coins) {
                    stake = PlayerState.coins;
                    return;
                }
            }
            return;
        }
        if (keyState.down || keyState.isHeld(1)) {
            if (phase == 1) {
                untouched = false;
                // Lowers the stake by baseBet, with PlayerState.bet as the floor.
                stake = stake - PlayerState.baseBet;
                if (stake < PlayerState.bet) {
                    stake = PlayerState.bet;
                    return;
                }
            }
            return;
        }
        // Moves the cursor right, up to slot 5, and places the deck marker there at once.
        if (keyState.right || keyState.isHeld(3)) {
            if (phase == 3) {
                if (slotIndex < 5) {
                    slotIndex = slotIndex + 1;
                    deckNode.setTranslation(slotXPositions[slotIndex], 1.50769F, -0.700644F);
                }
            }
        } else {
            // Any other key does nothing.
            if (!keyState.left && !keyState.isHeld(2)) {
                return;
            }
            if (phase == 3) {
                if (slotIndex > 0) {
                    slotIndex = slotIndex - 1;
                    deckNode.setTranslation(slotXPositions[slotIndex], 1.50769F, -0.700644F);
                }
            }
        }
    }

    /**
     * Runs the 700 ms deck animation in state 4 before entering nextAnimState; holdUpdateTaken is
     * cleared so the hold update fires once per call.
     */
    private void setNextState(int nextAnimState) {
        holdUpdateTaken = false;
        nextState = nextAnimState;
        setState(4);
        holdUpdateApplied = false;
        stateTimer = 0;
    }

    /**
     * Advances the current phase by one step and returns the next timer value: 80 by default, or
     * what a node animation returns in states 4 and 8.
     */
    public final int tickTimer(int elapsedTime, int currentTime) {
        super.tickTimer(elapsedTime, currentTime);
        int nextTimer = 80;

        switch (phase) {
            case 0: // State 0: deal animation
                // Puts one face-down card in each tick, giving it the back sprite index 4, until
                // five are out.
                if (cardCount < 5) {
                    cardImageIndexes[cardCount] = 4;
                    setCardFaceDown(cardCount, true);
                    cardCount++;
                } else {
                    setState(1); // dealt, wait for the bet
                    cardCount = 0;
                    playSound(Casino.chipMusic);
                }
                break;
            case 1: // State 1: waiting for the bet
                if (untouched) {
                    if (stateTimer > 5000) {
                        betIdle = true; // set after 5 s without input
                    }
                }
                // The idle check runs before this addition, so betIdle sets on the first tick
                // after more than 5000 ms.
                stateTimer += elapsedTime;
                break;
            case 2: // State 2: turning the cards over
                if (cardCount < 5) {
                    // dealCard appends to hand, which setState(2) emptied, so element cardCount is
                    // the card just dealt.
                    dealCard(hand, true);
                    int[] cardData = (int[]) hand.elementAt(cardCount);
                    setCard(cardCount, cardData[0], cardData[1]);
                    setCardFaceDown(cardCount, false);
                    cardsRevealed = true;
                    cardCount++;
                } else {
                    setState(3); // turned over, wait for the player
                    playSound(Casino.chipMusic);
                    stateTimer = 0;
                    untouched = true;
                }
                break;
            case 3: // State 3: the player chooses the cards to hold
                if (untouched && stateTimer > 5000) {
                    holdIdle = true; // set after 5 s without input
                }
                stateTimer += elapsedTime;
                break;
            case 4: // State 4: cards slide (interpolated)
                if (stateTimer <= 700) {
                    // Plays the deck slide from its animation track, then shifts it by the
                    // selected slot's offset from slot 0.
                    nextTimer = deckNode.animate(stateTimer);
                    deckNode.translate(slotOffsets[slotIndex], 0.0F, 0.0F);
                    if (shouldUpdateHold()) {
                        updateHoldPosition(slotIndex);
                        holdUpdateApplied = true;
                    }
                } else {
                    // If a long tick jumped past 700 ms before the mid-point update ran, the hold
                    // change is still applied once here.
                    if (!holdUpdateApplied && shouldUpdateHold()) {
                        updateHoldPosition(slotIndex);
                    }
                    // Resets the animation to time 0 and keeps the marker at the selected slot
                    // before switching phase.
                    nextTimer = deckNode.animate(0);
                    deckNode.translate(slotOffsets[slotIndex], 0.0F, 0.0F);
                    setState(nextState);
                }
                stateTimer += elapsedTime;
                break;
            case 5: // State 5: draw and settle
                // First tick: every unheld card turns face down; later ticks replace one slot
                // each.
                if (drawIndex == -1) {
                    for (int i = 0; i < cardHeld.length; i++) {
                        if (!cardHeld[i]) {
                            setCardFaceDown(i, true);
                        }
                    }
                    drawIndex = 0;
                } else if (drawIndex < cardHeld.length) {
                    if (!cardHeld[drawIndex]) {
                        int[] newCardData = new int[3];
                        // Takes the next card from the shuffled deck; the third entry 1 is stored
                        // in hand with the card.
                        int cardVal = deck[dealIndex];
                        dealIndex = dealIndex + 1;
                        newCardData[0] = cardRank(cardVal);
                        newCardData[1] = cardSuit(cardVal);
                        newCardData[2] = 1;

                        hand.setElementAt(newCardData, drawIndex);
                        setCard(drawIndex, newCardData[0], newCardData[1]);
                        // The new card is lifted and its node shown, so fresh draws stand out;
                        // releaseHeldCards lowers them all before scoring.
                        holdCard(drawIndex);
                        setCardFaceDown(drawIndex, false);
                    }
                    drawIndex = drawIndex + 1;
                } else {
                    releaseHeldCards();
                    evaluateHand();
                    stateTimer = 0;
                    resultPending = true;
                    // A paying hand goes to the win blink (7); otherwise the loss display (6).
                    if (payout > 0) {
                        cycleIndex = 0;
                        setState(7);
                        playSound(Casino.winPokerMusic);
                    } else {
                        setState(6); // show the result
                        playSound(Casino.loseMusic);
                    }
                }
                break;
            case 6: // State 6: the result is shown
                if (stateTimer > 3000) { // the game goes on after 3 s
                    // Below the level step the round is not restarted; outOfCoins is raised and
                    // resultPending cleared.
                    if (PlayerState.coins > PlayerState.getStepForLevel()) {
                        resetGame();
                    } else {
                        // The phase stays 6, so this check repeats on each later tick.
                        PlayerState.outOfCoins = true;
                    }
                    resultPending = false;
                }
                stateTimer += elapsedTime;
                break;
            case 7: // State 7: win animation (cards blink)
                // Each tick lowers one card and lifts the next; from 0 it lowers 0 and lifts 1,
                // ending at 2, then lowers 2 and lifts 3, ending at 4.
                if (stateTimer < 2000) {
                    releaseCard(cycleIndex);
                    cycleIndex = cycleIndex + 1;
                    if (cycleIndex > 4) cycleIndex = 0;
                    holdCard(cycleIndex);
                    cycleIndex = cycleIndex + 1;
                    if (cycleIndex > 4) cycleIndex = 0;
                    stateTimer += elapsedTime;
                } else if (stateTimer < 3000) {
                    releaseHeldCards();
                    stateTimer += elapsedTime;
                } else {
                    releaseHeldCards();
                    stateTimer = 0;
                    resultPending = false;
                    setState(8); // win effect animation
                }
                break;
            case 8: // State 8: win effect animation (sparks)
                if (stateTimer < 1300) {
                    nextTimer = sparkNode.animate(stateTimer);
                    int glowTimer = glowNode.animate(stateTimer);
                    // Uses the sooner of the two animations' next timer values.
                    if (glowTimer < nextTimer) {
                        nextTimer = glowTimer;
                    }
                    showingMessage = true;
                    stateTimer += elapsedTime;
                } else {
                    showingMessage = false;
                    sparkNode.animate(0);
                    sparkNode.setRenderingEnable(false);
                    glowNode.animate(0);
                    glowNode.setRenderingEnable(false);
                    // Hides the effects and starts the payout flash with the text visible.
                    flashing = true;
                    setState(9); // transition
                    stateTimer = 0;
                }
                break;
            case 9: // State 9: transition animation (the payout blinks)
                // After 1.5 s of blinking, a new round starts at phase 0.
                if (stateTimer > 1500) {
                    resetGame();
                    flashing = false;
                    stateTimer = 0;
                } else {
                    flashing = !flashing;
                    stateTimer += elapsedTime;
                }
                break;
        }

        return nextTimer;
    }

    // Updates the highlighted card position
    private void updateHoldPosition(int index) {
        if (!cardHeld[index]) {
            cardYOffsets[index] = 0;
            hideCard(index);
        } else {
            cardYOffsets[index] = -6;
            showCard(index);
        }
    }

    // Holds a card
    private void holdCard(int index) {
        // Does nothing if the card is already held.
        if (!cardHeld[index]) {
            cardHeld[index] = true;
            cardYOffsets[index] = -6;
            showCard(index);
        }
    }

    // Releases a card
    private void releaseCard(int index) {
        if (cardHeld[index]) {
            cardHeld[index] = false;
            cardYOffsets[index] = 0;
            hideCard(index);
        }
    }

    // Checks whether the animation must be triggered
    private boolean shouldUpdateHold() {
        // True only once per slide, after 350 ms, and only when the slide leads back to the hold
        // phase.
        if (nextState == 3 && stateTimer > 350 && !holdUpdateTaken) {
            holdUpdateTaken = true;
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        // The 3D scene is drawn first into a viewport that starts 20 px down; the target is
        // released in finally, so it is freed even if render throws. The 2D cards and status are
        // drawn after it, over the scene.
        WorldScreen.graphics3D.bindTarget(graphics);
        WorldScreen.graphics3D.setViewport(0, 20, 176, 188);
        try {
            WorldScreen.graphics3D.render(scene);
        } finally {
            WorldScreen.graphics3D.releaseTarget();
        }

        drawCards(graphics);
        drawStatus(graphics);
        if (menuOpen && Casino.alphaSupported) {
            // Dims the screen only while the menu is open and the device supports alpha.
            dimScreen(graphics);
        }
    }

    protected final void drawCards(Graphics graphics) {
        for (int i = 0; i < 5; i++) {
            // Slots at -1 are empty and not drawn; slot i is centred at x = 40 + 23i, so slot 2 is
            // at 86.
            if (cardImageIndexes[i] != -1) {
                if (cardFaceDown[i]) {
                    graphics.drawImage(cardSprites[4], 40 + i * 23, 65 + cardYOffsets[i], Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawImage(cardSprites[cardImageIndexes[i]], 40 + i * 23, 65 + cardYOffsets[i], Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        if (cardsRevealed) {
            drawCardLabels(graphics);
        }
    }

    protected final void drawStatus(Graphics graphics) {
        // Only one of the texts is drawn: an idle flag hides both, the win message takes priority,
        // and the payout is drawn only while flashing is true.
        paintHud(graphics, stake);
        graphics.setColor(0x29ff18);

        if (betIdle) {
            return;
        } else if (holdIdle) {
            return;
        } else if (showingMessage) {
            graphics.setFont(Settings.bodyFont);
            graphics.drawString(message, messageX, messageY, Graphics.TOP | Graphics.HCENTER);
            graphics.setFont(Settings.titleFont);
            return;
        }

        if (flashing) {
            graphics.setFont(Settings.captionFont);
            graphics.drawString("$" + payout, payoutX, payoutY, Graphics.TOP | Graphics.HCENTER);
            graphics.setFont(Settings.titleFont);
        }
    }

    private void drawCardLabels(Graphics graphics) {
        // Labels sit 2 px below each card's top and use that card's colour.
        for (int i = 0; i < cardCount; i++) {
            if (!cardFaceDown[i]) {
                graphics.setColor(cardColors[i]);
                graphics.drawString(cardLabels[i], 40 + i * 23, 65 + cardYOffsets[i] + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Entering phase 2 starts a hand: it puts the cursor on slot 0, empties and reshuffles, and
     * takes the stake from the coins.
     */
    private void setState(int newState) {
        phase = newState;
        if (phase == 2) { // State 2: deal
            slotIndex = 0;
            deckNode.setTranslation(slotXPositions[0], 1.50769F, -0.700644F);
            clearHand();
            shuffle(1);
            PlayerState.addCoins(-stake);
        } else if (phase == 8) { // on to the effect animation
            // Removes the dealt cards from view before the spark effect.
            for (int i = 0; i < cardCount; i++) {
                cardImageIndexes[i] = -1;
                cardsRevealed = false;
            }
            sparkNode.setRenderingEnable(true);
            glowNode.setRenderingEnable(true);
        }
    }

    /**
     * Empties the hand and drops all holds.
     */
    protected final void clearHand() {
        hand.removeAllElements();
        for (int i = 0; i < cardHeld.length; i++) {
            cardHeld[i] = false;
        }
        cardCount = 0;
    }

    // Ranks the current five cards
    final void evaluateHand() {
        payout = 0;
        int secondPairRank = 0;         // rank of the second pair
        int groupRank = 0;              // rank of the first pair, three or four of a kind
        int[] rankCounts = new int[13];
        int handType = 4;                // flush by default
        int firstSuit = 0;              // suit of the first card
        int minRank = 13;
        int maxRank = 0;

        for (int i = 0; i < hand.size(); i++) {
            int[] card = (int[]) hand.elementAt(i);
            // This writes 14 into the hand's own card array, so the later rank comparisons in
            // discardNonMatching use 14 for aces.
            if (card[0] == 1) card[0] = 14; // an ace is 1 and counts as 14

            // Maps ranks 2..14 to indexes 0..12, so a jack is 9 and an ace is 12.
            int rank = card[0] - 2;
            rankCounts[rank]++;

            if (rank < minRank) minRank = rank;
            if (rank > maxRank) maxRank = rank;

            if (i == 0) {
                firstSuit = card[1];   // suit of the first card
            } else if (firstSuit != card[1]) {
                handType = 10;         // one suit differs: no flush or straight flush
            }
        }

        // Counts pairs, threes and fours of a kind
        if (handType != 4) {
            for (int rank = 0; rank < 13; rank++) {
                switch (rankCounts[rank]) {
                    case 2: // pair
                        if (handType == 6) {
                            handType = 3; // three of a kind plus a pair = full house
                        } else if (handType == 9) {
                            // Two pair: groupRank keeps the first pair found (lower rank),
                            // secondPairRank the second.
                            handType = 7; // two pairs
                            secondPairRank = rank;
                        } else {
                            handType = 9; // one pair
                            groupRank = rank;
                        }
                        break;
                    case 3: // three of a kind
                        if (handType == 9) {
                            handType = 3; // pair + three of a kind = full house
                        } else {
                            handType = 6;
                            groupRank = rank;
                        }
                        break;
                    case 4: // four of a kind
                        handType = 2;
                        groupRank = rank;
                        break;
                }
            }

            // A single pair pays only at index 9 or above, that is jacks, queens, kings or aces.
            if (handType == 9 && groupRank >= 9) {
                handType = 8; // pair of jacks or better
            }
            // Turns the indexes back into card ranks to match hand entries; a low pair or no pair
            // also reaches here but is not discarded or paid.
            secondPairRank += 2;
            groupRank += 2;
        }

        // Straight needs five distinct ranks spanning exactly 4, or A-2-3-4-5 with the ace low;
        // type 10 means no repeats were found.
        if ((handType == 4 || handType == 10) && (maxRank - minRank == 4
                || rankCounts[12] + rankCounts[0] + rankCounts[1] + rankCounts[2] + rankCounts[3] == 5)) {
            if (handType == 10) {
                handType = 5; // straight
            } else if (minRank == 8) {
                handType = 0; // royal flush
            } else {
                handType = 1; // straight flush
            }
        }

        // Chooses the cards to keep
        switch (handType) {
            case 0:
            case 1:
            case 3: // full house
            case 4: // flush
            case 5: // straight
                discardOthers(-1); // keep them all
                break;
            case 2: // four of a kind
            case 6: // three of a kind
            case 8: // jacks or better
                discardOthers(groupRank);
                break;
            case 7: // two pairs
                discardNonMatching(groupRank, secondPairRank);
                break;
        }

        // Types 9 (low pair) and 10 (nothing) leave payout at 0.
        if (handType < 9) {
            applyPayout(payoutTable[handType]);
        }
    }

    // Keeps only the given rank and turns the others face down
    protected final void discardNonMatching(int keepRank1, int keepRank2) {
        // A negative first rank keeps every card face up.
        if (keepRank1 < 0) return;

        if (keepRank2 < 0) {
            for (int i = 0; i < hand.size(); i++) {
                int[] card = (int[]) hand.elementAt(i);
                if (card[0] != keepRank1) {
                    setCardFaceDown(i, true);
                }
            }
        } else {
            for (int i = 0; i < hand.size(); i++) {
                int[] card = (int[]) hand.elementAt(i);
                if (card[0] != keepRank1 && card[0] != keepRank2) {
                    setCardFaceDown(i, true);
                }
            }
        }
    }

    // Keeps only the given rank and discards the others
    protected final void discardOthers(int keepRank) {
        discardNonMatching(keepRank, -1);
    }

    /**
     * The stake was taken when the hand was dealt, so it is returned along with the winnings; for
     * example, stake 10 with a full house (9) sets payout 90 and adds 100 coins.
     */
    final void applyPayout(int multiplier) {
        payout = stake * multiplier;
        PlayerState.addCoins(payout + stake);
    }

    /**
     * Drops the references to the scene, nodes and strings before the superclass release.
     */
    public final void release() {
        scene = null;
        cardColors = null;
        cardLabels = null;
        cardHeld = null;
        casino = null;
        glowNode = null;
        sparkNode = null;
        deckNode = null;
        cardFaceDown = null;
        message = null;
        for (int i = 0; i < 10; i++) {
            messages[i] = null;
        }
        messages = null;
        super.release();
    }

    /**
     * While the bet is open, the menu gets the ackKeys key set, and closing the menu restores
     * keys.
     */
    public final void onMenuOpened() {
        if (phase == 1) {
            Screen.setCurrent(ackKeys);
        }
    }

    public final void onMenuClosed() {
        if (phase == 1) {
            Screen.setCurrent(keys);
        }
    }
}
