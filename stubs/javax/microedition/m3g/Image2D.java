// Stand-in for JSR-184 (no renderer): keeps the format and the source image object.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    int format;
    Object image;

    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
