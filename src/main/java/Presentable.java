/*
 * Declares setters for enabled state, font placement, colour level and a positioned background
 * image.
 */
import javax.microedition.lcdui.Image;

public interface Presentable {

   void setEnabled(boolean enabled);

   public abstract void setFont(int x, int y, int alignment);

   void setColor(int level);

   public abstract void setBackground(Image image, int x, int y);

}
