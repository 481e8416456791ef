import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes /casino.176x204.interface from its text source (src/main/data/casino.176x204.interface.txt).
 * Usage: java src/build/MakeInterface.java in.txt out.interface
 *
 * The source is a stream of values, written in order (the records are the game's, see the source's top):
 *   'text'        the raw ASCII bytes of text, without a length (the file marker)
 *   12 -1 0xFF    a 4-byte big-endian int
 *   A|B           an int, the OR of ints or names that stand for one int
 *   true false    a 1-byte boolean
 *   "text"        DataOutput.writeUTF (2-byte length, modified UTF-8); \" and \\ are escapes
 *   = NAME ...    at the start of a line: NAME stands for the values after it, to the end of the line
 *   NAME          the values NAME stands for
 *   # ...         a comment to the end of the line
 */
public class MakeInterface {
    static final Map<String, List<String>> names = new HashMap<>();
    static DataOutputStream out;
    static int lineNo;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java MakeInterface.java in.txt out.interface");
            System.exit(2);
        }
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        Path path = Paths.get(args[1]);
        if (path.getParent() != null)
            Files.createDirectories(path.getParent());
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            out = o;
            for (String line : lines) {
                lineNo++;
                List<String> tokens = tokenize(line);
                if (!tokens.isEmpty() && tokens.get(0).equals("=")) {
                    if (tokens.size() < 3) fail("a definition needs a name and a value");
                    names.put(tokens.get(1), tokens.subList(2, tokens.size()));
                } else {
                    for (String t : tokens) emit(t, 0);
                }
            }
        } catch (IllegalArgumentException e) {
            System.err.println(args[0] + ":" + e.getMessage());
            System.exit(1);
        }
        System.out.println("MakeInterface: wrote " + Files.size(path) + " bytes to " + path);
    }

    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '#') {
                break;
            } else if (c == '"' || c == '\'') {
                StringBuilder sb = new StringBuilder().append(c);
                for (i++; ; i++) {
                    if (i >= n) fail("unclosed " + c);
                    char d = line.charAt(i);
                    if (d == '\\' && i + 1 < n) d = line.charAt(++i);
                    else if (d == c) break;
                    sb.append(d);
                }
                i++;
                tokens.add(sb.toString());
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(line.charAt(i)) && line.charAt(i) != '#') i++;
                tokens.add(line.substring(start, i));
            }
        }
        return tokens;
    }

    static void emit(String t, int depth) throws IOException {
        if (depth > 20) fail("definitions nest too deep at " + t);
        if (t.startsWith("\"")) {
            out.writeUTF(t.substring(1));
        } else if (t.startsWith("'")) {
            out.write(t.substring(1).getBytes(StandardCharsets.US_ASCII));
        } else if (t.equals("true") || t.equals("false")) {
            out.writeBoolean(t.equals("true"));
        } else if (t.contains("|") || isNumber(t)) {
            int v = 0;
            for (String part : t.split("\\|")) v |= intOf(part, depth);
            out.writeInt(v);
        } else if (names.containsKey(t)) {
            for (String s : names.get(t)) emit(s, depth + 1);
        } else {
            fail("unknown name " + t);
        }
    }

    static int intOf(String t, int depth) {
        if (isNumber(t)) return (int) (long) Long.decode(t);
        List<String> v = names.get(t);
        if (v == null || v.size() != 1) fail(t + " does not stand for one int");
        return intOf(v.get(0), depth + 1);
    }

    static boolean isNumber(String t) {
        return t.matches("-?(0[xX][0-9a-fA-F]+|[0-9]+)");
    }

    static void fail(String message) {
        throw new IllegalArgumentException(lineNo + ": " + message);
    }
}
