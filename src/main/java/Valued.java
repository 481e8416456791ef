/**
 * Declares an action flag, an action value and an activate call.
 */
public interface Valued {
    int getActionFlag();

    int getAction();

    boolean activate();
}
