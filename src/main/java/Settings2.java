import javax.microedition.lcdui.Font;

public final class Settings2 extends Settings
{
	/**
	 * The fonts are fixed when the class loads; the flags and numbers below are mutable statics.
	 */
	public static final Font titleFont = Settings.smallFont;
	public static final Font bodyFont = Settings.mediumFont;
	public static final Font captionFont = Settings.largeFont;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static float scrollRatio = 0.075F;
	public static int retryCount = 3;
	public static int viewHeight = 208;
	public static int textOffset = 0;
	public static int stripHeight = 16;
	public static int arrowOffset = 0;
	public static boolean hideExtras = false;
	public static boolean shiftExtras = false;
	public static boolean useAltLayout = false;

}
