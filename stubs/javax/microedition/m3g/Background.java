// Stand-in for JSR-184 (no renderer): keeps the background image and the colour-clear flag.
package javax.microedition.m3g;

public class Background extends Object3D {
    Image2D image;
    boolean colorClearEnabled = true;

    Background() {
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }
}
