/*
 * Runs the top-level game flow on a 3D world screen, with the state held in a static field: 0 is
 * the intro with the heads scene, 2 a transition while the heads pan, 10, 20, 30 and 40 the slot,
 * roulette, blackjack and poker tables, and 50 the dealer scene. update and paint dispatch on that
 * state, and switchState is where the current table is torn down, the next one is built and muting
 * is set. The open methods pan the heads, store nextState and enter state 2, which hands over once
 * the heads pass phase 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.World;

public final class MainScreen extends WorldScreen {
    private String hintText = null;
    protected int nextState;
    protected InGameHud table;
    protected static PlayerState player;
    /**
     * Static and starting at -1, which update sends to idleDelay and for which paint draws
     * nothing, until switchState is called.
     */
    protected static int state = -1;
    protected static int frameDelta;
    protected static int lastElapsed;
    protected Casino game;
    protected HeadsScene heads;
    DeathScene dealer;

    public MainScreen(int layer, Casino game) {
        super(layer);
        frameDelta = 80;
        elapsed = 80;
        lastElapsed = 0;
        this.game = game;
        // Target used if state 2 is entered without an open method choosing one.
        this.nextState = 10;
        this.hintText = Localizer.get(46);
    }

    public final void start(GameMIDlet midlet) {
        super.start(midlet);
        initManagers();
        // Outside the tables, muting follows the music setting.
        SoundPlayer.setMuted(SettingsStore.getMusicLevel() == 0);
    }

    protected final World loadWorld() {
        return (World) ResourceCache.loadResource("intro.m3g", true);
    }

    protected final void initManagers() {
        // The dealer scene takes the heads scene, so heads must be created first.
        player = new PlayerState(game);
        heads = new HeadsScene(world, game);
        dealer = new DeathScene(game, heads);
    }

    public final void clearWorld() {
        world = null;
    }

    public final int update(int delta) {
        super.update(delta);
        int result = 0;
        // This is the clock's change since the previous frame. lastElapsed is updated only after
        // the dispatch.
        frameDelta = elapsed - lastElapsed;
        switch (state) {
            case 0:
                checkSkip(currentInput);
                result = heads.update(frameDelta, elapsed);
                // A heads phase above 3 opens the dealer through openDealer(0); phase 3 opens the
                // main menu.
                if (heads.phase > 3) {
                    openDealer(0);
                } else if (heads.phase == 3) {
                    openMainMenu();
                }
                break;
            case 2:
                result = heads.update(frameDelta, elapsed);
                // State 2 waits for the heads to pass phase 3, then enters the nextState chosen by
                // an open method.
                if (heads.phase > 3) {
                    switchState(nextState);
                }
                break;
            case 10:
                table.handleInput(currentInput);
                result = table.tickTimer(frameDelta, elapsed);
                break;
            case 20:
                table.handleInput(currentInput);
                result = heads.update(frameDelta, elapsed);
                int gameResult = table.tickTimer(frameDelta, elapsed);
                // In states 20 and 30 the smaller of the heads result and the table result is
                // returned.
                result = result < gameResult ? result : gameResult;
                break;
            case 30:
                table.handleInput(currentInput);
                result = heads.update(frameDelta, elapsed);
                gameResult = table.tickTimer(frameDelta, elapsed);
                result = result < gameResult ? result : gameResult;
                break;
            case 40:
                table.handleInput(currentInput);
                result = table.tickTimer(frameDelta, elapsed);
                break;
            case 50:
                // While the dealer's pages are shown, the heads stand in for it in both update and
                // paint.
                if (dealer.pagesShown) {
                    result = heads.update(frameDelta, elapsed);
                } else {
                    // The dealer scene gets the raw delta passed to update, not frameDelta.
                    result = dealer.animate(delta);
                }

                dealer.handleInput(currentInput);
                dealer.update(delta);
                break;
            default:
                result = idleDelay(frameDelta);
        }

        // Recorded after the dispatch so the next frame's frameDelta covers exactly one frame.
        lastElapsed = elapsed;
        // The flag, raised when a table is released with coins below the level step, is acted on
        // here once and then cleared.
        if (PlayerState.outOfCoins) {
            GameFlow.openDealer(1);
            PlayerState.outOfCoins = false;
            System.gc();
        }

        return result;
    }

    protected final void checkSkip(KeyState keys) {
        // Only in the intro: the left soft key or fire resets the heads and closes whichever music
        // players are open.
        if (state == 0 && (keys.softLeft || keys.fire)) {
            heads.reset();
            if (Casino.introMusic != null) {
                Casino.introMusic.close();
            }

            if (Casino.currentMusic != null) {
                Casino.currentMusic.close();
            }
        }

    }

    protected final int idleDelay(int delta) {
        // Always 80, whatever delta is.
        return 80;
    }

    public final synchronized void paint(Graphics g) {
        switch (state) {
            case 0:
                heads.paint(g);
                g.setFont(Settings.bodyFont);
                SceneUtil.drawOutlinedString(g, hintText, 7, 208, Graphics.BOTTOM | Graphics.LEFT, 16711860, 0, -1);
                break;
            case 1:
                heads.paint(g);
                break;
            case 2:
                heads.paint(g);
                // The shared soft-key label is borrowed for this paint, moved to the bottom centre
                // and given text 161; its position and alignment are restored afterwards, while
                // its text stays as set here.
                Label label = game.pageScreen.getSoftKey(-1);
                int oldX = label.x;
                int oldY = label.y;
                int oldAlignment = label.getAlignment();
                label.setX(88);
                label.setY(207);
                label.setAlignment(Graphics.HCENTER | Graphics.BOTTOM);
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
                heads.paint(g);
                table.paint(g);
                break;
            case 50:
                if (dealer.pagesShown) {
                    heads.paint(g);
                } else {
                    dealer.paint(g);
                }
        }

    }

    public final void openMainMenu() {
        // With input, update and the clock gated off and the world dropped, this screen stays idle
        // while the page screen is open.
        inputEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
        world = null;
        System.gc();
        game.openPageScreen();
    }

    public final void openDealer(int reason) {
        // The page and head stage are cleared before the dealer's entry method runs.
        dealer.currentPage = -1;
        dealer.headStage = -1;
        boolean enter = true;
        // Reason 1 is out of coins and any other value except 2 the status pages. Reason 2, leaving
        // a table, may refuse through leave returning false, leaving the state unchanged.
        switch (reason) {
            case 1:
                dealer.enterBankrupt();
                break;
            case 2:
                enter = dealer.leave();
                break;
            default:
                dealer.enter();
        }

        if (enter) {
            switchState(50);
        }

    }

    public final void switchState(int newState) {
        // The old table is released before a new one is created, so at most one table exists.
        switch (state) {
            case 10:
            case 20:
            case 30:
            case 40:
                if (table != null) {
                    table.release();
                    table = null;
                    // Leaving a table with coins under the current level's step raises outOfCoins,
                    // which update handles after its dispatch.
                    if (PlayerState.coins < PlayerState.getStepForLevel()) {
                        PlayerState.outOfCoins = true;
                    }
                }
                break;
            default:
                break;
        }

        switch (newState) {
            case 0:
                // Entering the intro also starts its music.
                state = 0;
                Casino.playMusic("intro.mid");
                break;
            case 10:
                table = new SlotScreen(game, heads);
                state = 10;
                break;
            case 20:
                table = new RouletteScreen(game, heads);
                state = 20;
                break;
            case 30:
                table = new BlackjackTable(game, heads);
                state = 30;
                break;
            case 40:
                table = new PokerGameScreen(game, heads);
                state = 40;
                break;
            default:
                state = newState;
        }

        // Table states save coins and mute by the sound level; all other states mute by the music
        // level.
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

    /**
     * Each open method pairs a heads pan with a table state; the table itself is created only when
     * state 2 sees the pan finish.
     */
    public final void openSlots() {
        heads.panToSlots();
        nextState = 10;
        switchState(2);
    }

    public final void openPoker() {
        heads.panToPoker();
        nextState = 40;
        switchState(2);
    }

    public final void openRoulette() {
        heads.panToRoulette();
        nextState = 20;
        switchState(2);
    }

    public final void openBlackjack() {
        heads.panToBlackjack();
        nextState = 30;
        switchState(2);
    }

    /**
     * Same teardown as switchState, but the state is kept. In the table states a table is
     * expected to be set.
     */
    public final void closeTable() {
        switch (state) {
            case 10:
            case 20:
            case 30:
            case 40:
                table.release();
                table = null;
                if (PlayerState.coins < PlayerState.getStepForLevel()) {
                    PlayerState.outOfCoins = true;
                }
            default:
        }
    }

    public final void resetTimers() {
        // Both are zeroed together; resetting only elapsed would make the next frameDelta
        // negative.
        this.elapsed = 0;
        lastElapsed = 0;
    }

    public final void deactivate() {
        inputEnabled = false;
        paintEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
    }

    /**
     * Unlike deactivate this keeps the paint gate on. Returns whether a table was present.
     */
    public final boolean openInGameMenu() {
        inputEnabled = false;
        updateEnabled = false;
        clockEnabled = false;
        paintEnabled = true;
        if (table != null) {
            // The table is told the menu opened; activate tells it when the menu closes.
            table.onMenuOpened();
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
        // Input is cleared so key state gathered before reactivation is not read on the first
        // frame.
        currentInput.reset();
        if (table != null) {
            table.onMenuClosed();
        }
    }

    public final void dispose() {
        // The player is saved only when the store is not new.
        if (!SettingsStore.isNewStore()) {
            SettingsStore.savePlayer();
        }

        if (player != null) {
            PlayerState.clearLevelImage();
        }

        game = null;
        System.gc();
        super.dispose();
    }
}
