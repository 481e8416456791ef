// Stand-in for JSR-184 (no renderer): a 4x4 matrix, row-major.
package javax.microedition.m3g;

public class Transform {
    float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        float[] result = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * transform.m[k * 4 + col];
                }
                result[row * 4 + col] = sum;
            }
        }
        m = result;
    }

    /** Multiplies each 4-vector in the array by this matrix, in place. */
    public void transform(float[] vectors) {
        float[] v = new float[4];
        // A trailing partial vector is left untouched, while JSR-184 throws
        // IllegalArgumentException when the length is not a multiple of four.
        for (int base = 0; base + 3 < vectors.length; base += 4) {
            for (int row = 0; row < 4; row++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * vectors[base + k];
                }
                v[row] = sum;
            }
            System.arraycopy(v, 0, vectors, base, 4);
        }
    }
}
