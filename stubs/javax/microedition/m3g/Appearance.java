// Stand-in for JSR-184 (no renderer): holds the textures of a Mesh by unit.
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {
    Texture2D[] textures = new Texture2D[8];

    /**
     * Package-private here, while JSR-184 makes this constructor public.
     */
    Appearance() {
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                refs.addElement(textures[i]);
            }
        }
    }

    void duplicated() {
        super.duplicated();
        textures = textures.clone();
    }
}
