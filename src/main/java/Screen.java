import javax.microedition.lcdui.Graphics;

/**
 * This class represents a MIDlet screen.
 */
public class Screen {
    // Instance Variables
    protected GameMIDlet midlet; // The midlet that is the container for this
    // screen
    protected static KeyState currentInput;
    private boolean savedSound; // The saved state of sound
    private boolean savedMusic; // The saved state of music
    private boolean savedEffects; // The saved state of effects
    private int stateDepth = 0; // The amount of times the state was saved
    private boolean stateSaved = false; // Whether or not state has already been
    // saved
    public boolean soundEnabled = true; // Whether sound is enabled
    public boolean musicEnabled = true; // Whether music is enabled
    public boolean vibrateEnabled = true; // Whether vibrate is enabled
    public boolean effectsEnabled = true; // Whether effects are enabled
    public int pendingSound; // If something is supposed to happen to sound
    public int pendingMusic; // If something is supposed to happen to music
    public int pendingVibrate; // If something is supposed to happen to
    // vibrate
    public int pendingEffects; // If something is supposed to happen to
    // effects
    int priority;
    boolean dirty;
    protected int elapsed;
    protected int startTime;
    private int pauseStart;

    /**
     * Resets the new key state so input from the previous state does not carry over.
     */
    protected static final void setCurrent(KeyState currentState) {
        currentInput = currentState;
        currentInput.reset();
    } // end method setCurrent

    public static final KeyState getCurrent() {
        return currentInput;
    } // end method getCurrent

    public Screen(int priority) {
        this.priority = priority;
    } // end constructor

    /**
     * Stores the midlet and records the start time of the screen.
     */
    public void start(GameMIDlet midlet) {
        this.midlet = midlet; // Store the game instance
        startTime = (int) System.currentTimeMillis(); // Store the current time
    } // end method start

    public void dispose() { // Override if needed
    } // end method dispose

    /**
     * Only the first push saves and mutes sound, music and effects. Nested pushes just count.
     */
    public final void onSuspend() {
        ++stateDepth;
        if (stateDepth == 1) {
            stateSaved = true;
            if ((savedSound = soundEnabled) == true) {
                soundEnabled = false;
            }
            if ((savedMusic = musicEnabled) == true) {
                musicEnabled = false;
            }
            if ((savedEffects = effectsEnabled) == true) {
                effectsEnabled = false;
            }
        }
    } // end method onSuspend

    /**
     * One pop undoes any number of pushes. It re-enables only what was on at the first push.
     */
    public final void onResume() {
        if (stateSaved) {
            if (savedSound) {
                soundEnabled = true;
            }
            if (savedMusic) {
                musicEnabled = true;
            }
            if (savedEffects) {
                effectsEnabled = true;
            }
        }
        stateDepth = 0;
    } // end method onResume

    public int update(int correctedElapsedTime) {
        addElapsed(correctedElapsedTime);
        return Integer.MAX_VALUE;
    } // end method update

    /**
     * Elapsed time freezes while effects are disabled.
     */
    private void addElapsed(int correctedElapsedTime) {
        if (effectsEnabled) {
            elapsed += correctedElapsedTime;
        }
    } // end method addElapsed

    public void paint(Graphics g) {
    } // end method paint

    /**
     * Applies the pending requests.
     * @param currentTime Frame update time.
     * @return Whether any request was pending.
     */
    final boolean applyChanges(int currentTime) {
        // Pending codes: 1 turns a setting off, 2 turns it on, 0 leaves it unchanged. All are
        // cleared once applied.
        boolean dirty;
        if (dirty = ((0 + pendingSound + pendingMusic + pendingVibrate + pendingEffects) != 0)) {
            // Pausing effects records when the pause began.
            if ((1 == pendingEffects) && (0 == this.pauseStart)) {
                this.pauseStart = currentTime;
            }
            // Resuming shifts startTime by the pause length, so time since start excludes it. A
            // pause from 5000 to 8000 adds 3000.
            if ((2 == pendingEffects) && (0 != this.pauseStart)) {
                startTime += (currentTime - this.pauseStart);
                this.pauseStart = 0;
            }
            this.soundEnabled = ((1 == pendingSound) ? (false) : ((2 == pendingSound) ? (true) : (this.soundEnabled)));
            this.musicEnabled = ((1 == pendingMusic) ? (false) : ((2 == pendingMusic) ? (true) : (this.musicEnabled)));
            this.vibrateEnabled = ((1 == pendingVibrate) ? (false) : ((2 == pendingVibrate) ? (true) : (this.vibrateEnabled)));
            this.effectsEnabled = ((1 == pendingEffects) ? (false) : ((2 == pendingEffects) ? (true) : (this.effectsEnabled)));
            pendingSound = 0;
            pendingMusic = 0;
            pendingVibrate = 0;
            pendingEffects = 0;
        }
        return dirty;
    } // end method applyChanges

} // end class Screen
