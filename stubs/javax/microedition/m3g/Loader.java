// Stand-in for JSR-184 (no renderer): reads the plain-text placeholder .m3g files described below.
package javax.microedition.m3g;

/*
 * Placeholder format (ASCII text, not the binary M3G format). One object a line:
 *
 *     Type userID parent [key=value ...]
 *
 * - Blank lines are skipped; '#' starts a comment that runs to the end of the line.
 * - Type is one of World, Group, Camera, Mesh, Background, AnimationController, Appearance,
 *   Texture2D, Image2D, VertexBuffer.
 * - userID is a decimal int (0 for objects nobody looks up).
 * - parent is '-' (no parent) or the userID of an earlier line; when several earlier lines share
 *   that id, the nearest one above is meant. How a line is joined to its parent:
 *     Node (Group, Camera, Mesh) under a Group or World  -> child, in line order
 *     Background under a World                           -> the World's background
 *     AnimationController under any object               -> attached to it (find reaches it)
 *     VertexBuffer / Appearance under a Mesh              -> replaces the Mesh's own
 *     Texture2D under an Appearance                       -> the first free texture unit
 *     Image2D under a Texture2D                           -> its image
 *   Any other pairing is malformed.
 * - key=value is a user parameter: the user object is a Hashtable from Integer(hash of key) to the
 *   ASCII bytes of value. The hash is the game's name hash (see hashName below), so keys are
 *   written as text, e.g. XRender=300. The one reserved key, @t=x,y,z, sets the translation.
 *
 * Defaults: a Mesh comes with its own VertexBuffer (default colour 0xFFFFFFFF) and an Appearance
 * whose texture unit 0 holds a Texture2D; every Texture2D comes with an Image2D (format RGBA,
 * no pixels); every Camera is perspective (fovy 60, aspect 1.375, near 1, far 1000). The first
 * Camera in the file becomes the active camera when the first line is a World.
 *
 * load returns every line's object in file order, so [0] is the first line, the root; the default
 * parts are reachable through find only. A missing resource, an empty file or a malformed line
 * throws IOException.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        Vector objects = new Vector();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                try {
                    objects.addElement(parseLine(line.split("\\s+"), objects));
                } catch (RuntimeException e) {
                    throw new IOException(name + ":" + lineNumber + ": " + e.getMessage());
                }
            }
        } finally {
            in.close();
        }
        if (objects.isEmpty()) {
            throw new IOException(name + ": no objects");
        }
        Object3D[] result = new Object3D[objects.size()];
        objects.copyInto(result);
        return result;
    }

    private static Object3D parseLine(String[] fields, Vector objects) {
        if (fields.length < 3) {
            throw new IllegalArgumentException("expected: Type userID parent [key=value ...]");
        }
        Object3D object = create(fields[0]);
        object.userID = Integer.parseInt(fields[1]);
        for (int i = 3; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("expected key=value: " + fields[i]);
            }
            String key = fields[i].substring(0, eq);
            String value = fields[i].substring(eq + 1);
            if (key.equals("@t")) {
                String[] xyz = value.split(",");
                if (xyz.length != 3 || !(object instanceof Transformable)) {
                    throw new IllegalArgumentException("bad @t: " + fields[i]);
                }
                ((Transformable) object).setTranslation(Float.parseFloat(xyz[0]),
                        Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]));
            } else {
                if (object.userObject == null) {
                    object.userObject = new Hashtable();
                }
                ((Hashtable) object.userObject).put(new Integer(hashName(key)), value.getBytes());
            }
        }
        if (objects.isEmpty()) {
            if (!fields[2].equals("-")) {
                throw new IllegalArgumentException("the first line must have parent -");
            }
        } else if (!fields[2].equals("-")) {
            attach(findParent(objects, Integer.parseInt(fields[2])), object);
        }
        if (object instanceof Camera && !objects.isEmpty() && objects.elementAt(0) instanceof World) {
            World world = (World) objects.elementAt(0);
            if (world.activeCamera == null) {
                world.activeCamera = (Camera) object;
            }
        }
        return object;
    }

    private static Object3D create(String type) {
        if (type.equals("World")) {
            return new World();
        } else if (type.equals("Group")) {
            return new Group();
        } else if (type.equals("Camera")) {
            Camera camera = new Camera();
            camera.setPerspective(60.0f, 1.375f, 1.0f, 1000.0f);
            return camera;
        } else if (type.equals("Mesh")) {
            Appearance appearance = new Appearance();
            appearance.textures[0] = newTexture();
            return new Mesh(new VertexBuffer(), appearance);
        } else if (type.equals("Background")) {
            return new Background();
        } else if (type.equals("AnimationController")) {
            return new AnimationController();
        } else if (type.equals("Appearance")) {
            return new Appearance();
        } else if (type.equals("Texture2D")) {
            return newTexture();
        } else if (type.equals("Image2D")) {
            return newImage();
        } else if (type.equals("VertexBuffer")) {
            return new VertexBuffer();
        }
        throw new IllegalArgumentException("unknown type " + type);
    }

    private static Image2D newImage() {
        return new Image2D(100, null);
    }

    private static Texture2D newTexture() {
        return new Texture2D(newImage());
    }

    private static Object3D findParent(Vector objects, int userID) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object3D candidate = (Object3D) objects.elementAt(i);
            if (candidate.userID == userID) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("no earlier object with id " + userID);
    }

    private static void attach(Object3D parent, Object3D child) {
        if (child instanceof Node && parent instanceof Group) {
            ((Group) parent).addChild((Node) child);
        } else if (child instanceof Background && parent instanceof World) {
            ((World) parent).background = (Background) child;
        } else if (child instanceof AnimationController) {
            parent.addController((AnimationController) child);
        } else if (child instanceof VertexBuffer && parent instanceof Mesh) {
            ((Mesh) parent).vertexBuffer = (VertexBuffer) child;
        } else if (child instanceof Appearance && parent instanceof Mesh) {
            ((Mesh) parent).appearances[0] = (Appearance) child;
        } else if (child instanceof Texture2D && parent instanceof Appearance) {
            Texture2D[] textures = ((Appearance) parent).textures;
            int unit = 0;
            while (textures[unit] != null) {
                unit++;
            }
            textures[unit] = (Texture2D) child;
        } else if (child instanceof Image2D && parent instanceof Texture2D) {
            ((Texture2D) parent).image = (Image2D) child;
        } else {
            throw new IllegalArgumentException("cannot put a " + child.getClass().getName()
                    + " under a " + parent.getClass().getName());
        }
    }

    /** The game's name hash: from the last character to the first, then the low 30 bits of |hash|. */
    private static int hashName(String key) {
        int hash = 0;
        for (int i = key.length() - 1; i >= 0; i--) {
            hash = hash * 1664525 + 1013904223 + key.charAt(i);
        }
        return Math.abs(hash) & 0x3FFFFFFF;
    }
}
