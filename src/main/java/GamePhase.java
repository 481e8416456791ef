/*
 * While MainScreen.state is below 10, this screen keeps a LogoScene, updates and draws it, and
 * steps a shared timer that cycles state and entry indices. Once state reaches 10 or more, the
 * scene is released. The timer fields are static, so all instances share them, and each
 * constructor call resets them. enableAll, disableAll, pause and stop switch the screen's input,
 * paint, update and clock flags together, and stop also hands the screen to the midlet for
 * removal.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GamePhase extends InterfaceScreen
{

  /**
   * Milliseconds each state lasts, looked up through STATE_ORDER; advance leaves a state only once
   * stateTime exceeds this value.
   */
  protected static final int[] STATE_DURATIONS = { 5000, 5000, 2500, 5000 };
  /**
   * Step period in milliseconds for each state, after which entryIndex moves on. Index 3 reuses
   * the last duration.
   */
  protected static final int[] STATE_THRESHOLDS = { 250, 200, 250, GamePhase.STATE_DURATIONS[ 3 ] };
  public static final int[] STATE_ORDER = { 0, 1, 2 };
  protected static int stateTime;
  protected static int stepTime;
  public static int stateIndex;
  public static boolean advanced;
  /**
   * Set outside this class. With 0 or 1 entries, entryIndex stays at 0 because the wrap check
   * compares against entryCount - 1.
   */
  public static int entryCount = 0;
  public static int entryIndex;
  public static boolean justReset;
  protected LogoScene logo;
  protected MainScreen lobby;

  GamePhase( final int layer, final Casino casino, final int screenId, final int initialPage )
    throws IOException
  {
    super( layer, screenId, initialPage );
    this.lobby = casino.lobbyScreen;
    GamePhase.stepTime = 0;
    GamePhase.stateTime = 0;
    GamePhase.stateIndex = 0;
    GamePhase.advanced = false;
    GamePhase.entryIndex = 0;
    GamePhase.justReset = false;
  }

  public final int update( final int elapsedTime )
  {
    super.update( elapsedTime );
    if( MainScreen.state < 10 )
    {
      if( this.logo == null )
        this.logo = new LogoScene();
      this.logo.update( elapsedTime );
      this.advance( elapsedTime );
    }
    else if( this.logo != null )
    {
      this.logo.release();
      this.logo = null;
    }
    return 50;
  }

  // Moves to the next state once its duration has passed, otherwise steps the entry index
  // each time the state's threshold is exceeded.
  final void advance( final int step )
  {
    // Example: in state 0, stateTime must pass 5000 ms, and meanwhile entryIndex steps each time
    // stepTime passes 250 ms. Times are added after the checks, so with 60 ms steps stateTime
    // reaches 5040 after 84 calls, and the switch happens on call 85.
    if( stateTime > STATE_DURATIONS[ STATE_ORDER[ stateIndex ] ] )
    {
      if( stateIndex < 2 )
        stateIndex++ ;
      else
        stateIndex = 0;
      stepTime = 0;
      stateTime = 0;
      entryIndex = 0;
      advanced = false;
      // justReset is true only for the single call that switched state; the next call clears it.
      justReset = true;
    }
    else
    {
      justReset = false;
      if( stepTime > STATE_THRESHOLDS[ STATE_ORDER[ stateIndex ] ] )
      {
        stepTime = 0;
        if( entryIndex < entryCount - 1 )
          entryIndex++ ;
        else
          entryIndex = 0;
        advanced = true;
      }
      else
        advanced = false;
      stepTime += step;
      stateTime += step;
    }
  }

  public static final int currentState()
  {
    return STATE_ORDER[ stateIndex ];
  }

  public final synchronized void paint( final Graphics graphics )
  {
    super.paint( graphics );
    // update creates logo under the same condition; until it has run, there is no logo to draw.
    if( MainScreen.state < 10 && this.logo != null )
    {
      this.logo.render( graphics );
      // Setting needsRedraw after each logo frame keeps the screen repainting while the logo is
      // shown.
      this.needsRedraw = true;
    }
  }

  public final void dispose()
  {
    if( this.logo != null )
    {
      this.logo.release();
      this.logo = null;
    }
    super.dispose();
  }

  public final void stop()
  {
    this.disableAll();
    this.midlet.markForRemoval( this );
  }

  public final void enableAll()
  {
    this.inputEnabled = true;
    this.paintEnabled = true;
    this.updateEnabled = true;
    this.clockEnabled = true;
  }

  public final void disableAll()
  {
    this.inputEnabled = false;
    this.paintEnabled = false;
    this.updateEnabled = false;
    this.clockEnabled = false;
  }

  public final void pause()
  {
    this.disableAll();
  }
}
