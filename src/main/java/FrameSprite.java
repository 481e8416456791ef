/*
 * Steps through equal-sized frames of a strip image by moving the source region of an ImageSprite,
 * wrapping around at either end. setRegion must run first because it fixes the frame size and
 * frameCount that the move methods use.
 */
import javax.microedition.lcdui.Image;

public final class FrameSprite extends ImageSprite implements Behavior
{

  private int frame = 0;
  /**
   * Stays 0 until setRegion runs. With 0 frames, moveDown lands on frame 0 and moveUp lands on -1.
   */
  private int frameCount;

  public FrameSprite( final int itemId, final ItemList panel, final int x, final int y, final Image image,
      final int anchor )
  {
    super( itemId, panel, x, y, image, anchor );
  }

  public final void setRegion( final int x, final int y, final int width, final int height )
  {
    super.setRegion( x, y, width, height );
    // A 120-wide image with 24-wide regions gives 5 frames, as does a 120-high image with 24-high
    // regions for the vertical moves; a width or height of 0 throws ArithmeticException.
    this.frameCount = Math.max( this.image.getWidth() / width, this.image.getHeight() / height );
  }

  public final void setFrame( final int index, final boolean vertical )
  {
    // Only one region coordinate moves; the other keeps the value given to setRegion.
    this.frame = index;
    if( vertical )
      this.regionY = this.frame * this.regionHeight;
    else
      this.regionX = this.frame * this.regionWidth;
  }

  public final void moveDown()
  {
    // frame is shared by both axes, so mixing vertical and horizontal moves continues from the
    // same index.
    this.frame++ ;
    if( this.frame >= this.frameCount )
      this.frame = 0;
    this.setFrame( this.frame, true );
  }

  public final void moveUp()
  {
    this.frame-- ;
    if( this.frame < 0 )
      this.frame = this.frameCount - 1;
    this.setFrame( this.frame, true );
  }

  public final void moveRight()
  {
    this.frame++ ;
    if( this.frame >= this.frameCount )
      this.frame = 0;
    this.setFrame( this.frame, false );
  }

  public final void moveLeft()
  {
    this.frame-- ;
    if( this.frame < 0 )
      this.frame = this.frameCount - 1;
    this.setFrame( this.frame, false );
  }
}
