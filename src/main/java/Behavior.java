/**
 * Arrow-key moves. Down and right step forward, up and left step back.
 */
public interface Behavior {
    public void moveDown();

    public void moveUp();

    public void moveRight();

    public void moveLeft();

} // end interface Behavior
