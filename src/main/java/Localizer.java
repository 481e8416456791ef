import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the localized string table and serves strings by index.
 */
public final class Localizer {

    private static String[] strings = new String[250];
    private static int stringCount = 0;
    private static String basePath = null;
    private static String language = "en";
    private static String country = null;
    private static String languageSuffix = ".language";
    // class against which the language resources are resolved
    static Class loaderClass;

    /**
     * Force-Locale overrides the device locale. "en-US" or "en_US" splits into language "en" and
     * country "US". Files are tried as language_country, then language, then the default language,
     * each under languageDir.
     */
    public static final void load(String languageDir, String defaultLanguage) {
	String str;
	String forceLocale = Casino.instance.getAppProperty("Force-Locale");
	String locale = System.getProperty("microedition.locale");
	basePath = languageDir;
	stringCount = 0;
	if (forceLocale == null) {
	    if (locale != null) {
		int sep;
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
	    specificFile = new StringBuffer()
		.append(language).append("_").append(country)
		.append(languageSuffix)
		.toString();
	InputStream stream;
	if ((stream = (loaderClass == null ? (loaderClass = classForName("Localizer")) : loaderClass).getResourceAsStream(new StringBuffer().append(basePath).append(specificFile).toString())) == null) {
	    String genericFile = new StringBuffer()
		.append(language)
		.append(languageSuffix)
		.toString();
	    if ((stream = (loaderClass == null ? (loaderClass = classForName("Localizer")) : loaderClass).getResourceAsStream(new StringBuffer().append(basePath).append(genericFile).toString())) == null) {
		String defaultFile = new StringBuffer()
		    .append(defaultLanguage)
		    .append(languageSuffix)
		    .toString();
		stream = (loaderClass == null ? (loaderClass = classForName("Localizer")) : loaderClass)
		    .getResourceAsStream(new StringBuffer().append(basePath).append(defaultFile).toString());
	    }
	}
	if (stream != null) {
	    DataInputStream dis = new DataInputStream(stream);
	    try {
		boolean eof = false;
		// The file is a run of readUTF strings read until end of stream, and at most 250 fit. An
		// I/O error keeps what was read so far.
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
	// Only "it" turns on the alternate layout.
	if (language.compareTo("de") != 0 && language.compareTo("it") == 0)
	    Settings.useAltLayout = true;
    }

    /**
     * Indexes beyond the loaded count return null.
     */
    public static final String get(int index) {
	return strings[index];
    }

    static final Class classForName(String str) {
	try {
	    return Class.forName(str);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
