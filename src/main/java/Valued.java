/**
 * Implementers report points, a rank and whether they are active.
 */
public interface Valued {
    int getPoints();

    int getRank();

    boolean isActive();
}
