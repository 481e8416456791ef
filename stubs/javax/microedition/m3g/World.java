// Stand-in for JSR-184 (no renderer): the root group with a Background and an active Camera.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group {
    Background background;
    Camera activeCamera;

    World() {
    }

    public Background getBackground() {
        return background;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        if (background != null) {
            refs.addElement(background);
        }
        if (activeCamera != null) {
            refs.addElement(activeCamera);
        }
    }
}
