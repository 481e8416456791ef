/*
 * Plays sound resources through one static MMAPI Player shared by all instances, and each instance
 * is one track with an id and a content type. play loads a new player only when a different track
 * was last played. Otherwise it deallocates and realizes the current player, and then it starts
 * it; while muted, play does nothing. setVolume stores the level and applies it only if the player
 * is realized or started at that moment.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

  /**
   * Indexed by type: 0 WAV, 1 MIDI, 2 tone sequence.
   */
  private static final String[] mimeTypes = { "audio/x-wav", "audio/midi", "audio/x-tone-seq" };
  /**
   * VolumeControl levels run from 0 to 100.
   */
  private static int volume;
  private int trackId;
  private int type;
  /**
   * -1 means no track is loaded, and releasePlayer sets it back to this value.
   */
  private static int currentTrack = -1;
  public static Player player;
  private static int trackCount = 0;
  private static boolean muted;
  private String fileName;

  public static final void initialize( final Display display, final int volume )
  {
    SoundPlayer.volume = volume;
    SoundPlayer.muted = false;
    Manager.getSupportedContentTypes( null );
  }

  public SoundPlayer( final String fileName, final int type )
  {
    // The leading slash makes getResourceAsStream look up the name from the root of the class
    // path.
    this.fileName = "/" + fileName;
    // Ids come from a static counter, so each new instance takes the next number.
    this.trackId = SoundPlayer.trackCount++ ;
    this.type = type;
  }

  public static final void setVolume( final int volume )
  {
    SoundPlayer.volume = volume;
    if( SoundPlayer.player != null )
    {
      final int state = SoundPlayer.player.getState();
      // In any other state only the stored volume changes.
      if( state == Player.REALIZED || state == Player.STARTED )
      {
        final VolumeControl control = (VolumeControl)SoundPlayer.player
            .getControl( "VolumeControl" );
        control.setLevel( SoundPlayer.volume );
      }
    }
  }

  private static void loadPlayer( final String resourceName, final int type )
  {
    try
    {
      final InputStream stream = SoundPlayer.class.getResourceAsStream( resourceName );
      // play releases the player first, so if the stream is null or creation fails, the exception
      // is swallowed and player stays null.
      SoundPlayer.player = Manager.createPlayer( stream, SoundPlayer.mimeTypes[ type ] );
    }
    catch( Exception error )
    {
    }
    if( SoundPlayer.player != null )
    {
      try
      {
        // A failed realize is ignored, and play still tries to start the unrealized player.
        SoundPlayer.player.realize();
        return;
      }
      catch( Exception error )
      {
        return;
      }
    }
  }

  public final synchronized void play()
  {
    if( !SoundPlayer.muted )
    {
      // A different track, or no track at all after a release, needs a fresh player.
      if( SoundPlayer.currentTrack != this.trackId )
      {
        this.stopPlayback();
        this.releasePlayer();
        SoundPlayer.loadPlayer( this.fileName, this.type );
      }
      else if( SoundPlayer.player != null )
        try
        {
          SoundPlayer.player.deallocate();
          SoundPlayer.player.realize();
        }
        catch( Exception error )
        {
          error.printStackTrace();
        }
      if( SoundPlayer.player != null )
      {
        try
        {
          SoundPlayer.player.start();
        }
        catch( Exception error )
        {
          error.printStackTrace();
        }
        // This is set even if start threw, so the next play of this track reuses the same player.
        SoundPlayer.currentTrack = this.trackId;
      }
    }
  }

  public final void stopPlayback()
  {
    if( SoundPlayer.player != null )
    {
      try
      {
        SoundPlayer.player.stop();
        return;
      }
      catch( Exception error )
      {
        error.printStackTrace();
        return;
      }
    }
  }

  public static final void setMuted( final boolean muted )
  {
    SoundPlayer.muted = muted;
  }

  private void releasePlayer()
  {
    if( SoundPlayer.player != null )
    {
      try
      {
        SoundPlayer.player.deallocate();
      }
      catch( Exception error )
      {
      }
      SoundPlayer.player.close();
      SoundPlayer.player = null;
    }
    // This is reset even when there was no player, so the next play always loads again.
    SoundPlayer.currentTrack = -1;
  }

  public final void close()
  {
    // close from any instance stops and frees the shared player, even if another instance's track
    // is playing.
    if( SoundPlayer.player != null )
    {
      this.stopPlayback();
      this.releasePlayer();
    }
  }
}
