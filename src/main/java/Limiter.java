/**
 * Maps one integer value to another.
 */
public abstract class Limiter {

    // Methods
    public abstract int map(int value);
} // end class Limiter
