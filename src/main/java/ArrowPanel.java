/*
 * Runs a prompt panel made of the items of this screen's layout: a paged message, two selectable
 * reels with arrow images drawn over them, top and bottom count texts and a soft-key label. The
 * show methods set the message text, soft-key text, reel visibility and arrowMode. update runs a
 * phase timer that hides and shows the message again during the bet prompt. paint draws full or
 * dimmed arrow images beside each reel. The constructor reads items by fixed index, so those
 * indices must match the item order of panel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowPanel extends InterfaceScreen
{

  /**
   * Item 1 of panel; update and setArrowsVisible treat selection index 1 as this reel and index 2
   * as rightReel.
   */
  private ImageLabel leftReel;
  private ImageLabel rightReel;
  private PagedText message;
  private Label softKeyLabel;
  private FormattedText topText;
  private FormattedText bottomText;
  private FormattedText bottomAlt;
  private boolean showAlt;
  /**
   * Set to 0 by most show methods; update only acts on 1, where the message is visible, and 2,
   * where it is hidden.
   */
  private int phase;
  /**
   * Milliseconds since the last phase change, advanced by elapsed in update and cleared at each
   * switch.
   */
  private int timer;
  private Image yesImage;
  private Image noImage;
  private Image hitImage;
  private Image holdImage;
  /**
   * Dimmed copies made by tint, drawn in place of the full images for a reel that is not selected.
   */
  private Image yesTinted;
  private Image noTinted;
  private Image hitTinted;
  private Image holdTinted;
  private int arrowMode;
  /**
   * Copied from cursor items 6 and 7. In paint the left reel's arrow uses the right cursor's
   * values and the right reel's arrow uses the left cursor's values, with x subtracted and y
   * added.
   */
  private int leftOffsetX;
  private int leftOffsetY;
  private int rightOffsetX;
  private int rightOffsetY;
  /**
   * Stays true until the first showBetPrompt call clears it.
   */
  private boolean firstTime = true;

  public ArrowPanel()
  {
    super( 8, 0, 12 );
    final ItemList panel = this.panel;
    this.message = (PagedText)panel.getItem( 0 );
    this.leftReel = (ImageLabel)panel.getItem( 1 );
    this.rightReel = (ImageLabel)panel.getItem( 2 );
    final CursorItem leftArrow = (CursorItem)panel.getItem( 6 );
    this.leftOffsetX = leftArrow.x;
    this.leftOffsetY = leftArrow.y;
    final CursorItem rightArrow = (CursorItem)panel.getItem( 7 );
    this.rightOffsetX = rightArrow.x;
    this.rightOffsetY = rightArrow.y;
    // Each arrow image has a full version and a dimmed version, and tint builds the dimmed one
    // from a second load of the same file.
    this.noImage = (Image)ResourceCache.loadResource( "arrows_no.png", true );
    this.noTinted = this.tint( (Image)ResourceCache.loadResource( "arrows_no.png", true ) );
    this.yesImage = (Image)ResourceCache.loadResource( "arrows_yes.png", true );
    this.yesTinted = this.tint( (Image)ResourceCache.loadResource( "arrows_yes.png", true ) );
    this.holdImage = (Image)ResourceCache.loadResource( "arrows_hold.png", true );
    this.holdTinted = this.tint( (Image)ResourceCache.loadResource( "arrows_hold.png", true ) );
    this.hitImage = (Image)ResourceCache.loadResource( "arrows_hit.png", true );
    this.hitTinted = this.tint( (Image)ResourceCache.loadResource( "arrows_hit.png", true ) );
    this.leftReel.setSelectedColor( 16645376 );
    this.rightReel.setSelectedColor( 16645376 );
    this.topText = (FormattedText)panel.getItem( 3 );
    this.bottomText = (FormattedText)panel.getItem( 4 );
    this.bottomAlt = (FormattedText)panel.getItem( 5 );
    this.softKeyLabel = panel.owner.getSoftKey( -1 );
    this.showAlt = false;
    // Calling setAltMode with false hides bottomAlt and lines the reels up with bottomText from
    // the start.
    this.setAltMode( this.showAlt );
    this.phase = 0;
    this.timer = 0;
    this.mode = MODE_ALT;
  }

  // Returns a copy of the image with its colour channels halved.
  private Image tint( final Image source )
  {
    // The first unpacked channel is passed through unchanged and the other three are halved with
    // integer division. For example, channels 255, 200, 101, 1 become 255, 100, 50, 0.
    final int width = source.getWidth();
    final int height = source.getHeight();
    final int[] pixels = new int[ width * height ];
    source.getRGB( pixels, 0, width, 0, 0, width, height );
    final int[] channels = new int[ 4 ];
    for( int y = 0; y < height; ++y )
      for( int x = 0; x < width; ++x )
      {
        SceneUtil.unpackArgb( pixels[ y * width + x ], channels );
        pixels[ y * width + x ] = SceneUtil.packArgb( channels[ 0 ], channels[ 1 ] / 2, channels[ 2 ] / 2,
            channels[ 3 ] / 2 );
      }
    // The true argument keeps each pixel's alpha in the new image.
    return Image.createRGBImage( pixels, width, height, true );
  }

  public final void setLabelVisible( final boolean visible )
  {
    this.softKeyLabel.visible = visible;
  }

  public final void setTextEnabled( final boolean enabled )
  {
    this.bottomText.visible = enabled;
    this.topText.visible = enabled;
    // Enabling does not bring bottomAlt back; only setAltMode shows it.
    if( !enabled )
      this.bottomAlt.visible = false;
  }

  public final void setAltMode( final boolean alt )
  {
    this.showAlt = alt;
    this.bottomAlt.visible = alt;
    final FormattedText text = alt ? this.bottomAlt : this.bottomText;
    // The reels take the y of whichever bottom text is active, so they stay on its row when alt
    // mode switches.
    this.leftReel.setY( text.y );
    this.rightReel.setY( text.y );
  }

  public final void showCount( final boolean bottom, final int count, final int cardCount, final boolean split )
  {
    String display;
    // At 21 with two cards, the top count always shows text 59 and the bottom only when split is
    // false; above 21 shows text 61, otherwise the plain number.
    if( count == 21 && cardCount == 2 && ( !bottom || bottom && !split ) )
      display = Localizer.get( 59 );
    else if( count > 21 )
      display = Localizer.get( 61 );
    else
      display = "" + count;
    // A top count goes to topText, and a bottom count goes to bottomAlt in alt mode and to
    // bottomText otherwise.
    if( !bottom )
    {
      this.topText.setText( display );
      return;
    }
    if( this.showAlt )
    {
      this.bottomAlt.setText( display );
      return;
    }
    this.bottomText.setText( display );
  }

  private void resetArrows()
  {
    // Shows both reels, leaves the right one selected through setArrowsVisible, and picks the
    // first arrow pair.
    this.setArrowsVisible( true );
    this.arrowMode = 0;
  }

  private void setArrowsVisible( final boolean visible )
  {
    // Item 2 is selected whether the reels are being shown or hidden, so focus always starts on
    // the right reel.
    this.panel.select( 2 );
    this.leftReel.visible = visible;
    this.rightReel.visible = visible;
  }

  public final void showSkipLabel()
  {
    this.softKeyLabel.setText( Localizer.get( 46 ) );
  }

  public final void showMessage( final String text )
  {
    // Phase 0 stops the timed hiding and showing of the message in update.
    this.phase = 0;
    this.message.visible = true;
    this.message.setText( text );
    this.softKeyLabel.setText( Localizer.get( 39 ) );
  }

  public final void showHitOrStand()
  {
    this.setArrowsVisible( true );
    this.arrowMode = 1;
    this.softKeyLabel.setText( Localizer.get( 36 ) );
  }

  public final void setMessage( final String text )
  {
    this.message.replacePlaceholder( text );
  }

  public final void showBetPrompt()
  {
    // showText sets phase 0, and the next line replaces it.
    this.showText( 60 );
    // Only the first bet prompt shows its message in phase 1; later ones go straight to the prompt.
    this.phase = this.firstTime ? 1 : 2;
    this.firstTime = false;
    // In phase 2 the message that showText just made visible is hidden again at once.
    if( this.phase == 2 )
      this.showPrompt();
    // Cleared here as well because phase 1 does not go through showPrompt.
    this.timer = 0;
    this.softKeyLabel.setText( Localizer.get( 48 ) );
    this.setArrowsVisible( false );
  }

  public final void showInsuranceOffer()
  {
    // The insurance, double and split offers follow the same steps: message text, phase 0, reels
    // shown in arrow mode 0, and the same soft-key text.
    this.showText( 54 );
    this.phase = 0;
    this.resetArrows();
    this.softKeyLabel.setText( Localizer.get( 36 ) );
  }

  public final void showDoubleOffer()
  {
    this.showText( 56 );
    this.phase = 0;
    this.resetArrows();
    this.softKeyLabel.setText( Localizer.get( 36 ) );
  }

  public final void showSplitOffer()
  {
    this.showText( 57 );
    this.phase = 0;
    this.resetArrows();
    this.softKeyLabel.setText( Localizer.get( 36 ) );
  }

  private void showText( final int key )
  {
    this.phase = 0;
    this.message.visible = true;
    this.message.setText( Localizer.get( key ) );
  }

  public final void hide()
  {
    this.phase = 0;
    this.setArrowsVisible( false );
    this.message.visible = false;
  }

  public final void showPrompt()
  {
    this.message.visible = false;
    this.phase = 2;
    this.timer = 0;
  }

  public final int update( final int elapsed )
  {
    // Phase 1 keeps the message up for more than 3000 ms, then showPrompt hides it. Phase 2 waits
    // more than 8000 ms, then shows it again. Because the checks run before elapsed is added, each
    // switch happens on the first update after its limit.
    if( this.visible )
    {
      if( this.phase == 1 && this.timer > 3000 )
        this.showPrompt();
      else if( this.phase == 2 && this.timer > 8000 )
      {
        this.message.visible = true;
        this.phase = 1;
        this.timer = 0;
      }
      this.timer += elapsed;
      final int sel = this.panel.selectedIndex;
      // No delay while the key for the selected reel is held.
      if( this.rightReel.visible && sel == 2 && Screen.currentInput.right )
        return 0;
      if( this.leftReel.visible && sel == 1 && Screen.currentInput.left )
        return 0;
      return super.update( elapsed );
    }
    // A hidden panel returns Integer.MAX_VALUE, and its timer does not advance.
    return Integer.MAX_VALUE;
  }

  public final void paint( final Graphics graphics )
  {
    super.paint( graphics );
    // Only leftReel is checked because setArrowsVisible always changes both reels together.
    if( !this.visible || !this.leftReel.visible )
      return;
    // Mode 0 draws the no and yes arrows and mode 1 the hold and hit arrows; resetArrows and
    // showHitOrStand choose the mode.
    if( this.arrowMode == 0 )
    {
      // A selected reel gets the full-colour image.
      graphics.drawImage( this.leftReel.selected ? this.noImage : this.noTinted, this.leftReel.x - this.rightOffsetX,
          this.leftReel.y + this.rightOffsetY, Graphics.TOP | Graphics.LEFT );
      graphics.drawImage( this.rightReel.selected ? this.yesImage : this.yesTinted, this.rightReel.x - this.leftOffsetX,
          this.rightReel.y + this.leftOffsetY, Graphics.TOP | Graphics.LEFT );
    }
    else if( this.arrowMode == 1 )
    {
      // Same positions as mode 0; only the image pair differs.
      graphics.drawImage( this.leftReel.selected ? this.holdImage : this.holdTinted, this.leftReel.x
          - this.rightOffsetX, this.leftReel.y + this.rightOffsetY, Graphics.TOP | Graphics.LEFT );
      graphics.drawImage( this.rightReel.selected ? this.hitImage : this.hitTinted, this.rightReel.x
          - this.leftOffsetX, this.rightReel.y + this.leftOffsetY, Graphics.TOP | Graphics.LEFT );
    }
  }
}
