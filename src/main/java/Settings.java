/*
 * Holds global settings as static fields: three system fonts, sound and alpha flags, pause and
 * debug switches, and layout numbers for a 208-pixel-high view.
 */
import javax.microedition.lcdui.Font;

public class Settings {

   public static int frameCounter = 0;
   public static final Font smallFont;
   public static final Font mediumFont;
   public static final Font largeFont;
   public static boolean musicOn;
   public static boolean sfxOn;
   public static boolean alphaEnabled;
   public static int selectedIndex;
   public static boolean paused;
   public static boolean debugMode;


   static {
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      // Alpha levels are asked of the display.
      musicOn = false;
      sfxOn = false;
      alphaEnabled = true;
      selectedIndex = 0;
      paused = false;
      debugMode = false;
   }

   /**
    * These must stay below the static block, which assigns the fonts they alias, so title, body
    * and caption text share the small, medium and large fonts.
    */
   public static final Font titleFont = smallFont;
   public static final Font bodyFont = mediumFont;
   public static final Font captionFont = largeFont;
   public static boolean staticIntro = true;
   public static boolean arrowCursor = true;
   public static float scrollRatio = 0.075F;
   public static int retryCount = 3;
   /**
    * Matches the 208-pixel height that MessageScreen paints with.
    */
   public static int viewHeight = 208;
   public static int textOffset = 0;
   public static int stripHeight = 16;
   public static int arrowOffset = 0;
   public static boolean hideExtras = false;
   public static boolean shiftExtras = false;
   public static boolean useAltLayout = false;
}
