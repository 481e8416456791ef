import javax.microedition.lcdui.Font;

public final class Settings2 extends Settings
{
	/**
	 * The fonts are fixed when the class loads; the flags and numbers below are mutable statics.
	 */
	public static final Font titleFont = Settings2.defaultTitleFont;
	public static final Font bodyFont = Settings2.defaultBodyFont;
	public static final Font captionFont = Settings2.defaultCaptionFont;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static float scrollRatio = 0.075F;
	public static int retryCount = 3;
	public static int viewHeight = 208;

}
