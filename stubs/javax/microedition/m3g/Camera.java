// Stand-in for JSR-184 (no renderer): keeps the perspective parameters it is given.
package javax.microedition.m3g;

public class Camera extends Node {
    static final int GENERIC = 48;
    static final int PERSPECTIVE = 50;

    int projection = GENERIC;
    float[] params = new float[4];

    Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        projection = PERSPECTIVE;
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
    }

    /** Fills fovy, aspect ratio, near and far as setPerspective stored them. */
    public int getProjection(float[] params) {
        if (projection == PERSPECTIVE) {
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }

    /** Nothing is projected here, so the matrix is always the identity. */
    public int getProjection(Transform transform) {
        transform.setIdentity();
        return projection;
    }

    void duplicated() {
        super.duplicated();
        params = params.clone();
    }
}
