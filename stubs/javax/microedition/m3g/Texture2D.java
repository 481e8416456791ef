// Stand-in for JSR-184 (no renderer): keeps its Image2D and blending mode.
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Transformable {
    public static final int FUNC_MODULATE = 227;

    Image2D image;
    int blending = FUNC_MODULATE;

    /**
     * Accepts any image, even null, where JSR-184 checks it and throws.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    public void setBlending(int func) {
        blending = func;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        if (image != null) {
            refs.addElement(image);
        }
    }
}
