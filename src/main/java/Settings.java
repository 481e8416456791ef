import javax.microedition.lcdui.Font;

public class Settings {

   public static int frameCounter = 0;
   public static final Font smallFont;
   public static final Font mediumFont;
   public static final Font largeFont;
   public static boolean musicOn;
   public static boolean sfxOn;
   public static boolean vibrateOn;
   public static int selectedIndex;
   public static boolean paused;
   public static boolean debugMode;


   static {
      // System face, plain style, with sizes small (8), medium (0) and large (16).
      smallFont = Font.getFont(0, 0, 8);
      mediumFont = Font.getFont(0, 0, 0);
      largeFont = Font.getFont(0, 0, 16);
      // Music and effects start off and vibration on.
      musicOn = false;
      sfxOn = false;
      vibrateOn = true;
      selectedIndex = 0;
      paused = false;
      debugMode = false;
   }
}
