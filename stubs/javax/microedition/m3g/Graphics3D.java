// Stand-in for JSR-184 (no renderer): draws nothing and never throws.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    /**
     * Draws nothing; JSR-184 throws when no target is bound.
     */
    public void render(World world) {
    }

    public void releaseTarget() {
    }
}
