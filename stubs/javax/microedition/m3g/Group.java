// Stand-in for JSR-184 (no renderer): a node holding child nodes in insertion order.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    Vector children = new Vector();

    Group() {
    }

    /**
     * A child that already has a parent is moved here, where JSR-184 throws
     * IllegalArgumentException.
     */
    public void addChild(Node child) {
        if (child.parent instanceof Group) {
            ((Group) child.parent).removeChild(child);
        }
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        for (int i = 0; i < children.size(); i++) {
            refs.addElement(children.elementAt(i));
        }
    }

    void duplicated() {
        super.duplicated();
        Vector original = children;
        children = new Vector();
        for (int i = 0; i < original.size(); i++) {
            addChild((Node) ((Node) original.elementAt(i)).duplicate());
        }
    }
}
