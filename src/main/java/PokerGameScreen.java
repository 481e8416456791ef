import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * Round state machine driven by tickTimer: 0 deal backs, 1 wait for bet, 2 reveal, 3 choose holds,
 * 4 deck slide animation, 5 draw and settle, 6 loss pause, 7 win blink, 8 spark effect, 9 payout
 * flash.
 */
final class PokerGameScreen extends CardGame {
    World scene;
    Node deckNode;
    Node sparkNode;
    Node glowNode;
    /**
     * Static, so shared by every instance; the constructor allocates them and release() nulls
     * them.
     */
    static boolean[] cardHeld;
    static boolean[] cardFaceDown;
    /**
     * Holds the card's second field (see setCard) and indexes cardSprites, so valid values are
     * 0..4; -1 marks an empty slot that drawCards skips.
     */
    private int[] cardImageIndexes;

    private int nextState;
    private int cycleIndex;

    private boolean holdUpdateApplied;
    private boolean holdUpdateTaken;
    private int stateTimer;
    private boolean showingMessage;
    private boolean betIdle;
    private boolean holdIdle;
    private boolean cardsRevealed;
    private boolean flashing;
    private boolean resultPending;
    private boolean untouched;

    private Image[] cardSprites;

    static {
        // 未使用的节点编号表
        int[] spareIds = {810538125, 978170832, 619396141, 813120374, 975588583};
        int[] extraIds = {455876664, 259090469, 99684222, 458458913, 256508220};
        int[] backupIds = {514902838, 505071087, 578502488, 588334239, 475575834};
        int[] reserveIds = {128438663, 955134912, 964966663, 98943410, 89111659};
    }

    private static final int[] cardNodeIds = {10954612, 766593521, 603341994, 174206139, 951754272};
    private static final float[] slotXPositions = {-20.7004F, -20.335F, -19.969F, -19.5874F, -19.2357F, -18.8554F};
    /**
     * Distance of each slot from slot 0, added after animate() so the animated deck sits over the
     * current slot; e.g. slot 1 is -20.335 - (-20.7004) = 0.3654 and slot 5 is 1.845.
     */
    private static final float[] slotOffsets
            = {0.0F, slotXPositions[1] - slotXPositions[0], slotXPositions[2] - slotXPositions[0],
               slotXPositions[3] - slotXPositions[0], slotXPositions[4] - slotXPositions[0],
               slotXPositions[5] - slotXPositions[0]};

    /**
     * Indexed by handType 0..8: royal flush, straight flush, four of a kind, full house, flush,
     * straight, three of a kind, two pair, pair of jacks or better. Types 9 and 10 pay nothing.
     */
    private static final int[] payoutTable = {800, 50, 25, 9, 6, 4, 3, 2, 1}; // 牌型赔率
    /**
     * Static final only fixes the reference; entries are rewritten at runtime with 0 (resting) or
     * -6 (raised).
     */
    private static final int[] cardYOffsets = {0, 0, 0, 0, 0};
    private String[] cardLabels;
    private int[] cardColors;

    private int payoutX = 88;
    private int payoutY = 69;
    private int messageX = 63;
    private int messageY = 67;
    private int slotIndex;

    String message;
    String[] messages;

    protected int drawIndex;

    public PokerGameScreen(Casino casino, HeadsScene previousScene) {
        super(casino);
        message = Localizer.get(96);
        timer = 0;
        messages = new String[10];
        messages[0] = Localizer.get(97);
        // Texts 98..106 fill messages[1..9].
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

        stake = PlayerState.bet;
        resetGame();
        holdUpdateApplied = false;

        sparkNode.setRenderingEnable(false);
        glowNode.setRenderingEnable(false);
        // Stretches the glow to twice its width along x only.
        glowNode.scale(2.0F, 1.0F, 1.0F);
        casino.openOverlay(8);
    }

    protected final void initScene() {
        scene = (World) ResourceCache.loadResource("poker.m3g", true);
        // No background image and no colour clear, so the 3D world renders over the existing frame
        // contents.
        scene.getBackground().setImage(null);
        scene.getBackground().setColorClearEnable(false);

        deckNode = SceneUtil.findNode(scene, 47954520);
        sparkNode = SceneUtil.findNode(scene, 360291160);
        glowNode = SceneUtil.findNode(scene, 626353315);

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

        // The deck marker starts at slot 5, the draw position past the last card.
        deckNode.setRenderingEnable(true);
        deckNode.setTranslation(slotXPositions[5], 1.50769F, -0.700644F);
    }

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
        // Keeps the bet between the minimum PlayerState.bet and the player's coins.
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

    protected final void releaseHeldCards() {
        for (int i = 0; i < 5; i++) {
            cardYOffsets[i] = 0;
            if (cardHeld[i]) {
                cardHeld[i] = false;
            }
            // Held cards are shown 3D nodes; hiding every node drops all highlights.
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
        cardImageIndexes[arrayIndex] = suit;
        if (rank == 1) {
            cardLabels[arrayIndex] = "A";
        } else if (rank < 11) {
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

    public final void checkState(KeyState keyState) {
        super.checkState(keyState);

        // Soft-left in state 3 jumps straight to the draw without moving through the slots.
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
        if (keyState.fire || keyState.isHeld(4)) {
            if (phase == 1) {
                Screen.setCurrent(ackKeys);
                betIdle = false;
                setNextState(2);
                playSound(Casino.pokerFirstDealMusic);
            } else if (phase == 3) {
                // Slots 0..4 toggle a hold; slot 5 is the draw position.
                if (slotIndex < 5) {
                    setNextState(3);
                    cardHeld[slotIndex] = !cardHeld[slotIndex];
                    playSound(Casino.holdMusic);
                } else {
                    setNextState(5);
                    playSound(Casino.pokerFirstDealMusic);
                }
                holdIdle = false;
                // Once holds change, the idle hint in state 3 no longer appears.
                untouched = false;
            }
            return;
        }

        if (keyState.up || keyState.isHeld(0)) {
            if (phase == 1) {
                untouched = false;
                // Raising is capped at the player's coins, lowering at the minimum bet.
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
                stake = stake - PlayerState.baseBet;
                if (stake < PlayerState.bet) {
                    stake = PlayerState.bet;
                    return;
                }
            }
            return;
        }
        if (keyState.right || keyState.isHeld(3)) {
            if (phase == 3) {
                if (slotIndex < 5) {
                    slotIndex = slotIndex + 1;
                    deckNode.setTranslation(slotXPositions[slotIndex], 1.50769F, -0.700644F);
                }
            }
        } else {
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
     * Returns the delay to the next tick: 80 by default, or a smaller value returned by an
     * animation.
     */
    public final int tickTimer(int elapsedTime, int currentTime) {
        super.tickTimer(elapsedTime, currentTime);
        int nextTimer = 80;

        switch (phase) {
            case 0: // 状态0: 发牌动画
                if (cardCount < 5) {
                    // 4 is the card-back image index; the slot gets drawn but stays face down.
                    cardImageIndexes[cardCount] = 4;
                    setCardFaceDown(cardCount, true);
                    cardCount++;
                } else {
                    setState(1); // 完成发牌，进入下注等待
                    cardCount = 0;
                    playSound(Casino.chipMusic);
                }
                break;
            case 1: // 状态1: 下注等待状态
                if (untouched) {
                    // Only while the bet is untouched; after 5000 ms idle the status text is
                    // suppressed.
                    if (stateTimer > 5000) {
                        betIdle = true; // 5秒无操作后置位
                    }
                }
                stateTimer += elapsedTime;
                break;
            case 2: // 状态2: 翻牌动画
                if (cardCount < 5) {
                    dealCard(hand, true);
                    int[] cardData = (int[]) hand.elementAt(cardCount);
                    setCard(cardCount, cardData[0], cardData[1]);
                    setCardFaceDown(cardCount, false);
                    cardsRevealed = true;
                    cardCount++;
                } else {
                    setState(3); // 完成翻牌，等待玩家操作
                    playSound(Casino.chipMusic);
                    stateTimer = 0;
                    untouched = true;
                }
                break;
            case 3: // 状态3: 玩家可选择留牌的状态
                if (untouched && stateTimer > 5000) {
                    holdIdle = true; // 5秒无操作后置位
                }
                stateTimer += elapsedTime;
                break;
            case 4: // 状态4: 移动牌动画（插值）
                if (stateTimer <= 700) {
                    nextTimer = deckNode.animate(stateTimer);
                    // animate() resets the node, so the slot offset must be reapplied each tick.
                    deckNode.translate(slotOffsets[slotIndex], 0.0F, 0.0F);
                    if (shouldUpdateHold()) {
                        updateHoldPosition(slotIndex);
                        holdUpdateApplied = true;
                    }
                } else {
                    // Covers ticks long enough to skip past 350..700 ms without triggering the
                    // hold update.
                    if (!holdUpdateApplied && shouldUpdateHold()) {
                        updateHoldPosition(slotIndex);
                    }
                    nextTimer = deckNode.animate(0);
                    deckNode.translate(slotOffsets[slotIndex], 0.0F, 0.0F);
                    setState(nextState);
                }
                stateTimer += elapsedTime;
                break;
            case 5: // 状态5: 换牌并结算
                // First tick only turns non-held cards face down; each later tick replaces at most
                // one card.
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
                        // Replacements continue from the shared dealIndex, after the cards dealt
                        // in state 2.
                        int cardVal = deck[dealIndex];
                        dealIndex = dealIndex + 1;
                        newCardData[0] = cardRank(cardVal);
                        newCardData[1] = cardSuit(cardVal);
                        newCardData[2] = 1;

                        hand.setElementAt(newCardData, drawIndex);
                        setCard(drawIndex, newCardData[0], newCardData[1]);
                        // Raises the new card; hold was already tested above, so marking it held
                        // does not affect this pass.
                        holdCard(drawIndex);
                        setCardFaceDown(drawIndex, false);
                    }
                    drawIndex = drawIndex + 1;
                } else {
                    // Clears all highlights and hides the nodes before evaluateHand turns
                    // non-scoring cards face down.
                    releaseHeldCards();
                    evaluateHand();
                    stateTimer = 0;
                    resultPending = true;
                    if (payout > 0) {
                        cycleIndex = 0;
                        setState(7);
                        playSound(Casino.winPokerMusic);
                    } else {
                        setState(6); // 结果展示状态
                        playSound(Casino.loseMusic);
                    }
                }
                break;
            case 6: // 状态6: 结果展示
                if (stateTimer > 3000) { // 3秒后继续游戏
                    // Below the level step the round is not restarted; needsRedraw is raised and
                    // resultPending cleared.
                    if (PlayerState.coins > PlayerState.getStepForLevel()) {
                        resetGame();
                    } else {
                        PlayerState.outOfCoins = true;
                    }
                    resultPending = false;
                }
                stateTimer += elapsedTime;
                break;
            case 7: // 状态7: 获胜动画（卡牌闪烁）
                if (stateTimer < 2000) {
                    // Each tick drops one card and raises the next, moving two slots: 0→1, 2→3,
                    // 4→0, 1→2 and so on for 2000 ms.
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
                    setState(8); // 获胜特效动画
                }
                break;
            case 8: // 状态8: 获胜特效动画（Spark效果）
                if (stateTimer < 1300) {
                    nextTimer = sparkNode.animate(stateTimer);
                    int glowTimer = glowNode.animate(stateTimer);
                    // Ticks at the faster of the two animations.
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
                    flashing = true;
                    setState(9); // 转场状态
                    stateTimer = 0;
                }
                break;
            case 9: // 状态9: 转场动画（奖金闪烁）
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

    // 更新卡牌高亮位置
    private void updateHoldPosition(int index) {
        if (!cardHeld[index]) {
            cardYOffsets[index] = 0;
            hideCard(index);
        } else {
            cardYOffsets[index] = -6;
            showCard(index);
        }
    }

    // 保留卡牌
    private void holdCard(int index) {
        if (!cardHeld[index]) {
            cardHeld[index] = true;
            cardYOffsets[index] = -6;
            showCard(index);
        }
    }

    // 释放卡牌
    private void releaseCard(int index) {
        if (cardHeld[index]) {
            cardHeld[index] = false;
            cardYOffsets[index] = 0;
            hideCard(index);
        }
    }

    // 检查是否需要触发动画
    private boolean shouldUpdateHold() {
        // Fires once, only when returning to state 3 and only after 350 ms of the slide.
        if (nextState == 3 && stateTimer > 350 && !holdUpdateTaken) {
            holdUpdateTaken = true;
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        WorldScreen.graphics3D.bindTarget(graphics);
        // The 3D view starts 20 px down and covers 176x188.
        WorldScreen.graphics3D.setViewport(0, 20, 176, 188);
        try {
            WorldScreen.graphics3D.render(scene);
        } finally {
            WorldScreen.graphics3D.releaseTarget();
        }

        drawCards(graphics);
        drawStatus(graphics);
        if (exitRequested && Casino.alphaSupported) {
            dimScreen(graphics);
        }
    }

    protected final void drawCards(Graphics graphics) {
        for (int i = 0; i < 5; i++) {
            if (cardImageIndexes[i] != -1) {
                if (cardFaceDown[i]) {
                    // Slot i is centred at x = 40 + 23i (40, 63, 86, 109, 132); top at y 65, or 59
                    // when raised.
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
        paintHud(graphics, stake);
        graphics.setColor(0x29ff18);

        // The idle flags from states 1 and 3 leave only the bet on screen.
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
        // Bounded by cardCount, so in state 2 only cards already revealed get labels.
        for (int i = 0; i < cardCount; i++) {
            if (!cardFaceDown[i]) {
                graphics.setColor(cardColors[i]);
                graphics.drawString(cardLabels[i], 40 + i * 23, 65 + cardYOffsets[i] + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private void setState(int newState) {
        phase = newState;
        if (phase == 2) { // 状态2: 发牌
            slotIndex = 0;
            deckNode.setTranslation(slotXPositions[0], 1.50769F, -0.700644F);
            clearHand();
            shuffle(1);
            // The stake is taken when the deal starts; applyPayout later returns it together with
            // any winnings.
            PlayerState.addCoins(-stake);
        } else if (phase == 8) { // 转到特效动画
            // Clears the cards so only the spark effect and the payout remain visible.
            for (int i = 0; i < cardCount; i++) {
                cardImageIndexes[i] = -1;
                cardsRevealed = false;
            }
            sparkNode.setRenderingEnable(true);
            glowNode.setRenderingEnable(true);
        }
    }

    protected final void clearHand() {
        hand.removeAllElements();
        for (int i = 0; i < cardHeld.length; i++) {
            cardHeld[i] = false;
        }
        cardCount = 0;
    }

    // 判断当前 5 张牌型
    final void evaluateHand() {
        payout = 0;
        int secondPairRank = 0;         // 对子2的点数
        int groupRank = 0;              // 对子1、三条或四条的点数
        int[] rankCounts = new int[13];
        int handType = 4;                // 默认同花
        int firstSuit = 0;              // 第一张牌的花色
        int minRank = 13;
        int maxRank = 0;

        for (int i = 0; i < hand.size(); i++) {
            int[] card = (int[]) hand.elementAt(i);
            // Rewrites the stored card in place, so later comparisons against card[0] see aces as
            // 14.
            if (card[0] == 1) card[0] = 14; // A 原始点数为 1，转换为 14

            // Maps card values 2..14 to indexes 0..12.
            int rank = card[0] - 2;
            rankCounts[rank]++;

            if (rank < minRank) minRank = rank;
            if (rank > maxRank) maxRank = rank;

            if (i == 0) {
                firstSuit = card[1];   // 第一张牌的花色
            } else if (firstSuit != card[1]) {
                // A single differing suit rules out flushes; 10 means no hand yet.
                handType = 10;         // 有一张花色不同，不能为同花/同花顺
            }
        }

        // 统计对子、三条、四条
        if (handType != 4) {
            for (int rank = 0; rank < 13; rank++) {
                switch (rankCounts[rank]) {
                    case 2: // 对子
                        if (handType == 6) {
                            handType = 3; // 三条加一对 = 葫芦
                        } else if (handType == 9) {
                            // Two pair: groupRank keeps the first pair found (lower rank),
                            // secondPairRank the second.
                            handType = 7; // 两对
                            secondPairRank = rank;
                        } else {
                            handType = 9; // 成为 1 对
                            groupRank = rank;
                        }
                        break;
                    case 3: // 3条
                        if (handType == 9) {
                            handType = 3; // 对 + 3条 = 葫芦
                        } else {
                            handType = 6;
                            groupRank = rank;
                        }
                        break;
                    case 4: // 4条
                        handType = 2;
                        groupRank = rank;
                        break;
                }
            }

            // Index 9 is value 11 (J), so only pairs of J, Q, K or A pay.
            if (handType == 9 && groupRank >= 9) {
                handType = 8; // 对子 >= J，提升为 J 以上对子
            }
            // Converts back to card values so discardNonMatching can compare them with card[0].
            secondPairRank += 2;
            groupRank += 2;
        }

        // Straight needs five distinct ranks spanning exactly 4, or A-2-3-4-5 with the ace low;
        // type 10 means no repeats were found.
        if ((handType == 4 || handType == 10) && (maxRank - minRank == 4
                || rankCounts[12] + rankCounts[0] + rankCounts[1] + rankCounts[2] + rankCounts[3] == 5)) {
            if (handType == 10) {
                handType = 5; // 顺子
            } else if (minRank == 8) {
                handType = 0; // 皇家同花顺
            } else {
                handType = 1; // 同花顺
            }
        }

        // 选出要保留的牌
        switch (handType) {
            case 0:
            case 1:
            case 3: // 葫芦
            case 4: // 同花
            case 5: // 顺子
                // -1 makes discardNonMatching return at once, leaving all five cards face up.
                discardOthers(-1); // 全部保留
                break;
            case 2: // 4条
            case 6: // 3条
            case 8: // J 以上对子
                discardOthers(groupRank);
                break;
            case 7: // 两对
                discardNonMatching(groupRank, secondPairRank);
                break;
        }

        if (handType < 9) {
            // Types 9 and 10 pay nothing.
            applyPayout(payoutTable[handType]);
        }
    }

    // 只保留指定点数，其余翻成背面
    protected final void discardNonMatching(int keepRank1, int keepRank2) {
        // A negative first rank means keep every card.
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

    // 只保留给定点数，其余弃掉
    protected final void discardOthers(int keepRank) {
        discardNonMatching(keepRank, -1);
    }

    final void applyPayout(int multiplier) {
        // E.g. bet 10 on a flush (6): payout 60, coins rise by 70 including the returned stake.
        payout = stake * multiplier;
        PlayerState.addCoins(payout + stake);
    }

    public final void release() {
        // The static cardHeld and cardFaceDown are nulled too; the next constructor recreates
        // them.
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
