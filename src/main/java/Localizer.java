/*
 * Loads a table of localized strings from a resource chosen by locale. The Force-Locale property
 * wins over the system locale. The lookup tries language_country, then language, then the given
 * default, each with the ".language" suffix under the given directory. Strings are read with
 * readUTF until end of file into a 250-slot array, and get returns them by index.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Localizer {

    private static String[] strings = new String[250];
    private static int stringCount = 0;
    private static String basePath = null;
    private static String language = "en";
    private static String country = null;
    private static String languageSuffix = ".language";

    public static final void load(String languageDir, String defaultLanguage) {
	String str;
	String forceLocale = Casino.instance.getAppProperty("Force-Locale");
	String locale = System.getProperty("microedition.locale");
	basePath = languageDir;
	// Reloading refills the table from slot 0.
	stringCount = 0;
	if (forceLocale == null) {
	    if (locale != null) {
		int sep;
		// The separator can be '-' or '_'. For example, "en-US" gives language en and country US,
		// and "pt_BR_x" gives pt and BR.
		if ((sep = locale.indexOf('-')) == -1)
		    sep = locale.indexOf('_');

		if (sep != -1) {
		    language = locale.substring(0, sep);
		    String rest = locale.substring(sep + 1);
		    int sep2;
		    if ((sep2 = rest.indexOf('-')) == -1) {
			int sep3;
			if ((sep3 = rest.indexOf('_')) == -1) {
			    country = rest;
			} else {
			    country = rest.substring(0, sep3);
			}
		    } else {
			country = rest.substring(0, sep2);
		    }
		} else {
		    language = locale;
		}
	    }
	} else {
	    language = forceLocale;
	}
	String specificFile = null;
	if (country != null)
	    specificFile = language + "_" + country + languageSuffix;
	InputStream stream;
	if ((stream = Localizer.class.getResourceAsStream(basePath + specificFile)) == null) {
	    String genericFile = language + languageSuffix;
	    if ((stream = Localizer.class.getResourceAsStream(basePath + genericFile)) == null) {
		String defaultFile = defaultLanguage + languageSuffix;
		stream = Localizer.class.getResourceAsStream(basePath + defaultFile);
	    }
	}
	if (stream != null) {
	    DataInputStream dis = new DataInputStream(stream);
	    try {
		boolean eof = false;
		// The file must hold at most 250 strings. Reading a 251st throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		while (!eof) {
		    try {
			str = dis.readUTF();
			strings[stringCount] = str;
			stringCount++;
		    } catch (EOFException e) {
			eof = true;
		    }
		}
	    } catch (IOException e) {}
	    try {
		dis.close();
	    } catch (IOException e) {}
	}
	// This holds only for language "it", and the flag is never cleared here.
	if (language.compareTo("de") != 0 && language.compareTo("it") == 0)
	    Settings.useAltLayout = true;
    }

    public static final String get(int index) {
	return strings[index];
    }
}
