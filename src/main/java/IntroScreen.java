/*
 * Runs a start-up sequence as a phase machine that update steps and paint draws. Phase 0 shows a
 * title and two labels and waits for a key that turns sound on or off. Phase 1 paints black for
 * about a second. Phases 2 and 3 play the logo world and then the game world, or pose single
 * frames when Settings.staticIntro is set. Phase 4 loads intro.m3g and opens the lobby, and phase
 * 5 calls finish. paint, not update, moves phase 3 on to 4, after drawing the text once.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public final class IntroScreen extends WorldScreen
{

  private Casino casino;
  private World logoWorld;
  private World gameWorld;
  private int phase;
  private int phaseStart;
  private boolean needsLoad;
  boolean finished = false;
  protected static int pending;
  private String title;
  private String yesLabel;
  private String noLabel;
  /**
   * Set by update in phase 3 and read by paint, which then ends the phase.
   */
  private boolean showText = false;

  public IntroScreen( final int layer, final Casino casino )
  {
    super( layer );
    this.needsLoad = true;
    this.casino = casino;
    this.logoWorld = (World)ResourceCache.loadResource( "rtzlogo.m3g", true );
    this.gameWorld = (World)ResourceCache.loadResource( "swerve.m3g", true );
    if( this.yesLabel == null )
      this.yesLabel = Localizer.get( 52 );
    if( this.noLabel == null )
      this.noLabel = Localizer.get( 53 );
    if( this.title == null )
      this.title = Localizer.get( 25 );
    this.phase = 0;
    // Start time of the current phase, compared with elapsed in phase 1.
    this.phaseStart = this.elapsed;
    IntroScreen.pending = 0;
  }

  protected final World loadWorld() throws IOException
  {
    // The logo world is returned here, and the animate methods later replace world directly.
    return this.logoWorld;
  }

  public final int update( final int elapsed )
  {
    super.update( elapsed );
    // The delay stays 80 unless an animate call returns its own value; M3G's animate returns how
    // long the current pose stays valid.
    int nextDelay = 80;
    switch( this.phase )
    {
      case 1:
      {
        // Waits more than 1000 ms after the key press. In static mode the logo is posed once at
        // 2400 ms instead of being animated.
        if( this.elapsed > this.phaseStart + 1000 )
        {
          // elapsed is cleared so that phase 2 counts from 0.
          this.elapsed = 0;
          this.phase++ ;
          if( Settings.staticIntro )
          {
            nextDelay = this.animateLogo( 2400 );
          }
        }
        break;
      }
      case 0:
      {
        if( this.currentInput != null )
        {
          // The left soft key or fire turns sound on, and the right soft key turns it off; both
          // lead to phase 1.
          if( this.currentInput.softLeft || this.currentInput.fire )
          {
            this.setSoundEnabled( true );
            this.phase++ ;
            this.phaseStart = this.elapsed;
            InterfaceScreen.initialize( new EventDispatcher() );
            break;
          }
          else if( this.currentInput.softRight )
          {
            this.setSoundEnabled( false );
            this.phase++ ;
            this.phaseStart = this.elapsed;
            InterfaceScreen.initialize( new EventDispatcher() );
          }
        }
        break;
      }
      case 2:
      {
        // Static mode holds the posed logo for more than 2000 ms, then poses the game world once
        // at 3000 ms.
        if( Settings.staticIntro )
        {
          if( this.elapsed > 2000 )
          {
            this.needsLoad = true;
            nextDelay = this.animateGame( 3000 );
            this.elapsed = 0;
            this.phase++ ;
          }
        }
        else
        {
          // Animated mode plays the logo by elapsed time for 4800 ms. needsLoad is set only after
          // the switch, so the next animateGame call swaps the worlds.
          nextDelay = this.animateLogo( this.elapsed );
          if( this.elapsed > 4800 )
          {
            this.elapsed = 0;
            this.phase++ ;
            this.needsLoad = true;
          }
        }
        break;
      }
      case 3:
      {
        if( Settings.staticIntro )
        {
          // In static mode the text appears after 500 ms, and in animated mode after 3000 ms.
          this.showText = this.elapsed > 500;
        }
        else
        {
          nextDelay = this.animateGame( this.elapsed );
          this.showText = this.elapsed > 3000;
        }
        break;
      }
      case 4:
      {
        ResourceCache.load( "intro.m3g" );
        this.casino.showLobby();
        this.phase++ ;
        // Phase 5 calls finish on a later update, once elapsed is above 0.
        nextDelay = 1000;
        break;
      }
      case 5:
      {
        if( this.elapsed > 0 )
        {
          this.finish();
        }
        break;
      }
    }
    return nextDelay;
  }

  protected final int animateLogo( final int elapsed )
  {
    // The first call after needsLoad switches to logoWorld and drops the title strings, which only
    // phase 0 draws.
    if( this.needsLoad )
    {
      this.world = this.logoWorld;
      this.needsLoad = false;
      this.noLabel = null;
      this.yesLabel = null;
      this.title = null;
    }
    return this.world.animate( elapsed );
  }

  protected final int animateGame( final int elapsed )
  {
    if( this.needsLoad )
    {
      // The logo world is dropped before the swap, and System.gc requests a collection so its
      // memory can be reclaimed before the game world is animated.
      this.logoWorld = null;
      this.world = null;
      this.world = this.gameWorld;
      this.needsLoad = false;
      System.gc();
    }
    return this.world.animate( elapsed );
  }

  public final synchronized void paint( final Graphics graphics )
  {
    switch( this.phase )
    {
      case 0:
      {
        this.drawTitle( graphics );
        break;
      }
      case 1:
      {
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 176, 208 );
        break;
      }
      case 2:
      case 3:
      {
        this.renderWorld( graphics );
        if( this.showText )
        {
          // Drawing the text also ends phase 3 from inside paint and resets elapsed for the phases
          // that follow.
          this.elapsed = 0;
          this.phase++ ;
          graphics.setFont( Settings.bodyFont );
          graphics.setColor( 0 );
          graphics.drawString( Localizer.get( 161 ), 88, 207, Graphics.HCENTER | Graphics.BOTTOM );
        }
        break;
      }
      case 5:
      {
        this.paintEnabled = false;
        break;
      }
      default:
        break;
    }
  }

  private void renderWorld( final Graphics graphics )
  {
    final Graphics3D g3d = WorldScreen.graphics3D;
    // releaseTarget sits in finally so the Graphics target is released even if render throws.
    g3d.bindTarget( graphics );
    try
    {
      g3d.render( ( world ) );
    }
    finally
    {
      g3d.releaseTarget();
    }
  }

  protected final void finish()
  {
    // The finished flag makes finish run once, even if phase 5 is updated again.
    if( !this.finished )
    {
      this.finished = true;
      this.gameWorld = null;
      this.logoWorld = null;
      this.world = null;
      System.gc();
      this.midlet.markForRemoval( this );
      GameFlow.startLobby();
    }
  }

  public final void dispose()
  {
    this.casino = null;
    super.dispose();
  }

  private void drawTitle( final Graphics graphics )
  {
    graphics.setColor( 0 );
    graphics.fillRect( 0, 0, 176, 208 );
    graphics.setFont( Settings.bodyFont );
    graphics.setColor( 16711860 );
    // 88 and 104 are the centre of the 176 by 208 area.
    graphics.drawString( this.yesLabel, 7, 208, Graphics.BOTTOM | Graphics.LEFT );
    graphics.drawString( this.noLabel, 169, 208, Graphics.BOTTOM | Graphics.RIGHT );
    graphics.drawString( this.title, 88, 104, Graphics.HCENTER | Graphics.TOP );
  }

  private void setSoundEnabled( final boolean enabled )
  {
    // The stored levels are 0 when enabled is true and 1 otherwise, and volume is 100 or 0.
    // setMuted is given the music level just stored, not enabled itself.
    SettingsStore.setSoundLevel( enabled ? 0 : 1 );
    SettingsStore.setMusicLevel( enabled ? 0 : 1 );
    SoundPlayer.setVolume( enabled ? 100 : 0 );
    SoundPlayer.setMuted( SettingsStore.getMusicLevel() == 0 );
  }
}
