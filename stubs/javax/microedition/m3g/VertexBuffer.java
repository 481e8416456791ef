// Stand-in for JSR-184 (no renderer): holds only the default vertex colour.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    int defaultColor = 0xFFFFFFFF;

    VertexBuffer() {
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    public int getDefaultColor() {
        return defaultColor;
    }
}
