import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the string table that Localizer.load reads: one DataOutputStream.writeUTF string per
 * index, in index order, nothing else.
 *
 * Usage: java src/build/MakeLanguage.java in.txt out.language
 *
 * Input (UTF-8): a line starting with '#' is a comment and an empty line is skipped. Every other
 * line is "INDEX TEXT": the index, one space, then the text to the end of the line; an index alone
 * gives the empty string. Indexes must run 0, 1, 2, ... without gaps, and at most 250 fit.
 */
public class MakeLanguage {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java MakeLanguage.java in.txt out.language");
            System.exit(2);
        }
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        List<String> strings = new ArrayList<>();
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int space = line.indexOf(' ');
            String index = space < 0 ? line : line.substring(0, space);
            if (!index.equals(Integer.toString(strings.size())))
                fail(args[0] + ":" + (n + 1) + ": expected index " + strings.size() + ", found \"" + index + "\"");
            strings.add(space < 0 ? "" : line.substring(space + 1));
        }
        if (strings.size() > 250)
            fail(args[0] + ": " + strings.size() + " strings, Localizer holds at most 250");

        Path out = Paths.get(args[1]);
        if (out.getParent() != null)
            Files.createDirectories(out.getParent());
        try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(out)))) {
            for (String s : strings)
                dos.writeUTF(s);
        }
        System.out.println("MakeLanguage: wrote " + strings.size() + " strings to " + out);
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
