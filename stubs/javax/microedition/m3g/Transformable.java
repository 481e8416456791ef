// Stand-in for JSR-184 (no renderer): stores translation, orientation (a quaternion) and scale.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    float tx, ty, tz;
    float qx, qy, qz, qw = 1.0f;
    float sx = 1.0f, sy = 1.0f, sz = 1.0f;

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void translate(float x, float y, float z) {
        tx += x;
        ty += y;
        tz += z;
    }

    public void getTranslation(float[] xyz) {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        qx = 0.0f;
        qy = 0.0f;
        qz = 0.0f;
        qw = 1.0f;
        preRotate(angle, ax, ay, az);
    }

    /** The new rotation is applied after the current one: q = r * q. A zero axis is ignored. */
    public void preRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis returns quietly here, while JSR-184 throws IllegalArgumentException for a
        // zero axis with a nonzero angle.
        if (angle == 0.0f || length == 0.0f) {
            return;
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / length;
        float rx = ax * s, ry = ay * s, rz = az * s, rw = (float) Math.cos(half);
        float x = rw * qx + rx * qw + ry * qz - rz * qy;
        float y = rw * qy - rx * qz + ry * qw + rz * qx;
        float z = rw * qz + rx * qy - ry * qx + rz * qw;
        float w = rw * qw - rx * qx - ry * qy - rz * qz;
        qx = x;
        qy = y;
        qz = z;
        qw = w;
    }

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    public void scale(float x, float y, float z) {
        sx *= x;
        sy *= y;
        sz *= z;
    }
}
