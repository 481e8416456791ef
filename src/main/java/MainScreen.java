import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.World;

public final class MainScreen extends WorldScreen {
    private String hintText = null;
    protected int nextState;
    protected InGameHud subScreen;
    protected static PlayerState sceneManager;
    /**
     * Static and shared by every instance; -1 until switchState runs, which falls to the default
     * branches.
     */
    protected static int state = -1;
    protected static int scrollDelta;
    protected static int lastOffset;
    protected Casino game;
    protected HeadsScene menu;
    DeathScene transition;

    public MainScreen(int id, Casino game) {
        super(id);
        scrollDelta = 80;
        elapsed = 80;
        lastOffset = 0;
        this.game = game;
        this.nextState = 10;
        this.hintText = Localizer.get(46);
    }

    public final void start(GameMIDlet midlet) {
        super.start(midlet);
        initManagers();
        SoundPlayer.setMuted(SettingsStore.getMusicLevel() == 0);
    }

    protected final World loadWorld() {
        World world;
        return world = (World) ResourceCache.loadResource("intro.m3g", true);
    }

    protected final void initManagers() {
        sceneManager = new PlayerState(game);
        menu = new HeadsScene(world, game);
        transition = new DeathScene(game, menu);
    }

    public final void clearWorld() {
        world = null;
    }

    public final int update(int delta) {
        super.update(delta);
        int result = 0;
        // This is the offset change since the previous frame. lastOffset is updated only after the
        // dispatch.
        scrollDelta = elapsed - lastOffset;
        switch (state) {
            case 0:
                onSceneEnd(currentInput);
                result = menu.update(scrollDelta, elapsed);
                // A menu phase above 3 opens the transition through setPhase(0); phase 3 restarts
                // the game.
                if (menu.phase > 3) {
                    setPhase(0);
                } else if (menu.phase == 3) {
                    restart();
                }
                break;
            case 2:
                result = menu.update(scrollDelta, elapsed);
                // State 2 waits for the menu to pass phase 3, then enters the nextState chosen by
                // a begin method.
                if (menu.phase > 3) {
                    switchState(nextState);
                }
                break;
            case 10:
                subScreen.checkState(currentInput);
                result = subScreen.tickTimer(scrollDelta, elapsed);
                break;
            case 20:
                subScreen.checkState(currentInput);
                result = menu.update(scrollDelta, elapsed);
                int gameResult = subScreen.tickTimer(scrollDelta, elapsed);
                // The smaller of the two results is returned.
                result = result < gameResult ? result : gameResult;
                break;
            case 30:
                subScreen.checkState(currentInput);
                result = menu.update(scrollDelta, elapsed);
                gameResult = subScreen.tickTimer(scrollDelta, elapsed);
                result = result < gameResult ? result : gameResult;
                break;
            case 40:
                subScreen.checkState(currentInput);
                result = subScreen.tickTimer(scrollDelta, elapsed);
                break;
            case 50:
                DeathScene scene;
                // While the transition is dirty, the menu stands in for it in both update and
                // paint.
                if ((scene = transition).hudVisible) {
                    result = menu.update(scrollDelta, elapsed);
                } else {
                    result = scene.animate(delta);
                }

                scene.handleInput(currentInput);
                scene.update(delta);
                break;
            default:
                result = getDefaultHeight(scrollDelta);
        }

        lastOffset = elapsed;
        // Set when a game is left with coins below the level step. It is handled after the frame's
        // update.
        if (PlayerState.needsRedraw) {
            GameFlow.enterStage(1);
            PlayerState.needsRedraw = false;
            System.gc();
        }

        return result;
    }

    protected final void onSceneEnd(KeyState keys) {
        // Only the intro state reacts, to soft-left or fire.
        if (state == 0 && (keys.softLeft || keys.fire)) {
            menu.reset();
            if (Casino.introMusic != null) {
                Casino.introMusic.close();
            }

            if (Casino.currentMusic != null) {
                Casino.currentMusic.close();
            }
        }

    }

    protected final int getDefaultHeight(int delta) {
        return 80;
    }

    public final synchronized void paint(Graphics g) {
        switch (state) {
            case 0:
                menu.paint(g);
                g.setFont(Settings.bodyFont);
                SceneUtil.drawOutlinedString(g, hintText, 7, 208, 36, 16711860, 0, -1);
                break;
            case 1:
                menu.paint(g);
                break;
            case 2:
                menu.paint(g);
                // The label is shared with the game screen, so its position and alignment are put
                // back after painting.
                Label label = game.gameScreen.getSoftKey(-1);
                int oldX = label.x;
                int oldY = label.y;
                int oldAlignment = label.getAlignment();
                label.setX(88);
                label.setY(207);
                label.setAlignment(33);
                label.setText(Localizer.get(161));
                label.paint(g);
                label.setAlignment(oldAlignment);
                label.setX(oldX);
                label.setY(oldY);
                break;
            case 10:
            case 20:
            case 30:
            case 40:
                menu.paint(g);
                subScreen.paint(g);
                break;
            case 50:
                if (transition.hudVisible) {
                    menu.paint(g);
                } else {
                    transition.paint(g);
                }
        }

    }

    public final void restart() {
        inputEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
        world = null;
        System.gc();
        game.startGame();
    }

    public final void setPhase(int phase) {
        DeathScene scene = transition;
        scene.currentPage = -1;
        scene.headStage = -1;
        boolean enter = true;
        // Phase 1 holds and any other value except 2 resets. Phase 2 may refuse through advance
        // returning false, leaving the state unchanged.
        switch (phase) {
            case 1:
                scene.enterBankrupt();
                break;
            case 2:
                enter = scene.leave();
                break;
            default:
                scene.enter();
        }

        if (enter) {
            switchState(50);
        }

    }

    public final void switchState(int newState) {
        // The old game screen is released before a new one is created, so at most one subScreen
        // exists.
        switch (state) {
            case 10:
            case 20:
            case 30:
            case 40:
                if (subScreen != null) {
                    subScreen.release();
                    subScreen = null;
                    if (PlayerState.coins < PlayerState.getStepForLevel()) {
                        PlayerState.needsRedraw = true;
                    }
                }
                break;
            default:
                break;
        }

        switch (newState) {
            case 0:
                state = 0;
                Casino.playMusic("intro.mid");
                break;
            case 10:
                subScreen = new SlotScreen(game, menu);
                // 0xA is 10.
                state = 0xA;
                break;
            case 20:
                subScreen = new RouletteScreen(game, menu);
                state = 20;
                break;
            case 30:
                subScreen = new BlackjackTable(game, menu);
                state = 30;
                break;
            case 40:
                subScreen = new PokerGameScreen(game, menu);
                state = 40;
                break;
            default:
                state = newState;
        }

        // Entering a game saves coins and mutes by the sound level; every other state mutes by the
        // music level.
        switch (newState) {
            case 10:
            case 20:
            case 30:
            case 40:
                PlayerState.saveCoins();
                SoundPlayer.setMuted(SettingsStore.getSoundLevel() == 0);
                break;
            default:
                SoundPlayer.setMuted(SettingsStore.getMusicLevel() == 0);
        }

        System.gc();
    }

    public final void beginReveal() {
        menu.enterStage7();
        nextState = 10;
        switchState(2);
    }

    public final void beginHide() {
        menu.enterStage6();
        nextState = 40;
        switchState(2);
    }

    public final void beginScroll() {
        menu.enterStage8();
        // 0x14 is 20, which switchState maps to the roulette screen.
        nextState = 0x14;
        switchState(2);
    }

    public final void beginPause() {
        menu.enterStage5();
        nextState = 30;
        switchState(2);
    }

    /**
     * Same teardown as switchState, but the state is kept. In the game states subScreen is
     * expected to be set.
     */
    public final void cancelState() {
        switch (state) {
            case 10:
            case 20:
            case 30:
            case 40:
                subScreen.release();
                subScreen = null;
                if (PlayerState.coins < PlayerState.getStepForLevel()) {
                    PlayerState.needsRedraw = true;
                }
            default:
        }
    }

    public final void resetTimers() {
        this.elapsed = 0;
        lastOffset = 0;
    }

    public final void clearFlags() {
        inputEnabled = false;
        paintEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
    }

    /**
     * Unlike clearFlags this keeps active true. Returns whether a subScreen was present.
     */
    public final boolean finishScene() {
        inputEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
        paintEnabled = true;
        if (subScreen != null) {
            subScreen.update();
            return true;
        } else {
            return false;
        }
    }

    public final void activate() {
        inputEnabled = true;
        paintEnabled = true;
        updateEnabled = true;
        clockEnabled = true;
        currentInput.reset();
        if (subScreen != null) {
            subScreen.onEvent();
        }
    }

    public final void dispose() {
        if (!SettingsStore.isSoundEnabled()) {
            SettingsStore.applyDefaults();
        }

        if (sceneManager != null) {
            PlayerState.clearLevelImage();
        }

        game = null;
        System.gc();
        super.dispose();
    }
}
