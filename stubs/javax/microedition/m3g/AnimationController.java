// Stand-in for JSR-184 (no renderer): keeps weight and the sequence/world time reference (speed 1).
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    float weight = 1.0f;
    float referenceSequenceTime;
    int referenceWorldTime;

    AnimationController() {
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + (worldTime - referenceWorldTime);
    }
}
