// Stand-in for JSR-184 (no renderer): a node with a VertexBuffer and one Appearance, no geometry.
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {
    VertexBuffer vertexBuffer;
    Appearance[] appearances = new Appearance[1];

    /**
     * Takes no IndexBuffer and accepts a null VertexBuffer, unlike the public JSR-184 constructor,
     * which throws.
     */
    Mesh(VertexBuffer vertexBuffer, Appearance appearance) {
        this.vertexBuffer = vertexBuffer;
        appearances[0] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        if (vertexBuffer != null) {
            refs.addElement(vertexBuffer);
        }
        for (int i = 0; i < appearances.length; i++) {
            if (appearances[i] != null) {
                refs.addElement(appearances[i]);
            }
        }
    }

    void duplicated() {
        super.duplicated();
        appearances = appearances.clone();
    }
}
