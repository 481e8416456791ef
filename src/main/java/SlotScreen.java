import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

final class SlotScreen extends InGameHud {
    World world; // The 3D world object
    Node reel1Group; // The first reel group
    Node reel1Spinning; // The spinning form of the first reel
    Node reel1Stopped; // The stopped form of the first reel
    Node reel2Group; // The second reel
    Node reel2Spinning;
    Node reel2Stopped;
    Node reel3Group; // The third reel
    Node reel3Spinning;
    Node reel3Stopped;
    static float reel1Angle; // The first reel's rotation amount
    static float reel2Angle; // The second reel's
    static float reel3Angle; // The third reel's
    /**
     * Identity table: a picked index 0-9 is used directly as the reel result.
     */
    static final int[] symbolOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }; // The numbers of symbols on the reel
    /**
     * Indexed by result, giving the number of 36-degree steps to turn the stopped reel, so result
     * 1 maps to 7 steps and a target of -252 degrees.
     */
    static final int[] symbolAngleIndex = { 1, 7, 3, 5, 9, 0, 2, 4, 6, 8 }; // The index of symbol rotations
    /**
     * Shared by all instances and written by pickResult before computeTargets reads it.
     */
    static int[] reelResults = new int[3]; // The result for all 3 reels
    static int spinTime; // The duration of time we have been spinning
    static int resultTimer; // The time the result has been shown
    static int waitTime; // The time waited before the big win spin
    /**
     * Targets and pre-rotations are static, so they carry over between instances unless reset.
     */
    static float reel1Target; // The target rotation for the 1st reel
    static float reel2Target; // The target rotation for the 2nd reel
    static float reel3Target = 0; // The target rotation for the 3rd reel
    static float reel1PreRotate; // The reel's pre-rotation attribute
    static float reel2PreRotate; // The reel's pre-rotation attribute
    static float reel3PreRotate = 0; // The reel's pre-rotation attribute
    static float spinSpeed; // How quickly to spin the reel
    protected int reel1State; // The current reel state
    protected int reel2State; // The current reel state
    protected int reel3State; // The current reel state
    VertexBuffer[] lampBuffers; // The top lamp vertex buffers 
    VertexBuffer[] indicatorBuffers; // The meter light vertex buffers
    int lampTimer; // The timer between each light update
    int lampMode; // The current lamp mode 0 = all together 1 = one after another
    int lampPeriod; // The amount of time between each on/off state of the lamps
    int lampIndex; // The current lamp index in the array
    int indicatorTimer; // The timer between each meter update
    int indicatorMode; // The current meter mode
    int indicatorPeriod; // The time between each meter update in millseconds
    int indicatorIndex; // The current index of the meter
    float[] lampLevels; // The light levels for the light array
    float[] indicatorLevels; // The light levels for the indicator array
    private int winFlashCount; // The amount of times the text is flashed
    private boolean showWin; // Whether or not to show the win text
    private int winTextWidth; // The width of the win text box
    private int winTextHeight = Settings.captionFont.getHeight(); // The height of the win text box
    private boolean bigWin; // Whether or not to use the large win animation
    private int winPhase; // The phase of the win animation
    private float winSpin; // The amount to rotate the reels to indicate a larger win
    /**
     * Cumulative thresholds against a roll of 0-999, giving 5, 15, 36, 78, 161 and 328. Each
     * pickResult branch covers the rolls above the previous threshold up to its own, so the first
     * covers 0-5 (6 rolls) and the second 10 rolls.
     */
    private static int onesChance = 5;
    private static int zerosChance = 10 + onesChance;
    private static int twosChance = 21 + zerosChance;
    private static int threesChance = 42 + twosChance;
    private static int foursChance = 83 + threesChance;
    private static int mixedChance = 167 + foursChance;
    /**
     * A win pays the bet times one of these, so a bet of 10 on triple 1s pays 300. The mixed case
     * returns exactly the stake taken in handleInput.
     */
    private static int payMultiplierOnes = 30;
    private static int payMultiplierZeros = 15;
    private static int payMultiplierTwos = 5;
    private static int payMultiplierThrees = 3;
    private static int payMultiplierFours = 2;
    private static int payMultiplierMixed = 1;

    public SlotScreen(Casino casino, HeadsScene headsScene) {
        super(casino);
        stake = PlayerState.bet;// Start at the lowest bet
        // Zero the static targets so the first startSpin pre-rotates a freshly loaded reel by
        // nothing, matching its unrotated model.
        reel3Target = 0;
        reel2Target = 0;
        reel1Target = 0;
        world = (World) ResourceCache.loadResource("slots.m3g", true);
        // With no background image and no colour clear, the 3D render draws over whatever is
        // already in the Graphics.
        world.getBackground().setImage(null);
        world.getBackground().setColorClearEnable(false);
        reel1Group = SceneUtil.findNode(world, 653517532);
        reel1Spinning = SceneUtil.findNode(reel1Group, 828570200);
        reel1Stopped = SceneUtil.findNode(reel1Group, 218087367);
        reel2Group = SceneUtil.findNode(world, 653517531);
        reel2Spinning = SceneUtil.findNode(reel2Group, 960138757);
        reel2Stopped = SceneUtil.findNode(reel2Group, 576862058);
        reel3Group = SceneUtil.findNode(world, 653517530);
        reel3Spinning = SceneUtil.findNode(reel3Group, 601364066);
        reel3Stopped = SceneUtil.findNode(reel3Group, 138105075);

        reel1Spinning.setRenderingEnable(false);
        reel1Stopped.setRenderingEnable(true);
        reel2Spinning.setRenderingEnable(false);
        reel2Stopped.setRenderingEnable(true);
        reel3Spinning.setRenderingEnable(false);
        reel3Stopped.setRenderingEnable(true);

        if (Settings.hideExtras) {
            Group g1 = (Group) SceneUtil.findNode(world, 559357844);
            g1.setRenderingEnable(false);
            Group g2 = (Group) SceneUtil.findNode(world, 810577671);
            g2.setRenderingEnable(false);
        } else if (Settings.shiftExtras) {
            {
                Group g = (Group) SceneUtil.findNode(world, 559357844);
                float[] values = new float[3];
                g.getTranslation(values);
                values[2] -= 0.1f;
                g.setTranslation(values[0], values[1], values[2]);
            }
            {
                Group g = (Group) SceneUtil.findNode(world, 810577671);
                float[] values = new float[3];
                g.getTranslation(values);
                values[2] += 0.1f;
                g.setTranslation(values[0], values[1], values[2]);
            }
        }
        loadLampMeshes();
        reset();
        showWin = false;
        casino.openOverlay(5);
    } // end constructor

    public final void reset() {
        // States used here: 11 idle and betting, 12 spinning, 13 evaluate, 14 win, 15 loss, 16 big
        // win.
        phase = 11;
        Screen.setCurrent(keys);
        // Only one bound is applied. If coins are below bet, stake ends at bet, not at coins.
        if (stake < PlayerState.bet) {
            stake = PlayerState.bet;
        } else if (stake > PlayerState.coins) {
            stake = PlayerState.coins;
        }
        spinTime = 0;
        payout = 0;
        bigWin = false;
        reel3State = 0;
        reel2State = 0;
        reel1State = 0;
        setLampMode(0, 500, 1); // Lamps light one after another
        setLampMode(1, 500, 0); // The meter lights flash together
    } // end method reset


    protected final void loadLampMeshes() {
        lampBuffers = new VertexBuffer[6];
        indicatorBuffers = new VertexBuffer[3];
        Mesh mesh = (Mesh) SceneUtil.findNode(world, 234357429);
        lampBuffers[0] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 124417262);
        lampBuffers[1] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 483191953);
        lampBuffers[2] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 231775180);
        lampBuffers[3] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 126999511);
        lampBuffers[4] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 485774202);
        lampBuffers[5] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }

        mesh = (Mesh) SceneUtil.findNode(world, 635629812);
        indicatorBuffers[0] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 141918321);
        indicatorBuffers[1] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        mesh = (Mesh) SceneUtil.findNode(world, 154275370);
        indicatorBuffers[2] = mesh.getVertexBuffer();
        {
            Texture2D texture = mesh.getAppearance(0).getTexture(0);
            texture.setBlending(Texture2D.FUNC_MODULATE);
        }
        lampLevels = new float[6];
        indicatorLevels = new float[3];
        for (int j = 0; j < 6; j++) // Loop through the lights
        {
            lampLevels[j] = 0.0f;
        }
        for (int j = 0; j < 3; j++) // Loop through the meter 
        {
            indicatorLevels[j] = 0.0f;
        }
    } // end method loadLampMeshes


    /**
     * Sets a lamp to full white when on. Otherwise it fades each RGB channel by 0.34 per elapsed
     * millisecond, down to a floor of 0xff333333.
     */
    final void dimBuffer(boolean on, VertexBuffer buffer, int elapsedTime) {
        if (on) {
            buffer.setDefaultColor(0xffffffff);
        } else {
            int color = 0;
            // With alpha 0xff every value is a negative int, so signed comparison still orders
            // these colours by brightness.
            if ((color = buffer.getDefaultColor()) > 0xff333333) {
                // A 50 ms frame gives a change of 17, taking white 0xffffffff to 0xffeeeeee.
                // Channels start equal and fall together, so the clamp catches them before any
                // channel borrows.
                int change = (int) (0.34f * elapsedTime);
                if ((color = color - (change | (change << 8) | (change << 16))) < 0xff333333) {
                    buffer.setDefaultColor(0xff333333);
                } else {
                    buffer.setDefaultColor(color);
                }
            }
        }
    } // end method dimBuffer

    /**
     * Set the visual status of the lights
     * 
     * @param lights
     *            type of light, 0 = lamps, otherwise the meter
     * @param period
     *            the time between each state update
     * @param mode
     *            the mode to place the lights in, 0 = all together 1 = one after another
     */
    final void setLampMode(int lights, int period, int mode) {
        if (0 == lights) {
            lampMode = mode;
            lampPeriod = period;
            lampTimer = 0;
            lampIndex = 0;
        } else {
            indicatorMode = mode;
            indicatorPeriod = period;
            indicatorTimer = 0;
            indicatorIndex = 0;
        }
    } // end method setLampMode

    /**
     * Pays and returns true only for triple 0-4 or any mix of 2-4 on all three reels. Triple 5-9
     * falls out of the switch and returns false.
     */
    protected final boolean evaluateResult() {
        if (reelResults[0] == reelResults[1] && reelResults[0] == reelResults[2]) {
            switch (reelResults[0]) {
            case 0:
                payout = stake * payMultiplierZeros;
                PlayerState.addCoins(payout);
                setLampMode(0, 900, 0);
                setLampMode(1, 900, 1);
                return true;
            // Only this case sets bigWin, which sends tickTimer to state 16 instead of 14.
            case 1: // The big win
                payout = stake * payMultiplierOnes;
                bigWin = true;
                PlayerState.addCoins(payout);
                setLampMode(0, 900, 0);
                setLampMode(1, 900, 1);
                return true;
            case 2:
                payout = stake * payMultiplierTwos;
                PlayerState.addCoins(payout);
                setLampMode(0, 500, 0);
                setLampMode(1, 900, 0);
                return true;
            case 3:
                payout = stake * payMultiplierThrees;
                PlayerState.addCoins(payout);
                setLampMode(0, 500, 0);
                setLampMode(1, 900, 0);
                return true;
            case 4:
                payout = stake * payMultiplierFours;
                PlayerState.addCoins(payout);
                setLampMode(0, 500, 0);
                setLampMode(1, 900, 0);
                return true;
            }
        } else if ((reelResults[0] >= 2 && reelResults[0] <= 4) && (reelResults[1] >= 2 && reelResults[1] <= 4) && (reelResults[2] >= 2 && reelResults[2] <= 4)) {
            payout = stake * payMultiplierMixed;
            PlayerState.addCoinsWithCents(payout, 0);
            setLampMode(0, 500, 0);
            setLampMode(1, 900, 0);
            return true;
        }
        return false;
    } // end method evaluateResult

    /**
     * Perform reset before spinning
     */
    protected final void startSpin() {
        // Only reel 1 starts turning here. Reels 2 and 3 start later in tickTimer when their state
        // moves from 0 to 1.
        spinTime = 0;
        phase = 12;
        spinSpeed = 0;
        reel1Angle = 0;
        reel2Angle = 0;
        reel3Angle = 0;
        reel1Stopped.setRenderingEnable(false);
        reel1Spinning.setRenderingEnable(true);
        reel1State = 1;
        reel2State = 0;
        reel3State = 0;
        // preRotate accumulates, so turning back by the previous target returns each stopped reel
        // to its model orientation before the new target is applied. Reels 2 and 3 get theirs when
        // they start.
        reel1PreRotate = -reel1Target;
        reel2PreRotate = -reel2Target;
        reel3PreRotate = -reel3Target;
        reel1Stopped.preRotate(reel1PreRotate, 1, 0, 0);
        setLampMode(0, 700, 0);
        setLampMode(1, 700, 1);
    } // end method startSpin

    /**
     * Check key state handler
     * 
     * @param state
     *            the current key state
     */
    protected final void handleInput(KeyState state) {
        super.handleInput(state);
        // Holding key 9 or 4 spins. Otherwise up and down change the bet by baseBet, but only
        // while idle, clamped to bet and coins.
        if (!state.isHeld(9) && !state.isHeld(4)) {
            if (state.up || state.isHeld(0)) {
                if (this.phase == 11) {
                    stake += PlayerState.baseBet;
                    if (stake > PlayerState.coins) {
                        stake = PlayerState.coins;
                    }
                }
            } else if (state.down || state.isHeld(1)) {
                if (this.phase == 11) {
                    stake -= PlayerState.baseBet;
                    if (stake < PlayerState.bet) {
                        stake = PlayerState.bet;
                    }
                }
            }
        } else {
            switch (this.phase) {
            // Order matters: the result must exist before computeTargets, and startSpin must read
            // the old targets before computeTargets overwrites them.
            case 11:
                Casino.playMusic("spin.mid");
                pickResult();
                startSpin();
                Screen.setCurrent(ackKeys);
                computeTargets();
                // The stake is taken only after the spin has started, and only from the idle
                // state, so holding the key mid-spin does nothing.
                PlayerState.addCoins(-stake);
                break;
            }
        }
    } // end method handleInput

    /**
     * Pick the result for this spin
     */
    protected final void pickResult() {
        // Roll in 0-999, compared against the cumulative thresholds.
        int value = Math.abs(Casino.random.nextInt() % 1000);
        if (value <= onesChance) {
            reelResults[2] = reelResults[1] = reelResults[0] = 1;
        } else if (value <= zerosChance) {
            reelResults[2] = reelResults[1] = reelResults[0] = 0;
        } else if (value <= twosChance) {
            reelResults[2] = reelResults[1] = reelResults[0] = 2;
        } else if (value <= threesChance) {
            reelResults[2] = reelResults[1] = reelResults[0] = 3;
        } else if (value <= foursChance) {
            reelResults[2] = reelResults[1] = reelResults[0] = 4;
        } else if (value <= mixedChance) {
            // Each reel gets 2, 3 or 4.
            for (int reel = 0; reel < 3; reel++) {
                int index = Math.abs(Casino.random.nextInt()) % 3 + 2;
                reelResults[reel] = symbolOrder[index];
            }
            // A triple is broken by bumping one reel: 2 becomes 3, 3 becomes 4, and 4 becomes 2
            // (set to 1, then incremented). This branch therefore always ends as a paying mix of
            // 2-4.
            if (reelResults[0] == reelResults[1] && reelResults[1] == reelResults[2]) {
                int itemToChange = (Math.abs(Casino.random.nextInt())) % 3;
                if (reelResults[itemToChange] == 4) {
                    reelResults[itemToChange] = 1;
                }
                ++reelResults[itemToChange];
            }
        } else {
            // This branch is meant to lose. Triples are broken, and an all 2-4 mix has one reel
            // forced to 5 so evaluateResult pays nothing.
            reelResults[0] = symbolOrder[Math.abs(Casino.random.nextInt()) % 10];
            reelResults[1] = symbolOrder[Math.abs(Casino.random.nextInt()) % 10];
            reelResults[2] = symbolOrder[Math.abs(Casino.random.nextInt()) % 10];
            if (reelResults[0] == reelResults[1] && reelResults[1] == reelResults[2]) {
                int itemToChange = (Math.abs(Casino.random.nextInt())) % 3;
                reelResults[itemToChange] = (reelResults[itemToChange] + 1) % 10;
            }
            if ((reelResults[0] >= 2 && reelResults[0] <= 4) && (reelResults[1] >= 2 && reelResults[1] <= 4) && (reelResults[2] >= 2 && reelResults[2] <= 4)) {
                int itemToChange = (Math.abs(Casino.random.nextInt())) % 3;
                reelResults[itemToChange] = 5;
            }
        }
    } // end method pickResult

    /**
     * Update the timer-controlled elements
     * 
     * @param elapsedTime
     *            the time that has passed since last update
     * @param currentTime
     *            the real time this process was called
     * @return the time until this method should be called next
     */
    public final int tickTimer(int elapsedTime, int currentTime) {
        super.tickTimer(elapsedTime, currentTime);
        advanceLamps(elapsedTime);
        switch (phase) {
        case 12: // Spinning
            spinSpeed = 0.1f * elapsedTime;
            // Reel 1 spins from 0 to 2500 ms, reel 2 from 1000 to 3500 ms and reel 3 from 2000 to
            // 4500 ms. The settle phase starts on the tick after each stop.
            if (reel1State == 1 && spinTime > 2500) {
                reel1State = 2;
                // Overshoot the target by 20 degrees, then turn back at settle speed.
                reel1Stopped.preRotate(reel1Target + 20, 1, 0, 0);
                reel1Stopped.setRenderingEnable(true);
                reel1Spinning.setRenderingEnable(false);
                Casino.playMusic("reel1.mid");
            } else if (reel1State == 2) {
                reel1Angle += spinSpeed;
                // The last step rotates by the angle before this tick minus 20. That makes the
                // total turn back exactly 20, so the reel lands on its target whatever the frame
                // times were.
                if (reel1Angle > 20) {
                    reel1Stopped.preRotate((reel1Angle - 20) - spinSpeed, 1, 0, 0);
                    reel1State = 3;
                } else {
                    reel1Stopped.preRotate(-spinSpeed, 1, 0, 0);
                }
            }
            if (reel2State == 0 && spinTime > 1000) {
                reel2State = 1;
                reel2Stopped.setRenderingEnable(false);
                reel2Stopped.preRotate(reel2PreRotate, 1, 0, 0);
                reel2Spinning.setRenderingEnable(true);
            } else if (reel2State == 1 && spinTime > 3500) {
                reel2State = 2;
                reel2Stopped.preRotate(reel2Target + 20, 1, 0, 0);
                reel2Stopped.setRenderingEnable(true);
                reel2Spinning.setRenderingEnable(false);
                Casino.playMusic("reel2.mid");
            } else if (reel2State == 2) {
                reel2Angle += spinSpeed;
                if (reel2Angle > 20) {
                    reel2Stopped.preRotate((reel2Angle - 20) - spinSpeed, 1, 0, 0);
                    reel2State = 3;
                } else {
                    reel2Stopped.preRotate(-spinSpeed, 1, 0, 0);
                }
            }
            if (reel3State == 0 && spinTime > 2000) {
                reel3State = 1;
                reel3Stopped.setRenderingEnable(false);
                reel3Stopped.preRotate(reel3PreRotate, 1, 0, 0);
                reel3Spinning.setRenderingEnable(true);
            } else if (reel3State == 1 && spinTime > 4500) {
                reel3State = 2;
                reel3Stopped.preRotate(reel3Target + 20, 1, 0, 0);
                reel3Stopped.setRenderingEnable(true);
                reel3Spinning.setRenderingEnable(false);
                Casino.playMusic("reel3.mid");
            } else if (reel3State == 2) {
                reel3Angle += spinSpeed;
                if (reel3Angle > 20) {
                    reel3Stopped.preRotate((reel3Angle - 20) - spinSpeed, 1, 0, 0);
                    reel3State = 3;
                } else {
                    reel3Stopped.preRotate(-spinSpeed, 1, 0, 0);
                }
            }
            // spinTime stops advancing once all three reels have landed.
            if (reel1State == 3 && reel2State == 3 && reel3State == 3) {
                ++phase;
            } else {
                spinSpeed = 0.36f * elapsedTime;
                rotateReels();
                spinTime += elapsedTime;
            }
            break;
        case 13: // All the reels have spun, evaluate the result
            if (evaluateResult()) {
                Casino.playMusic("win.mid");
                showWin = true; // Start with text on
                winFlashCount = 0;
                // The box is sized from the text so the painted frame fits the amount.
                winTextWidth = Settings.captionFont.stringWidth("$" + payout) + 7;
                if (bigWin) {
                    waitTime = 0;
                    winSpin = 0;
                    winPhase = 0;
                    phase = 16;
                } else {
                    winPhase = 2;
                    phase = 14;
                }
            } else {
                Casino.playMusic("wahwah.mid");
                phase = 15;
            }
            resultTimer = 0;
            break;
        case 16: // There was a big win
            // Waits 1000 ms, then turns the reels 720 degrees in alternating directions. Two full
            // turns leave them showing the same result.
            if (winPhase == 0) {
                if (waitTime > 1000) {
                    spinSpeed = 0.36f * elapsedTime;
                    winSpin += spinSpeed;
                    // Trim the final step so the total is exactly 720.
                    if (winSpin > 720) {
                        spinSpeed -= winSpin - 720;
                        winPhase = 1;
                    }
                    reel1Stopped.preRotate(-spinSpeed, 1, 0, 0);
                    reel2Stopped.preRotate(spinSpeed, 1, 0, 0);
                    reel3Stopped.preRotate(-spinSpeed, 1, 0, 0);
                } else {
                    waitTime += elapsedTime;
                }
            } else {
                // Phase 1 becomes 2 one tick later. The win text below only ends the win once
                // phase is 2.
                winPhase = 2;
            }
            // Fall through to flash the win text
        case 14: // There was a win
            // Toggles once per tick, not per time. Six toggles from on leave the text on before
            // the one-second hold.
            if (winFlashCount < 6) // Start flashing
            {
                showWin = !showWin;
                ++winFlashCount;
            } else if (resultTimer < 1000) // Keep the text on for a second
            {
                showWin = true;
                resultTimer += elapsedTime;
            } else if (winPhase == 2) // After the win is finished
            {
                showWin = false; // Turn the text off
                reset();
            }
            break;
        case 15: // There was a loss
            if (resultTimer > 800) // After the loss has been shown
            {
                // If the balance is not above getStepForLevel, the screen stays in state 15 and
                // only flags a redraw.
                if (PlayerState.coins > PlayerState.getStepForLevel()) {
                    reset();
                } else {
                    PlayerState.outOfCoins = true;
                }
            }
            resultTimer += elapsedTime;
            break;
        }
        int result;
        // World.animate returns how long the scene stays valid. Zero or Integer.MAX_VALUE is
        // replaced by 80 so the timer keeps ticking during spins and lamp effects.
        if ((result = world.animate(currentTime)) == 0 || result == Integer.MAX_VALUE) {
            result = 80;
        }
        return result;
    } // end method tickTimer

    /**
     * Update the lamps and the meter lights
     * 
     * @param elapsedTime
     *            the time that has passed since last update
     */
    final void advanceLamps(int elapsedTime) {
        lampTimer += elapsedTime;
        // The timer wraps to 0 after passing the period, and the lamps light only on that tick.
        // They fade on every other tick.
        if (lampTimer > lampPeriod) {
            lampTimer = 0;
        }
        boolean lampsOn = lampTimer == 0;
        switch (lampMode) {
        case 0: // All lamps together
            for (int i = 0; i < 6; i++) {
                dimBuffer(lampsOn, lampBuffers[i], elapsedTime);
            }
            break;
        case 1: // One lamp after another
        {
            boolean on = false;
            for (int i = 0; i < 6; i++) {
                // Only the lamp at lampIndex lights on a pulse. The index then moves on, wrapping
                // after the last lamp.
                on = !on && lampsOn && i == lampIndex;
                dimBuffer(on, lampBuffers[i], elapsedTime);
            }
            if (lampsOn) {
                if (lampIndex < 5) {
                    ++lampIndex;
                } else {
                    lampIndex = 0;
                }
            }
            break;
        }
        }
        indicatorTimer += elapsedTime;
        if (indicatorTimer > indicatorPeriod) {
            indicatorTimer = 0;
        }
        boolean indicatorsOn = indicatorTimer == 0;
        switch (indicatorMode) {
        case 0: // All meter lights together
            for (int i = 0; i < 3; i++) {
                dimBuffer(indicatorsOn, indicatorBuffers[i], elapsedTime);
            }
            break;
        case 1: // One meter light after another
        {
            boolean on = false;
            for (int i = 0; i < 3; i++) {
                on = !on && indicatorsOn && i == indicatorIndex;
                dimBuffer(on, indicatorBuffers[i], elapsedTime);
            }
            if (indicatorsOn) {
                if (indicatorIndex < 2) {
                    ++indicatorIndex;
                } else {
                    indicatorIndex = 0;
                }
            }
            break;
        }
        }
    } // end method advanceLamps

    public final void paint(Graphics g) {
        WorldScreen.graphics3D.bindTarget(g);
        WorldScreen.graphics3D.setViewport(0, 20, 176, 188);
        // Release in finally so Graphics3D is never left bound if render throws.
        try {
            WorldScreen.graphics3D.render(world);
        } finally {
            WorldScreen.graphics3D.releaseTarget();
        }
        paintWinText(g);
        if (menuOpen && Casino.alphaSupported) {
            dimScreen(g);
        }
    } // end method paint

    /**
     * Render the status and win text
     * 
     * @param g
     *            the current context
     */
    protected final void paintWinText(Graphics g) {
        paintHud(g, stake);
        if (phase == 14 || phase == 16) {
            g.setColor(0xffff60);
            // A yellow box centred on x 88 with a black inset 2 pixels inside it, forming a border
            // around the amount.
            g.fillRect(88 - winTextWidth / 2 - 3, 80 + 10, winTextWidth + 7, winTextHeight + 8);
            g.setColor(0x000000);
            g.fillRect(88 - winTextWidth / 2 - 3 + 2, 80 + 12, winTextWidth + 7 - 4, winTextHeight + 8 - 4);
            if (showWin) {
                g.setFont(Settings.captionFont);
                g.setColor(0xffff60);
                g.drawString("$" + payout, 88, 80 + 14, Graphics.HCENTER | Graphics.TOP);
            }
        }
    } // end method paintWinText

    /**
     * Rotate the reels
     */
    protected final void rotateReels() {
        if (reel1State == 1) {
            reel1Spinning.preRotate(spinSpeed, 1, 0, 0);
        }
        if (reel2State == 1) {
            reel2Spinning.preRotate(spinSpeed, 1, 0, 0);
        }
        if (reel3State == 1) {
            reel3Spinning.preRotate(spinSpeed, 1, 0, 0);
        }
    } // end method rotateReels

    /**
     * Compute what the reel's target rotation is
     */
    protected final void computeTargets() {
        // 36 degrees per step, with 10 steps making a full turn. Negative to match the direction
        // the settle phase turns back.
        reel1Target = -36 * symbolAngleIndex[reelResults[0]];
        reel2Target = -36 * symbolAngleIndex[reelResults[1]];
        reel3Target = -36 * symbolAngleIndex[reelResults[2]];
    } // end method computeTargets

    public final void onMenuOpened() {
        // Key states are swapped only while idle. During a spin, handleInput has already selected
        // ackKeys.
        if (phase == 11) {
            Screen.setCurrent(ackKeys);
        }
    } // end method onMenuOpened

    public final void onMenuClosed() {
        if (phase == 11) {
            Screen.setCurrent(keys);
        }
    } // end method onMenuClosed

    /**
     * Drops references to the scene nodes and buffers so they can be reclaimed.
     */
    public final void release() {
        reel3Group = null;
        reel2Group = null;
        reel1Group = null;
        reel3Spinning = null;
        reel2Spinning = null;
        reel1Spinning = null;
        reel3Stopped = null;
        reel2Stopped = null;
        reel1Stopped = null;
        for (int i = 2; i > -1; i--) {
            indicatorBuffers[i] = null;
        }
        indicatorBuffers = null;
        for (int i = 5; i > -1; i--) {
            lampBuffers[i] = null;
        }
        lampBuffers = null;
        world = null;
        casino = null;
        super.release();
    } // end method release
} // end class SlotScreen
