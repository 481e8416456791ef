// Stand-in for JSR-184 (no renderer): a scene graph node with a parent and a rendering flag.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    /** Nothing is positioned in space here, so the transform is always the identity. */
    public boolean getTransformTo(Node target, Transform transform) {
        transform.setIdentity();
        return true;
    }

    void duplicated() {
        super.duplicated();
        parent = null;
    }
}
