/*
 * A Widget that draws one image at its position with a given anchor, either whole or, after
 * setRegion, only a rectangle of it. setImage copies the image size into the widget's width and
 * height, and setRegion leaves them unchanged.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Widget
{

  protected Image image;
  private int anchor;
  private boolean useRegion;
  protected int regionX;
  protected int regionY;
  protected int regionWidth;
  protected int regionHeight;

  public ImageSprite( final int itemId, final ItemList panel, final int x, final int y, final Image image,
      final int anchor )
  {
    super( itemId, panel, x, y );
    this.anchor = anchor;
    this.setImage( image );
    // Once setRegion turns region drawing on, nothing in this class turns it off again.
    this.useRegion = false;
  }

  public void setRegion( final int x, final int y, final int width, final int height )
  {
    this.useRegion = true;
    this.regionX = x;
    this.regionY = y;
    this.regionWidth = width;
    this.regionHeight = height;
  }

  public final void setImage( final Image image )
  {
    this.image = image;
    // A null image fails here because its size is read at once.
    this.width = this.image.getWidth();
    this.height = this.image.getHeight();
  }

  public void paint( final Graphics graphics )
  {
    if( !this.visible )
      return;
    // The transform value 0 draws the region without rotating or mirroring it.
    if( this.useRegion )
      graphics.drawRegion( this.image, this.regionX, this.regionY, this.regionWidth, this.regionHeight, 0, this.x,
          this.y, this.anchor );
    else
      graphics.drawImage( this.image, this.x, this.y, this.anchor );
  }

  public final void detach()
  {
    this.image = null;
    super.detach();
  }
}
