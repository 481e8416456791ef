/*
 * Runs a single-player blackjack table on a loaded 3D world, driven by tickTimer, which dispatches
 * on the inherited phase value to one handler per state. A round moves from betting (1) through
 * close-ups of the first two player cards (2) and the reveal (3), then the insurance (13), split
 * (15, 16) and double (14) offers, hit or stand (5, 6), dealer draws (8, 9, 10) and settlement
 * (11, 12), after which resetTable starts again. Player choices arrive only through the static
 * pendingAction, where 2 accepts or hits and 1 declines or stands. Hands are Vectors of int[]
 * cards. Each card is drawn by selecting its number group and suit textures, then posing one of
 * ten slot animations, with dealer slots 0 to 4 and player slots 5 to 9.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * Relies on CardGame for phase, stake, deck, dealIndex, casino, the key sets and cardImages, and
 * adds the blackjack rules and scene handling.
 */
final class BlackjackTable extends CardGame {

    /**
     * A card[2] of 0 means face down; handValue skips such cards unless showAll is true.
     */
    private Vector dealerHand;      // each card is int[]: {rank, suit, faceUp}
    /**
     * Index 1 stays empty unless handleSplit moves a card into it.
     */
    private Vector[] playerHands; // 2 hands for split
    private boolean hasSplit;
    private boolean hasInsurance;
    /**
     * Only advanceHand raises this and only resetTable clears it, so dealing and split setup
     * always work on hand 0.
     */
    private int activeHand;       // 0 or 1
    /**
     * Set by handleDouble; while true, evaluateHand queues a stand instead of prompting again.
     */
    private boolean doubled;
    private ArrowPanel hud;
    /**
     * Index into the active hand for the close-ups in state 2; it goes from 0 to 1 and then the
     * close-ups end.
     */
    private int closeUpCard;
    /**
     * Position of the last drawn card, capped at 4, written by hitHand and dealerPlay and read
     * again in states 6 and 9 to finish that card's pose.
     */
    private int lastPosition;
    /**
     * Milliseconds since the last playAnim; it is the world time for every animate call and for
     * the 300 ms, timeLimit and 3000 ms checks.
     */
    private int elapsed;
    /**
     * Stake of the last confirmed bet, which resetTable offers again as the next starting stake.
     */
    private int savedBet;
    /**
     * Static, so a value set through setPendingAction reaches whichever table is ticking; -1 means
     * nothing is pending.
     */
    private static int pendingAction;
    private World scene;
    private AnimationController dealAnim;
    /**
     * Ten slot controllers; only one has weight at a time after pickCardSlot runs.
     */
    private AnimationController[] cardAnims;
    /**
     * Length in milliseconds of each close-up in state 2 before it moves to the next card.
     */
    private int timeLimit;
    /**
     * One group per card number, named "00" to "13"; showCard renders at most one of them.
     */
    private Group[] numberGroups = new Group[14];
    private Texture2D suitTexture;
    private Image2D blackImageB;
    private Image2D redImageB;
    private Image2D redImageC;
    private Image2D blackImageC;
    private Texture2D colorTextureB;
    private Texture2D colorTextureC;
    /**
     * Camera 0 is active during betting and settlement, camera 1 during the close-ups, and camera
     * 2 from the reveal onward.
     */
    private Camera[] cameras;
    private Group playerGroup;
    private Group insuranceGroup;
    private Group splitGroup;
    /**
     * Cleared by pickCardSlot and set once elapsed passes 300 ms, which lets states 3, 6, 9 and 16
     * finish a card.
     */
    private boolean animDone;
    /**
     * Skip flag for the close-ups and the result pause; setState clears it on every state change.
     */
    private boolean stopRequested;
    private HeadsScene heads;
    /**
     * Shot index passed to playBlackjackShot: 0 for betting and settlement, 1 for the close-ups, 2
     * afterwards.
     */
    private int headsStage;
    /**
     * The codes used are -1 for a bust or loss, -2 for a bust found at settlement, 1 for a win and
     * 2 for a push; dealerPlay reads any negative value as a hand that needs no dealer play.
     */
    private int[] handStates;     // per hand: bet amount, then a result code (negative if lost)
    /**
     * Which split hand is being dealt its second card while in state 16.
     */
    private int splitIndex;
    /**
     * Static and rewritten only by handValue calls on hands holding an ace; isSoft17 reads it
     * right after dealerPlay computes the dealer's total.
     */
    private static boolean aceAsEleven = false;

    // Constructor
    public BlackjackTable(Casino controller, HeadsScene parent) {
        // super must run first because casino, which is used at the end of construction, comes
        // from CardGame.
        super(controller);
        heads = parent;
        hud = new ArrowPanel();
        dealerHand = new Vector();
        playerHands = new Vector[2];
        handStates = new int[2];
        for (int i = 0; i < 2; i++) {
            playerHands[i] = new Vector();
        }
        // The array is allocated before setupScene, which fills it, and resetTable runs after
        // setupScene because it needs the cameras, groups and slot controllers.
        cardAnims = new AnimationController[10];
        setupScene();
        resetTable();
        casino.openOverlay(6);
    }

    /**
     * Finds the scene objects by user ID or by name, keeps the textures and images that showCard
     * swaps, and sets up the three cameras; it must run before any other method uses the scene.
     */
    private void setupScene() {
        scene = (World) ResourceCache.loadResource("blackjack.m3g", true);
        System.gc();
        // With the background image removed and colour clearing off, each render draws over
        // whatever the target already holds.
        scene.getBackground().setImage(null);
        scene.getBackground().setColorClearEnable(false);

        dealAnim = (AnimationController) scene.find(608029186);
        scene.find(52579995);
        timeLimit = 1333;
        suitTexture = (Texture2D) scene.find(909651877);
        colorTextureB = (Texture2D) scene.find(365345155);
        // The B and C textures start with their loaded images as the red variants, and the black
        // variants are taken from two other textures.
        blackImageB = ((Texture2D) scene.find(847931033)).getImage();
        redImageB = ((Texture2D) scene.find(365345155)).getImage();
        colorTextureC = (Texture2D) scene.find(626076636);
        blackImageC = ((Texture2D) scene.find(840880660)).getImage();
        redImageC = ((Texture2D) scene.find(626076636)).getImage();
        // The heads scene is rendered into a 64x64 image, which becomes the texture of appearance
        // 757738144.
        Image headsImage = Image.createImage(64, 64);
        heads.renderToImage(headsImage, 64, 64);
        headsStage = 0;
        heads.playBlackjackShot(headsStage);
        heads.startBlinkLeft();
        Appearance headsAppearance = (Appearance) scene.find(757738144);
        headsAppearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, headsImage)));

        // Controllers are found by name, "ac_position0" to "ac_position9", and start at weight 0
        // so that no slot moves until pickCardSlot picks one.
        for (int i = 0; i < 10; i++) {
            cardAnims[i] = (AnimationController) SceneUtil.findObject(scene, "ac_position" + i);
            cardAnims[i].setWeight(0.0F);
        }

        Group numberContainer = (Group) scene.find(149887397);
        // Names are padded to two digits, so 7 looks up "07" and 12 looks up "12".
        for (int g = 0; g <= 13; g++) {
            numberGroups[g] = SceneUtil.findGroup(numberContainer,
                    g < 10 ? "0" + g : "" + g, true);
            numberGroups[g].setRenderingEnable(false);
        }

        cameras = new Camera[3];
        cameras[1] = (Camera) scene.find(721389895);
        SceneUtil.setFieldOfView(cameras[1], 48.222F);
        SceneUtil.setAspectRatio(cameras[1], 0.9361702F);
        cameras[2] = (Camera) scene.find(744561837);
        SceneUtil.setFieldOfView(cameras[2], HeadsScene.blackjackFovs[2]);
        SceneUtil.setAspectRatio(cameras[2], 0.9361702F);

        cameras[0] = (Camera) scene.find(855422940);
        SceneUtil.setFieldOfView(cameras[0], HeadsScene.blackjackFovs[0]);
        // The aspect ratio comes from the XRender and YRender user ints of the camera's parent.
        // For example, XRender 240 and YRender 320 give xRes 176 and an aspect of 176 / 222.6 ≈
        // 0.79.
        int xRes = (int) (SceneUtil.getUserInt(cameras[0].getParent(), "XRender") * 0.73333335F);
        int yRes = SceneUtil.getUserInt(cameras[0].getParent(), "YRender");
        float aspectY = xRes / (yRes * 0.6956522F);
        SceneUtil.setAspectRatio(cameras[0], aspectY);

        playerGroup = (Group) scene.find(1057976993);
        insuranceGroup = (Group) scene.find(261751986);
        splitGroup = (Group) scene.find(67416518);
        // Only the player group starts visible; the split and insurance groups appear through
        // setGroupsVisible once their flags are set.
        playerGroup.setRenderingEnable(true);
        insuranceGroup.setRenderingEnable(false);
        splitGroup.setRenderingEnable(false);
    }

    /**
     * Clears both hands and every per-round flag, points the HUD at the bet prompt and returns to
     * state 1 with the betting keys active.
     */
    private void resetTable() {
        shuffle(6);
        for (int h = 0; h < 2; h++) {
            playerHands[h].removeAllElements();
            handStates[h] = 0;
        }
        dealerHand.removeAllElements();
        closeUpCard = 0;
        activeHand = 0;
        hasSplit = false;
        hasInsurance = false;
        doubled = false;
        hud.setTextEnabled(false);
        hud.setAltMode(false);
        hud.showBetPrompt();
        pendingAction = -1;
        setGroupsVisible(true);
        scene.setActiveCamera(cameras[0]);
        headsStage = 0;
        heads.playBlackjackShot(headsStage);

        // Puts every slot controller back to weight 0 so that cards from the last round stop
        // posing.
        for (int i = 0; i < 10; i++) {
            cardAnims[i].setWeight(0.0F);
        }

        // The bounds are checked in order: a stake below PlayerState.bet is raised to it,
        // otherwise it is capped at coins. On the first round savedBet is 0, so the stake starts
        // at PlayerState.bet.
        stake = savedBet;
        if (stake < PlayerState.bet) {
            stake = PlayerState.bet;
        } else if (stake > PlayerState.coins) {
            stake = PlayerState.coins;
        }

        scaleStack(playerGroup, stake);
        Screen.setCurrent(keys);
        setState(1);
    }
    // Toggle visibility of the player, split and insurance groups

    private void setGroupsVisible(boolean visible) {
        // A false argument hides all three groups; a true one always shows the player group, and
        // shows split and insurance only when that option was taken.
        splitGroup.setRenderingEnable(visible ? hasSplit : false);
        insuranceGroup.setRenderingEnable(visible ? hasInsurance : false);
        playerGroup.setRenderingEnable(visible);
    }

    /**
     * Restarts the shared clock: elapsed and the frame timer go to 0, so every timing check counts
     * from this call. A null argument only restarts the clock.
     */
    private void playAnim(AnimationController anim) {
        casino.resetFrameTimer();
        elapsed = 0;
        if (anim != null) {
            anim.setWeight(1.0F);
            anim.setPosition(0.0F, elapsed);
        }
    }

    /**
     * A number of -1 hides every number group and leaves the textures alone; 0 to 13 shows that
     * one group. suit indexes cardImages, and the red suits 0 and 1 use a different pair of
     * images from the other suits.
     */
    private void showCard(int number, int suit) {
        for (int i = 0; i <= 13; i++) {
            numberGroups[i].setRenderingEnable(i == number);
        }
        if (number >= 0 && number <= 13) {
            // The suit picks the face image, and suits 0 and 1 switch both colour textures to the
            // red images; the early return keeps the black images from overwriting them.
            suitTexture.setImage(cardImages[suit]);
            if (suit == 1 || suit == 0) {
                colorTextureB.setImage(redImageB);
                colorTextureC.setImage(redImageC);
                return;
            }
            colorTextureB.setImage(blackImageB);
            colorTextureC.setImage(blackImageC);
        }
    }

    public final void handleInput(KeyState input) {
        super.handleInput(input);
    }

    /**
     * Ends the round: camera 0 and shot 0 come back, both hands are posed, number groups are
     * hidden, and the outcome's music and blink play before state 11 holds the result.
     */
    private void settleRound(int messageId, boolean isWin) {
        headsStage = 0;
        heads.playBlackjackShot(headsStage);
        scene.setActiveCamera(cameras[0]);
        revealHands(true);
        revealHands(false);
        // A number of -1 hides all number groups, and the range check means the suit of -1 is
        // never used as an index.
        showCard(-1, -1);
        hud.showMessage(Localizer.get(messageId));
        if (isWin) {
            playSound(Casino.winMusic);
            heads.startBlinkRight();
        } else {
            playSound(Casino.loseMusic);
            heads.startBlinkLeft();
        }
        hud.setTextEnabled(false);
        setState(11);
    }

    /**
     * When player is true with a split, only the first and last card of each split hand is redrawn.
     * Otherwise every card of hand 0 (player) or of the dealer is redrawn, keeping face-down cards
     * hidden.
     */
    private void revealHands(boolean player) {
        // In a split each hand has only two player slots, so only each hand's first and last cards
        // are redrawn.
        if (player && hasSplit) {
            for (int h = 0; h < 2; h++) {
                animateCard(true, false, 0, h);
                int cardCount = playerHands[h].size();
                if (cardCount > 0) {
                    animateCard(true, false, cardCount - 1, h);
                }
            }
        } else {
            Vector hand = player ? playerHands[0] : dealerHand;
            for (int c = 0; c < hand.size(); c++) {
                int position = c;
                // Each side has five slots, so a sixth or later card is posed in slot position 4.
                if (c > 4) {
                    position = 4;
                }
                int[] card = (int[]) hand.elementAt(c);
                boolean faceDown = card[2] == 0;
                animateCard(player, faceDown, position, 0);
            }
        }
    }

    /**
     * Judges the active hand after a card or a declined offer. A bust is marked -1 and play moves
     * on, as it does on exactly 21. Otherwise the hand stays in state 5 with a stand queued after
     * a double, a hit queued for a one-card hand, or the hit/stand prompt. For example, a value of
     * 22 sets handStates to -1 and calls advanceHand.
     */
    private void evaluateHand() {
        int value = handValue(playerHands[activeHand], true);
        boolean dealerTurn = false;
        if (value > 21) {
            handStates[activeHand] = -1;
            dealerTurn = advanceHand();
        } else if (value == 21) {
            dealerTurn = advanceHand();
        }
        // dealerTurn is false when advanceHand moved to hand 1 without offering it a double, so
        // hand 1 then gets state 5 here.
        if (!dealerTurn) {
            if (doubled) {
                pendingAction = 1;
            } else if (playerHands[activeHand].size() < 2) {
                pendingAction = 2;
            } else {
                hud.showHitOrStand();
            }
            setState(5);
        }
    }

    /**
     * Poses the card at its slot's 300 ms end pose and renders it into heads frame 0. elapsed is
     * 0 here because pickCardSlot has just called playAnim.
     */
    private void animateCard(boolean player, boolean hidden, int position, int handNumber) {
        int slot = pickCardSlot(player, hidden, position, handNumber);
        cardAnims[slot].setPosition(300.0F, elapsed);
        scene.animate(elapsed);
        // The three groups are left out of this render and restored after it, so only the table
        // and the cards reach the heads frame.
        setGroupsVisible(false);
        // The target is heads frame 0 rather than the screen; finally releases it even if render
        // throws, since a bound Graphics3D refuses another bind.
        WorldScreen.graphics3D.bindTarget(heads.getFrame(0).getGraphics());
        WorldScreen.graphics3D.setViewport(0, 0, 176, 188);
        try {
            WorldScreen.graphics3D.render(scene);
        } finally {
            WorldScreen.graphics3D.releaseTarget();
        }
        setGroupsVisible(true);
    }

    /**
     * When player is true the card is read from playerHands[handNumber], otherwise from
     * dealerHand. Returns the slot index and leaves only that slot's animation weighted.
     */
    private int pickCardSlot(boolean player, boolean hidden, int position, int handNumber) {
        Vector hand = player ? playerHands[handNumber] : dealerHand;
        int[] card = (int[]) hand.elementAt(position);
        if (hidden) {
            // A face-down card shows number group 0 with its own suit.
            showCard(0, card[1]);
        } else {
            showCard(card[0], card[1]);
        }
        animDone = false;
        int slot = position;
        // In a split, hand 0 uses slot 0 for its first card and slot 1 for any later card, and
        // hand 1 uses slots 3 and 4. Player slots are then shifted by 5. For example, hand 1 at
        // position 2 gives 4 + 5 = 9, and an unsplit third player card gives 2 + 5 = 7.
        if (player && hasSplit) {
            if (handNumber == 0 && position > 0) {
                slot = 1;
            } else if (handNumber == 1) {
                if (position == 0) {
                    slot = 3;
                } else {
                    slot = 4;
                }
            }
        }
        if (player) {
            slot += 5;
        }
        // playAnim restarts elapsed at 0 for the chosen slot and every other slot is muted; the
        // animate call then applies the pose at time 0.
        for (int a = 0; a < 10; a++) {
            if (a == slot) {
                playAnim(cardAnims[a]);
            } else {
                cardAnims[a].setWeight(0.0F);
            }
        }
        scene.animate(elapsed);
        return slot;
    }

    /**
     * Clearing stopRequested here keeps a skip press from carrying into the next state.
     */
    private void setState(int stateId) {
        phase = stateId;
        stopRequested = false;
    }

    /**
     * The only entry point through which outside code passes choices into the round; 2 accepts or
     * hits and 1 declines or stands.
     */
    public static final void setPendingAction(int action) {
        pendingAction = action;
    }

    /**
     * State 1. It returns 0 on any change and 80 when idle. Up raises the stake by baseBet, capped
     * at coins, and down lowers it, floored at PlayerState.bet. For example, a stake of 10 with
     * baseBet 5 and 12 coins becomes 12.
     */
    private int handleBetting(KeyState input) {
        int delay = 80;
        if (input.up || input.isHeld(0)) {
            stake += PlayerState.baseBet;
            if (stake > PlayerState.coins) {
                stake = PlayerState.coins;
            }
            delay = 0;
            scaleStack(playerGroup, stake);
            hud.showPrompt();
            chipSoundPending = true;
        } else if (input.down || input.isHeld(1)) {
            stake -= PlayerState.baseBet;
            if (stake < PlayerState.bet) {
                stake = PlayerState.bet;
            }
            delay = 0;
            scaleStack(playerGroup, stake);
            hud.showPrompt();
            chipSoundPending = true;
        } else if (input.fire || input.isHeld(4) || input.isHeld(9)) {
            // Confirming debits the stake, records it as hand 0's bet, and deals player, dealer,
            // player, dealer with the dealer's second card face down; dealerPlay and the insurance
            // check treat dealer index 1 as that hole card.
            savedBet = stake;
            Screen.setCurrent(ackKeys);
            PlayerState.addCoins(-stake);
            handStates[0] = stake;
            dealCard(true, false);
            dealCard(false, false);
            dealCard(true, false);
            dealCard(false, true);
            headsStage = 1;
            heads.playBlackjackShot(headsStage);
            stopRequested = false;
            hud.hide();
            scene.setActiveCamera(cameras[1]);
            headsStage = 1;
            // closeUpCard is 0 after resetTable, so the close-ups begin with the first player
            // card, and playAnim starts timeLimit counting from here.
            int[] card = (int[]) playerHands[activeHand].elementAt(closeUpCard);
            showCard(card[0], card[1]);
            playAnim(dealAnim);
            hud.showSkipLabel();
            setState(2);
            delay = 0;
        } else if (chipSoundPending) {
            chipSoundPending = false;
            playSound(Casino.chipMusic);
        }
        return delay;
    }

    /**
     * State 3. It waits until the player's second card has played 300 ms, poses it, and shows
     * totals without face-down cards, so the dealer's hole card is not counted.
     */
    private int updateDealing(int dt, KeyState input) {
        int delay = 0;
        if (!animDone) {
            delay = scene.animate(elapsed);
            if (elapsed > 300) {
                animDone = true;
            }
        } else {
            animateCard(true, false, 1, activeHand);
            hud.showCount(true, handValue(playerHands[activeHand], false), playerHands[activeHand].size(), hasSplit);
            hud.showCount(false, handValue(dealerHand, false), dealerHand.size(), hasSplit);
            hud.setTextEnabled(true);
            int playerVal = handValue(playerHands[activeHand], true);
            if (playerVal == 21) {
                // A natural 21 returns the stake plus one and a half times it, with half a coin as
                // 50 cents. For example, a stake of 5 adds 12 coins and 50 cents.
                int winAmt = 2 * stake + stake / 2;
                int cents = stake % 2 != 0 ? 50 : 0;
                PlayerState.addCoinsWithCents(winAmt, cents);
                int messageId = playerHands[activeHand].size() == 2 ? 67 : 65;
                settleRound(messageId, true);
            } else {
                offerInsurance();
            }
        }
        return delay;
    }

    private int updateCloseUps(int dt, KeyState input) {
        int delay = 0;
        // Fire, soft-left and the held keys 4 or 9 skip the close-ups, and any pending action is
        // dropped with them.
        if (input.fire || input.softLeft || input.isHeld(4) || input.isHeld(9)) {
            stopRequested = true;
            input.reset();
            pendingAction = -1;
        }
        if (!stopRequested && elapsed <= timeLimit) {
            delay = scene.animate(elapsed);
        } else if (!stopRequested && closeUpCard < 1) {
            closeUpCard++;
            int[] card = (int[]) playerHands[activeHand].elementAt(closeUpCard);
            showCard(card[0], card[1]);
            playAnim(dealAnim);
        } else {
            dealAnim.setWeight(0.0F);
            headsStage = 2;
            heads.playBlackjackShot(headsStage);
            scene.setActiveCamera(cameras[2]);
            // Player card 0 and all dealer cards are posed at once, and then player card 1's slot
            // animation is started for state 3 to finish.
            int[] firstCard = (int[]) playerHands[0].elementAt(0);
            animateCard(true, firstCard[2] == 0, 0, 0);
            revealHands(false);
            setGroupsVisible(true);
            int slot = pickCardSlot(true, false, 1, 0);
            // Moves the slot to the position it would reach 150 ms later, so the card starts part
            // way along its path.
            cardAnims[slot].setPosition(cardAnims[slot].getPosition(elapsed + 150), elapsed);
            setState(3);
        }
        return delay;
    }

    /**
     * Starts the chain of offers: insurance, then split, then double, then evaluateHand, each
     * falling through to the next when it does not apply.
     */
    private void offerInsurance() {
        int[] dealerFirst = (int[]) dealerHand.elementAt(0);
        // Insurance is offered only when the dealer's face-up card is an ace and coins exceed half
        // the stake; for example, a stake of 10 needs more than 5 coins.
        if (dealerFirst[0] == 1 && PlayerState.coins > stake / 2) {
            hud.showInsuranceOffer();
            setState(13);
        } else {
            offerSplit();
        }
    }

    private int handleInsuranceChoice(KeyState input) {
        int delay = 80;
        if (pendingAction == 2) {
            pendingAction = -1;
            input.reset();
            hasInsurance = true;
            setGroupsVisible(true);
            hud.hide();
            // Insurance costs half the stake with 50 cents for an odd stake; for example, a stake
            // of 7 costs 3 coins and 50 cents.
            PlayerState.addCoinsWithCents(-(stake / 2), -(stake % 2 == 1 ? 50 : 0));
            // The check uses showAll, so the face-down hole card counts. When it makes 21, the
            // payout of stake + stake/2 (7 gives 10 coins and 50 cents) is three times the
            // insurance, and the main bet is lost.
            if (handValue(dealerHand, true) == 21) {
                PlayerState.addCoinsWithCents(stake + stake / 2, stake % 2 * 100 / 2);
                int[] holeCard = (int[]) dealerHand.elementAt(1);
                if (holeCard[2] == 0) {
                    holeCard[2] = 1;
                }

                handStates[activeHand] = -1;
                settleRound(55, false);
                delay = 0;
            } else {
                offerSplit();
            }
        } else if (pendingAction == 1) {
            pendingAction = -1;
            input.reset();
            hud.hide();
            offerSplit();
            delay = 0;
        }
        return delay;
    }

    /**
     * The split offer moves to state 15; without one the chain goes on to offerDouble.
     */
    private void offerSplit() {
        if (canSplit()) {
            hud.showSplitOffer();
            setState(15);
        } else {
            offerDouble();
        }
    }

    /**
     * State 15. Accepting takes a second bet equal to hand 0's and moves card index 1 from hand 0
     * to hand 1. Each hand is then dealt a second card in turn through state 16.
     */
    private int handleSplit(KeyState input) {
        int delay = 80;
        if (pendingAction == 2) {
            pendingAction = -1;
            input.reset();
            hud.hide();
            hasSplit = true;
            setGroupsVisible(true);
            // stake becomes the total staked on both hands, and hand 1 gets the same stake as
            // hand 0.
            stake += handStates[activeHand];
            PlayerState.addCoins(-handStates[activeHand]);
            handStates[activeHand + 1] = handStates[activeHand];
            // The same int[] object moves to hand 1, so hand 0 has one card left until hitHand(0)
            // deals it.
            playerHands[activeHand + 1].addElement(playerHands[activeHand].elementAt(1));
            playerHands[activeHand].removeElementAt(1);
            hud.showCount(true, handValue(playerHands[activeHand], false),
                          playerHands[activeHand].size(), hasSplit);
            headsStage = 2;
            heads.playBlackjackShot(headsStage);
            revealHands(true);
            revealHands(false);
            hitHand(0);
            pickCardSlot(true, false, 1, 0);
            splitIndex = 0;
            setState(16);
            delay = 0;
        } else if (pendingAction == 1) {
            pendingAction = -1;
            input.reset();
            hud.hide();
            offerDouble();
            delay = 0;
        }
        return delay;
    }

    private void offerDouble() {
        // doubled is cleared first so evaluateHand does not force a stand on a new hand.
        doubled = false;
        if (!canDoubleDown()) {
            // When activeHand is 1, this is reached from advanceHand, which decides what follows
            // from the resulting phase, so nothing more happens here.
            if (activeHand == 0) {
                evaluateHand();
            }
        } else {
            hud.showDoubleOffer();
            setState(14);
        }
    }

    /**
     * State 14. Accepting debits another copy of the active hand's bet and doubles it; for
     * example, a bet of 10 becomes 20 and the stake rises by 10.
     */
    private int handleDouble(KeyState input) {
        int delay = 80;
        if (pendingAction == 2) {
            pendingAction = -1;
            input.reset();
            hud.hide();
            PlayerState.addCoins(-handStates[activeHand]);
            doubled = true;
            stake += handStates[activeHand];

            handStates[activeHand] = handStates[activeHand] * 2;
            scaleStack(playerGroup, stake);
            setState(5);
            // With pendingAction 2, the next tick in state 5 hits exactly once. evaluateHand then
            // forces a stand because doubled is set.
            pendingAction = 2;
            delay = 0;
        } else if (pendingAction == 1) {
            pendingAction = -1;
            input.reset();
            hud.hide();
            evaluateHand();
            delay = 0;
            doubled = false;
        }
        return delay;
    }

    /**
     * Deals a face-up card to the given hand, marks a bust as -1 and starts its slot animation.
     * For example, a third card gets lastPosition 2.
     */
    private void hitHand(int handNumber) {
        Vector hand = playerHands[handNumber];
        addCardTo(hand);
        int val = handValue(hand, true);
        if (val > 21) {
            handStates[handNumber] = -1;
        }
        lastPosition = playerHands[handNumber].size() - 1;
        if (lastPosition > 4) {
            lastPosition = 4;
        }
        pickCardSlot(true, false, lastPosition, handNumber);
    }
    private boolean chipSoundPending = false;

    /**
     * State 5. A hit goes to state 6 to finish the card. A stand calls advanceHand, and the HUD
     * stays up only when that stand ends hand 0 of a split, because advanceHand then prompts for
     * hand 1.
     */
    private int handleHitOrStand(KeyState input) {
        int delay = 80;
        if (pendingAction == 2) {
            pendingAction = -1;
            hud.hide();
            hitHand(activeHand);
            setState(6);
            delay = 0;
        } else if (pendingAction == 1) {
            pendingAction = -1;
            if (!hasSplit || activeHand != 0) {
                hud.hide();
            }
            advanceHand();
            delay = 0;
        }
        return delay;
    }

    /**
     * State 6. After 300 ms it poses the new card, shows the full total and lets evaluateHand
     * decide what comes next.
     */
    private int updateHitCard(int dt, KeyState input) {
        int delay = 0;
        if (!animDone) {
            delay = scene.animate(elapsed);
            if (elapsed > 300) {
                animDone = true;
            }
        } else {
            animateCard(true, false, lastPosition, activeHand);
            Vector hand = playerHands[activeHand];
            int val = handValue(hand, true);
            hud.showCount(true, val, hand.size(), hasSplit);
            evaluateHand();
        }
        return delay;
    }

    /**
     * State 16. After hand 0's second card finishes, hand 1 is dealt its second card; once hand
     * 1's card finishes, the double offer follows.
     */
    private int updateSplitDeal(int dt, KeyState input) {
        int delay = 0;
        if (!animDone) {
            delay = scene.animate(elapsed);
            if (elapsed > 300) {
                animDone = true;
            }
        } else {
            animateCard(true, false, 1, splitIndex);
            hud.showCount(true, handValue(playerHands[activeHand], false),
                          playerHands[activeHand].size(), hasSplit);
            if (splitIndex == 1) {
                offerDouble();
            } else {
                splitIndex++;
                hitHand(splitIndex);
                pickCardSlot(true, false, 1, splitIndex);
            }
        }
        return delay;
    }

    /**
     * Dispatches on phase; each handler returns the delay, which is 80 unless the handler sets it.
     */
    public final int tickTimer(int dt, int time) {
        super.tickTimer(dt, time);
        int delay = 80;
        KeyState input = Screen.getCurrent();
        switch (phase) {
            case 1:
                delay = handleBetting(input);
                break;

            case 2:
                delay = updateCloseUps(dt, input);
                break;

            case 3:
                delay = updateDealing(dt, input);
                break;

            case 5:
                delay = handleHitOrStand(input);
                break;

            case 6:
                delay = updateHitCard(dt, input);
                break;

            // State 8 decides the dealer's next step. States 9 and 10 finish the card it drew or
            // flipped and then return to state 8.
            case 8:
                delay = dealerPlay();
                break;

            case 9:
                if (!animDone) {
                    delay = scene.animate(elapsed);
                    if (elapsed > 300) {
                        animDone = true;
                    }
                } else {
                    animateCard(false, false, lastPosition, 0);
                    hud.showCount(false, handValue(dealerHand, false), dealerHand.size(), hasSplit);
                    setState(8);
                }
                break;

            case 10:
                animateCard(false, false, 1, 0);
                hud.showCount(false, handValue(dealerHand, false), dealerHand.size(), hasSplit);
                setState(8);
                break;

            case 11:
                if (input.fire || input.softLeft) {
                    stopRequested = true;
                }
                // The result stays on screen for up to 3000 ms after settleRound's playAnim, or
                // until fire or soft-left is pressed.
                if (elapsed > 3000 || stopRequested) {
                    setState(12);
                }
                break;

            case 12:
                // A new round starts only while coins exceed the level's step; otherwise
                // outOfCoins is set and the table stays in state 12.
                if (PlayerState.coins > PlayerState.getStepForLevel()) {
                    pendingAction = -1;
                    resetTable();
                } else {
                    PlayerState.outOfCoins = true;
                }
                break;

            case 13:
                delay = handleInsuranceChoice(input);
                break;

            case 16:
                updateSplitDeal(dt, input);
                // An action pressed while the split cards are dealt is dropped.
                pendingAction = -1;
                break;

            case 14:
                delay = handleDouble(input);
                break;

            case 15:
                delay = handleSplit(input);
                break;

            default:
                break;
        }
        hud.update(dt);
        // elapsed advances after the handler, so an animation restarted by playAnim during this
        // tick reads elapsed as dt on the next tick.
        elapsed += dt;
        return delay;
    }

    /**
     * When player is true the card goes to playerHands[activeHand], otherwise to dealerHand.
     * faceDown stores 0 in card[2].
     */
    private void dealCard(boolean player, boolean faceDown) {
        int[] card = new int[3];
        // Cards are taken from deck in order, and dealIndex moves past each one.
        int packedCard = deck[dealIndex];
        dealIndex++;
        card[0] = cardRank(packedCard);
        card[1] = cardSuit(packedCard);
        card[2] = faceDown ? 0 : 1;
        // activeHand is 0 during the opening deal, so player cards go to hand 0.
        Vector hand = player ? playerHands[activeHand] : dealerHand;
        hand.addElement(card);
    }

    private boolean isBlackjack(boolean forPlayer, int handNumber) {
        if (forPlayer) {
            // A split hand can never be a natural, since hasSplit must be false.
            if (handValue(playerHands[handNumber], true) == 21
                    && playerHands[handNumber].size() == 2 && !hasSplit) {
                return true;
            }
            return false;
        }
        if (handValue(dealerHand, true) == 21 && dealerHand.size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Requires two non-ace cards whose raw ranks sum to 9, 10 or 11, plus coins for another
     * bet (stake). For example, 5+6 qualifies, but any card above rank 10 pushes the sum past 11.
     */
    private boolean canDoubleDown() {
        boolean canDouble = false;
        Vector hand = playerHands[activeHand];
        if (hand.size() == 2) {
            int rank1 = ((int[]) hand.elementAt(0))[0];
            int rank2 = ((int[]) hand.elementAt(1))[0];
            if (rank1 != 1 && rank2 != 1) {
                int sum = rank1 + rank2;
                if (sum == 9 || sum == 10 || sum == 11) {
                    // The coins must cover the whole current stake, not only the active hand's
                    // bet.
                    if (PlayerState.coins >= stake) {
                        canDouble = true;
                    }
                }
            }
        }
        return canDouble;
    }

    private boolean canSplit() {
        boolean canDoSplit = false;
        Vector hand = playerHands[activeHand];
        // Ranks must be equal as raw ranks, so a 10 and a rank-11 card cannot be split, and a
        // split is allowed once per round.
        if (!hasSplit && hand.size() == 2
                && ((int[]) hand.elementAt(0))[0] == ((int[]) hand.elementAt(1))[0]) {
            if (PlayerState.coins >= stake) {
                canDoSplit = true;
            }
        }
        return canDoSplit;
    }

    /**
     * Face cards above rank 10 count 10. The first ace is held back and later aces count 1. At the
     * end the held ace counts 11 if the total stays at 21 or less, else 1. For example, A, A, 9
     * gives 10 + 11 = 21, and A, 6, K gives 16 + 1 = 17.
     */
    private int handValue(Vector cards, boolean showAll) {
        int total = 0;
        boolean hasAce = false;

        for (int i = 0; i < cards.size(); i++) {
            int[] card = (int[]) cards.elementAt(i);
            // With showAll false, face-down cards are skipped, which is how the displayed dealer
            // total leaves out the hole card.
            if (!showAll && card[2] == 0) {
                continue;
            }
            if (card[0] > 10) {
                total += 10; // face card
            } else if (card[0] == 1) {
                if (!hasAce) {
                    hasAce = true;
                } else {
                    total += card[0];
                }
            } else {
                total += card[0];
            }
        }

        if (hasAce) {
            if (total + 11 <= 21) {
                total += 11;
                aceAsEleven = true;
            } else {
                total += 1;
                aceAsEleven = false;
            }
        }

        return total;
    }

    /**
     * Moves from split hand 0 to hand 1 and returns whether hand 1 is offered a double (state 14).
     * Otherwise it passes play to the dealer (state 8) and returns true.
     */
    private boolean advanceHand() {
        if (hasSplit && activeHand < 1) {
            activeHand++;
            // The HUD is switched to its alternate mode for the second split hand, and that hand's
            // total is shown without face-down cards.
            hud.setAltMode(true);
            hud.showHitOrStand();
            Vector hand = playerHands[activeHand];
            hud.showCount(true, handValue(hand, false), hand.size(), hasSplit);
            offerDouble();
            return phase == 14;
        }
        setState(8);
        return true;
    }

    /**
     * State 8. If every player hand is already negative, it settles at once. Otherwise it first
     * flips the hole card, then draws while the dealer has 16 or less or a soft 17, and stands on
     * anything else.
     */
    private int dealerPlay() {
        int dealerVal = handValue(dealerHand, true);
        boolean settled = false;

        if (!hasSplit) {
            if (handStates[0] < 0) {
                settleBets();
                settled = true;
            }
        } else {
            boolean allBusted = true;
            for (int h = 0; h < 2; h++) {
                if (handStates[h] >= 0) {
                    allBusted = false;
                }
            }
            if (allBusted) {
                settleBets();
                settled = true;
            }
        }

        if (!settled) {
            // The hole card is always dealer index 1; flipping it moves to state 10 to redraw it
            // before any draw.
            int[] hiddenCard = (int[]) dealerHand.elementAt(1);
            if (hiddenCard[2] == 0) {
                hiddenCard[2] = 1;
                setState(10);
            } else if (isSoft17(dealerHand, dealerVal) || dealerVal <= 16) {
                addCardTo(dealerHand);
                lastPosition = dealerHand.size() - 1;
                if (lastPosition > 4) {
                    lastPosition = 4;
                }
                pickCardSlot(false, false, lastPosition, 0);
                setState(9);
            } else {
                settleBets();
            }
        }
        return 0;
    }

    /**
     * Pays each hand: a win returns twice the bet, a player natural against a dealer without one
     * returns three times, a push returns the bet, and a loss returns nothing. For example, a bet
     * of 10 wins 20. totalWon sums these returns, stake included.
     */
    private void settleBets() {
        int totalWon = 0;
        int dealerVal = handValue(dealerHand, true);
        int playerVal = handValue(playerHands[0], true);

        // On a dealer bust this message is shown here, and hand 0's win branch then skips its own
        // message because dealerVal is over 21.
        if (dealerVal > 21) {
            settleRound(62, true);
        }

        if (playerVal > 21) {
            handStates[0] = -2;
            if (!hasSplit) {
                settleRound(63, false);
            }
        } else if (dealerVal > 21 || dealerVal < playerVal
                || (isBlackjack(true, 0) && !isBlackjack(false, 0))) {
            int multiplier = isBlackjack(true, 0) ? 3 : 2;
            PlayerState.addCoins(handStates[0] * multiplier);
            totalWon += handStates[0] * multiplier;

            handStates[0] = 1;
            if (!hasSplit && dealerVal <= 21) {
                settleRound(65, true);
            }
        } else {
            if (dealerVal > playerVal || isBlackjack(false, 0)) {
                handStates[0] = -1;
                if (!hasSplit) {
                    settleRound(64, false);
                }
            } else {
                PlayerState.addCoins(handStates[0]);
                totalWon += handStates[0];
                handStates[0] = 2;
                if (!hasSplit) {
                    settleRound(68, true);
                }
            }
        }

        // After a split, hand 1 is judged by the same rules, and a single combined message reports
        // the total returned, or a loss when nothing came back.
        if (hasSplit) {
            playerVal = handValue(playerHands[1], true);
            if (playerVal > 21) {
                handStates[1] = -2;
            } else if (dealerVal > 21 || dealerVal < playerVal
                    || (isBlackjack(true, 1) && !isBlackjack(false, 0))) {
                int multiplier = isBlackjack(true, 1) ? 3 : 2;
                PlayerState.addCoins(handStates[1] * multiplier);
                totalWon += handStates[1] * multiplier;
                handStates[1] = 1;
            } else {
                if (dealerVal > playerVal || isBlackjack(false, 0)) {
                    handStates[1] = -1;
                } else {
                    PlayerState.addCoins(handStates[1]);
                    totalWon += handStates[1];
                    handStates[1] = 2;
                }
            }

            if (totalWon > 0) {
                settleRound(69, true);
                hud.setMessage(totalWon + "");
            } else {
                settleRound(64, false);
            }
        }
    }

    /**
     * Always deals face up; it is used for hits, for split dealing and for the dealer's draws.
     */
    final void addCardTo(Vector hand) {
        int[] newCard = new int[3];
        int packed = deck[dealIndex];
        dealIndex++;
        newCard[0] = cardRank(packed);
        newCard[1] = cardSuit(packed);
        newCard[2] = 1;
        hand.addElement(newCard);
    }

    /**
     * Depends on handValue having just been run on this same hand, since aceAsEleven holds only
     * the result of the last call that saw an ace.
     */
    final boolean isSoft17(Vector hand, int value) {
        if (value == 17 && aceAsEleven) {
            for (int i = 0; i < hand.size(); i++) {
                if (((int[]) hand.elementAt(i))[0] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void onMenuOpened() {
        hud.setLabelVisible(false);
        // While betting, the menu switches input to ackKeys so that bet keys do not change the
        // stake; onMenuClosed switches back.
        if (phase == 1) {
            Screen.setCurrent(ackKeys);
        }
    }

    public final void onMenuClosed() {
        hud.setLabelVisible(true);
        if (phase == 1) {
            Screen.setCurrent(keys);
        }
    }

    public final void paint(Graphics g) {
        // The 3D scene is drawn 20 pixels down at 176 by 188 only while the menu is closed, and
        // the HUD is drawn in both cases.
        if (!menuOpen) {
            WorldScreen.graphics3D.bindTarget(g);
            WorldScreen.graphics3D.setViewport(0, 20, 176, 188);
            try {
                WorldScreen.graphics3D.render(scene);
            } finally {
                WorldScreen.graphics3D.releaseTarget();
            }
        }
        paintHudAndPanel(g);
        if (menuOpen && Casino.alphaSupported) {
            dimScreen(g);
        }
    }

    protected final void paintHudAndPanel(Graphics g) {
        paintHud(g, stake);
        hud.paint(g);
    }

    /**
     * Drops every scene, hand and HUD reference, so no other method of this table may run
     * afterwards; super.release comes last.
     */
    public final void release() {
        splitGroup = null;
        insuranceGroup = null;
        playerGroup = null;
        for (int i = 0; i < cameras.length; i++) {
            cameras[i] = null;
        }
        blackImageC = null;
        redImageC = null;
        redImageB = null;
        blackImageB = null;
        colorTextureC = null;
        colorTextureB = null;
        suitTexture = null;
        for (int i = 0; i < 14; i++) {
            numberGroups[i] = null;
        }

        for (int i = 0; i < 10; i++) {
            cardAnims[i] = null;
        }
        cardAnims = null;
        handStates = null;
        dealerHand.removeAllElements();
        dealerHand = null;

        for (int i = 0; i < 2; i++) {
            playerHands[i].removeAllElements();
            playerHands[i] = null;
        }
        playerHands = null;
        heads = null;
        scene = null;
        casino.markForRemoval(hud);
        super.release();
    }
}
