import javax.microedition.lcdui.Graphics;

/**
 * This class represents a MIDlet screen.
 */
public class Screen {
    // Instance Variables
    protected GameMIDlet midlet; // The midlet that is the container for this
    // screen
    protected static KeyState currentInput;
    private boolean savedUpdate; // The saved update gate
    private boolean savedPaint; // The saved paint gate
    private boolean savedClock; // The saved clock gate
    private int stateDepth = 0; // The amount of times the state was saved
    private boolean stateSaved = false; // Whether or not state has already been
    // saved
    public boolean updateEnabled = true; // Whether update runs each frame
    public boolean paintEnabled = true; // Whether paint runs each frame
    public boolean inputEnabled = true; // Whether the screen takes input
    public boolean clockEnabled = true; // Whether elapsed time counts
    public int pendingUpdate; // A pending change of the update gate
    public int pendingPaint; // A pending change of the paint gate
    public int pendingInput; // A pending change of the input flag
    public int pendingClock; // A pending change of the clock gate
    int layer;
    boolean markedForRemoval;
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

    public Screen(int layer) {
        this.layer = layer;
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
     * Only the first push saves and clears the update, paint and clock gates. Nested pushes just
     * count.
     */
    public final void onSuspend() {
        ++stateDepth;
        if (stateDepth == 1) {
            stateSaved = true;
            if (savedUpdate = updateEnabled) {
                updateEnabled = false;
            }
            if (savedPaint = paintEnabled) {
                paintEnabled = false;
            }
            if (savedClock = clockEnabled) {
                clockEnabled = false;
            }
        }
    } // end method onSuspend

    /**
     * One pop undoes any number of pushes. It re-enables only what was on at the first push.
     */
    public final void onResume() {
        if (stateSaved) {
            if (savedUpdate) {
                updateEnabled = true;
            }
            if (savedPaint) {
                paintEnabled = true;
            }
            if (savedClock) {
                clockEnabled = true;
            }
        }
        stateDepth = 0;
    } // end method onResume

    public int update(int correctedElapsedTime) {
        addElapsed(correctedElapsedTime);
        return Integer.MAX_VALUE;
    } // end method update

    /**
     * Elapsed time freezes while the clock gate is off.
     */
    private void addElapsed(int correctedElapsedTime) {
        if (clockEnabled) {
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
        if (dirty = ((pendingUpdate + pendingPaint + pendingInput + pendingClock) != 0)) {
            // Pausing the clock records when the pause began.
            if ((1 == pendingClock) && (0 == this.pauseStart)) {
                this.pauseStart = currentTime;
            }
            // Resuming shifts startTime by the pause length, so time since start excludes it. A
            // pause from 5000 to 8000 adds 3000.
            if ((2 == pendingClock) && (0 != this.pauseStart)) {
                startTime += (currentTime - this.pauseStart);
                this.pauseStart = 0;
            }
            this.updateEnabled = ((1 == pendingUpdate) ? (false) : ((2 == pendingUpdate) ? (true) : (this.updateEnabled)));
            this.paintEnabled = ((1 == pendingPaint) ? (false) : ((2 == pendingPaint) ? (true) : (this.paintEnabled)));
            this.inputEnabled = ((1 == pendingInput) ? (false) : ((2 == pendingInput) ? (true) : (this.inputEnabled)));
            this.clockEnabled = ((1 == pendingClock) ? (false) : ((2 == pendingClock) ? (true) : (this.clockEnabled)));
            pendingUpdate = 0;
            pendingPaint = 0;
            pendingInput = 0;
            pendingClock = 0;
        }
        return dirty;
    } // end method applyChanges

} // end class Screen
