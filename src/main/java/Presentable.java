import javax.microedition.lcdui.Image;

/**
 * Implemented by items that take an anchored position, a level and an image drawn at a point.
 */
public interface Presentable {

   void setEnabled(boolean enabled);

   public abstract void setLocation(int x, int y, int alignment);

   void setLevel(int level);

   public abstract void drawImage(Image image, int x, int y);

}
