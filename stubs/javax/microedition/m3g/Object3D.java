// Stand-in for JSR-184 (no renderer): the base of every scene object.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D implements Cloneable {
    int userID;
    Object userObject;
    /** AnimationControllers attached to this object; null when none. */
    Vector controllers;

    /** Searches this object and everything it holds; null when no object has the id. */
    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        Vector refs = new Vector();
        addReferences(refs);
        for (int i = 0; i < refs.size(); i++) {
            Object3D found = ((Object3D) refs.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Nothing is animated; the value is the hint for the next update in milliseconds. */
    public int animate(int time) {
        return 50;
    }

    public Object getUserObject() {
        return userObject;
    }

    /** Copies this object and its subtree; attached controllers and user object are shared. */
    public Object3D duplicate() {
        Object3D copy;
        try {
            copy = (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
        if (controllers != null) {
            copy.controllers = (Vector) controllers.clone();
        }
        copy.duplicated();
        return copy;
    }

    /** Called on a fresh copy to give it its own parts. */
    void duplicated() {
    }

    /** Adds the objects that find searches below this one. */
    void addReferences(Vector refs) {
        if (controllers != null) {
            for (int i = 0; i < controllers.size(); i++) {
                refs.addElement(controllers.elementAt(i));
            }
        }
    }

    void addController(AnimationController controller) {
        if (controllers == null) {
            controllers = new Vector();
        }
        controllers.addElement(controller);
    }
}
