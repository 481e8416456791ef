/*
 * Static helpers for M3G scenes and 2D drawing. It adjusts camera perspective by reading the
 * current projection into a shared scratch array, finds scene objects and their user-data tables
 * by a 30-bit name hash, and projects a node's origin to normalized screen coordinates. It also
 * packs and unpacks ARGB, scans a stream for a byte pattern, draws outlined text and capitalizes
 * strings. The scratch array and projection transform are static and reused by every call.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

public final class SceneUtil {
    /**
     * getProjection fills it with field of view, aspect ratio, near and far, in that order.
     */
    private static float[] scratch = new float[4];
    private static Transform projection;

    /**
     * Only the aspect ratio changes, which is what the callers pass (176 / 188, a view's width over
     * its height); setFieldOfView sets the field of view. The other values are copied from the
     * current projection.
     */
    public static final void setAspectRatio(Camera camera, float aspectRatio) {
        camera.getProjection(scratch);
        camera.setPerspective(scratch[0], aspectRatio, scratch[2], scratch[3]);
    }

    /**
     * Keeps the aspect ratio, near and far values, and changes only the field of view.
     */
    public static final void setFieldOfView(Camera camera, float fieldOfView) {
        camera.getProjection(scratch);
        camera.setPerspective(fieldOfView, scratch[1], scratch[2], scratch[3]);
    }

    /**
     * Throws ClassCastException if the object with that user id is not a Node.
     */
    public static final Node findNode(Object3D world, int id) {
        return (Node)world.find(id);
    }

    /**
     * For example, "chip" with the suffix flag becomes "chipTransform".
     */
    public static final Group findGroup(Group world, String name, boolean appendSuffix) {
        if (appendSuffix) {
            name = name + "Transform";
        }
        return (Group)findObject(world, name);
    }

    public static final Object3D findObject(Object3D world, String name) {
        return world.find(hashName(name));
    }

    /**
     * Walks the characters from last to first, multiplying and adding with int wraparound. For
     * example, "A" gives 1013904223 + 65 = 1013904288, which is below 2^30 and so stays unchanged.
     */
    public static final int hashName(String name) {
        int hash = 0;
        int i = name.length();
        while (i > 0) {
            --i;
            hash = hash * 1664525 + 1013904223 + name.charAt(i);
        }
        // Math.abs leaves Integer.MIN_VALUE negative, but the mask still brings every result into
        // 0 to 2^30 - 1.
        hash = Math.abs(hash);
        return hash & 0x3FFFFFFF;
    }

    public static final byte[] getUserBytes(Object3D object, String key) {
        // The user object must be a Hashtable keyed by the Integer hash of the key, or the cast
        // throws.
        Hashtable table = (Hashtable)object.getUserObject();
        if (table != null) {
            return (byte[])table.get(new Integer(hashName(key)));
        }
        return null;
    }

    public static final String getUserString(Object3D object, String key) {
        String result = null;
        byte[] bytes = getUserBytes(object, key);
        if (bytes != null) {
            // The bytes are decoded with the platform's default encoding.
            result = new String(bytes);
        }
        return result;
    }

    public static final int getUserInt(Object3D object, String key) {
	String string;
	// A missing key gives Integer.MIN_VALUE. Non-numeric text throws NumberFormatException.
	if ((string = getUserString(object, key)) != null)
	    return Integer.parseInt(string);
	return Integer.MIN_VALUE;
    }

    public static final float[] projectToScreen(Camera camera, Node node) {
        float[] point = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
        // Created once and then overwritten with the camera projection on every call.
        if (projection == null) {
            projection = new Transform();
        }
        camera.getProjection(projection);
        Transform toCamera = new Transform();
        node.getTransformTo(camera, toCamera);
        // Projection times node-to-camera maps the node's origin (0,0,0,1) into clip space.
        projection.postMultiply(toCamera);
        projection.transform(point);
	// The perspective divide gives device coordinates from -1 to 1 for points inside the view.
	float px = point[0] / point[3];
	float py = point[1] / point[3];
	float[] result = new float[2];
	// Maps to 0 to 1 with y flipped, so device (0,0) becomes (0.5,0.5) and (1,1) becomes (1,0),
	// the top right.
	result[0] = (px + 1.0f) * 0.5f;
	result[1] = (1.0f - py) * 0.5f;
        return result;
    }

    public static final int packArgb(int alpha, int red, int green, int blue) {
        // Each part must be 0 to 255, since + lets wider values spill into the next byte. For
        // example, (255,16,32,48) gives 0xFF102030.
        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    public static final void unpackArgb(int argb, int[] dest) {
        // The unsigned shift keeps alpha in 0 to 255 instead of going negative.
        dest[0] = (argb & 0xFF000000) >>> 24;
        dest[1] = (argb & 0xFF0000) >> 16;
        dest[2] = (argb & 0xFF00) >> 8;
        dest[3] = argb & 0xFF;
    }

    protected static final boolean skipUntil(DataInputStream is, String pattern) throws IOException {
	int k = pattern.length();
	int pos = 0;
	boolean found = false;
	boolean eof = false;
	while (!found && !eof) {
	    byte b;
	    try {
		b = is.readByte();
	    } catch (EOFException e) {
		eof = true;
		continue;
	    }
	    // Bytes are signed, so pattern characters above 127 never match.
	    if (b == pattern.charAt(pos)) {
		if (++pos == k)
		    found = true;
	    } else {
		// The mismatching byte may itself start the pattern.
		pos = b == pattern.charAt(0) ? 1 : 0;
	    }
	}

 	// Returns false on end of file. On success the stream sits just past the pattern.
 	return found;
    }

    /**
     * offset -1 draws eight neighbour copies, one for each pixel around the text. offset 0 draws
     * three copies, at (1,0), (0,1) and (1,1).
     */
    public static final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outline, int offset) {
	g.setColor(outline);
	for (int dx = offset; dx < 2; dx++)
	    for (int dy = offset; dy < 2; dy++)
		if ((dx | dy) != 0)
		    g.drawString(text, x + dx, y + dy, anchor);
	g.setColor(color);
	g.drawString(text, x, y, anchor);
    }

    /**
     * For example, "hELLO wORLD" becomes "Hello world". Null and blank text are returned
     * unchanged.
     */
    public static final String capitalize(String text) {
	if (text != null)
	    if (!text.trim().equals(""))
		if (text.length() >= 1)
		    text = text.substring(0, 1).toUpperCase().concat(text.substring(1).toLowerCase());
	return text;
    }
}
