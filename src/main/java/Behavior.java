/**
 * Lifecycle callbacks for entering, leaving, pausing and resuming.
 */
public interface Behavior {
    public void onEnter();

    public void onExit();

    public void onResume();

    public void onPause();

} // end interface Behavior
