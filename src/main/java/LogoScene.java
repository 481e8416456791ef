/*
 * Animates a 3D logo over what is already on screen: eleven textured meshes are split into six
 * letters, one body, one accent and three dots, and each is lit by setting its vertex buffer's
 * default color. update first runs a fade-in from black to a dim grey, then drives four
 * independent looping sequences, one per group, each stepping through patterns timed by elapsed
 * and tick counters. A lit buffer is set to white, and on later frames unlit buffers darken back
 * toward the dim floor, so each flash fades out. render draws the world through WorldScreen's
 * shared Graphics3D into a 176 by 69 viewport.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

final class LogoScene {
    private World scene;
    int phase;
    VertexBuffer[] letterBuffers;
    VertexBuffer[] bodyBuffers;
    VertexBuffer[] accentBuffers;
    VertexBuffer[] dotBuffers;
    /**
     * Letter sequence, four steps with one entry each: the kind picks the pattern (0 flashes all,
     * 1 chases, 2 runs one pass then pauses, 3 alternates even and odd letters); for kinds 0 and 3
     * the length is a duration in ms, for kinds 1 and 2 a number of passes; the cap is the ms
     * between ticks.
     */
    int[] letterKinds = { 0, 1, 2, 3 };
    int[] letterLengths = { 10000, 2, 2, 10000 };
    int[] letterCaps = { 900, 900, 900, 900 };
    int letterElapsed;
    int letterTicks;
    int letterCursor;
    /**
     * Body glow: a single 40000 ms step that ticks about every 1000 ms.
     */
    int[] glowLengths = { 40000 };
    int[] glowCaps = { 1000 };
    int glowElapsed;
    int glowTicks;
    /**
     * Accent: two steps used in turn, 10000 ms ticking every 2500 ms and 30000 ms ticking every
     * 900 ms.
     */
    int[] accentLengths = { 10000, 30000 };
    int[] accentCaps = { 2500, 900 };
    int accentElapsed;
    int accentTicks;
    /**
     * Dot sequence, read like the letter fields but over three dots and three steps; kind 3 here
     * flashes all dots just as kind 0 does.
     */
    int[] dotKinds = { 3, 1, 2 };
    int[] dotLengths = { 10000, 4, 2 };
    int[] dotCaps = { 900, 400, 900 };
    int dotElapsed;
    int dotTicks;
    int dotCursor;
    /**
     * Current step of each sequence: 0 letters, 1 body glow, 2 accent, 3 dots.
     */
    protected int[] sequenceIndex;
    protected float[] letterAlpha;
    protected float[] dotAlpha;
    /**
     * Grey level reached by the fade-in, from 0 up to 51.
     */
    protected float brightness;
    /**
     * Forces the next update to use delta 0; set at construction and again when the fade-in ends.
     */
    protected boolean skipNextDelta;
    protected int letterPauseTimer;
    protected int dotPauseTimer;

    public LogoScene() {
        // With no background image and color clearing off, rendering leaves the 2D content already
        // drawn in the viewport visible behind the logo.
        this.scene = (World) ResourceCache.loadResource("logo_programming3.m3g", true);
        this.scene.getBackground().setImage(null);
        this.scene.getBackground().setColorClearEnable(false);

        this.letterBuffers = new VertexBuffer[6];
        this.bodyBuffers = new VertexBuffer[1];
        this.accentBuffers = new VertexBuffer[1];
        this.dotBuffers = new VertexBuffer[3];

        Mesh mesh;
        Texture2D texture;

        // Each mesh is looked up by its user ID, and the calls that follow assume it is found.
        // Modulate blending multiplies the texture by the incoming color, which the buffer's
        // default color supplies, so changing that color tints the whole mesh.
        mesh = (Mesh) SceneUtil.findNode(this.scene, 234357429);
        this.letterBuffers[0] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 124417262);
        this.letterBuffers[1] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 483191953);
        this.letterBuffers[2] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 231775180);
        this.letterBuffers[3] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 126999511);
        this.letterBuffers[4] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 485774202);
        this.letterBuffers[5] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 499336699);
        this.bodyBuffers[0] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 747306679);
        this.accentBuffers[0] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 784228853);
        this.dotBuffers[0] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 299344722);
        this.dotBuffers[1] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        mesh = (Mesh) SceneUtil.findNode(this.scene, 309176473);
        this.dotBuffers[2] = mesh.getVertexBuffer();
        texture = mesh.getAppearance(0).getTexture(0);
        texture.setBlending(Texture2D.FUNC_MODULATE);

        this.letterAlpha = new float[6];
        this.dotAlpha = new float[3];

        int i;
        for (i = 0; i < 6; ++i) {
            this.letterAlpha[i] = 0.0F;
        }

        for (i = 0; i < 3; ++i) {
            this.dotAlpha[i] = 0.0F;
        }

        this.sequenceIndex = new int[4];
        this.sequenceIndex[0] = this.sequenceIndex[1] = this.sequenceIndex[2] = this.sequenceIndex[3] = 0;
        this.dotTicks = 0;
        this.accentTicks = 0;
        this.glowTicks = 0;
        this.letterTicks = 0;
        this.dotElapsed = 0;
        this.accentElapsed = 0;
        this.glowElapsed = 0;
        this.letterElapsed = 0;
        this.phase = 0;
        this.brightness = 0;
        this.dotCursor = 0;
        this.letterCursor = 0;
        // The first update therefore runs with delta 0, so nothing advances on that frame however
        // long it took to reach it.
        this.skipNextDelta = true;
        // The letter and dot kind-2 patterns each time their own 600 ms pause.
        this.letterPauseTimer = 600;
        this.dotPauseTimer = 600;
        System.gc();
    }

    /**
     * Drops every reference the scene holds and requests garbage collection; update, fadeIn and
     * render all dereference these arrays, so none of them may run afterwards.
     */
    public final void release() {
        this.sequenceIndex = null;
        this.dotAlpha = null;
        this.letterAlpha = null;
        int i;
        if (this.dotBuffers != null) {
            i = 3;

            while (true) {
                --i;
                if (i < 0) {
                    this.dotBuffers = null;
                    break;
                }

                this.dotBuffers[i] = null;
            }
        }

        if (this.bodyBuffers != null) {
            this.bodyBuffers[0] = null;
            this.bodyBuffers = null;
        }

        if (this.accentBuffers != null) {
            this.accentBuffers[0] = null;
            this.accentBuffers = null;
        }

        if (this.letterBuffers != null) {
            i = 6;

            while (true) {
                --i;
                if (i < 0) {
                    this.letterBuffers = null;
                    break;
                }

                this.letterBuffers[i] = null;
            }
        }

        this.scene = null;
        System.gc();
    }

    // Lit buffers turn full white; the others darken by the elapsed time down to a fixed floor.
    final void applyFade(boolean lit, VertexBuffer buffer, int delta) {
        if (lit) {
            buffer.setDefaultColor(-1);
        } else {
            int color;
            // Opaque colors are negative ints, and because all three channels hold the same grey,
            // a brighter grey compares greater; buffers already at the floor are left alone.
            if ((color = buffer.getDefaultColor()) > -13421773) {
                // Example: delta 50 gives step 17, taken from each channel, so white drops to 238
                // per channel; any result under the floor, including one where a channel would go
                // below zero, is clamped to the floor.
                int step = (int) (0.34F * delta);
                int decrement = step << 16 | step << 8 | step;
                if ((color -= decrement) < -13421773) {
                    color = -13421773;
                }

                buffer.setDefaultColor(color);
            }
        }
    }

    public final void update(int delta) {
        // The flag is consumed here, so only one frame is zeroed.
        if (this.skipNextDelta) {
            delta = 0;
            this.skipNextDelta = false;
        }

        // Phase 0 is the fade-in; no sequence runs until fadeIn sets phase 1.
        if (this.phase == 0) {
            this.fadeIn(delta);
            return;
        }

        // The step advances before the tick check. Resetting letterTicks on a step change makes
        // the new step's first frame a tick.
        if (this.letterKinds[this.sequenceIndex[0]] != 1 && this.letterKinds[this.sequenceIndex[0]] != 2) {
            if (this.letterElapsed < this.letterLengths[this.sequenceIndex[0]]) {
                this.letterElapsed += delta;
                this.letterTicks += delta;
            } else {
                this.letterCursor = 0;
                this.letterTicks = 0;
                this.letterElapsed = 0;
                // The letter steps loop 0, 1, 2, 3, 0.
                if (this.sequenceIndex[0] == 3) {
                    this.sequenceIndex[0] = 0;
                } else {
                    this.sequenceIndex[0]++;
                }
            }
        } else if (this.letterElapsed < this.letterCaps[this.sequenceIndex[0]] * 6 * this.letterLengths[this.sequenceIndex[0]] + 600) {
            this.letterElapsed += delta;
            this.letterTicks += delta;
        } else {
            this.letterCursor = 0;
            this.letterTicks = 0;
            this.letterElapsed = 0;
            if (this.sequenceIndex[0] == 3) {
                this.sequenceIndex[0] = 0;
            } else {
                this.sequenceIndex[0]++;
            }
        }

        // letterTicks wraps to 0 once past the cap, so tick is true about once every cap ms (900).
        if (this.letterTicks > this.letterCaps[this.sequenceIndex[0]]) {
            this.letterTicks = 0;
        }

        // tick holds on the frame the counter wrapped or was reset, including the first phase-1
        // frame, where delta 0 leaves the counter at 0.
        boolean tick = this.letterTicks == 0;
        int index;
        switch (this.letterKinds[this.sequenceIndex[0]]) {
            // Kind 0 lights all six letters on a tick; between ticks they all fade.
            case 0:
                for (index = 0; index < 6; ++index) {
                    this.applyFade(tick, this.letterBuffers[index], delta);
                }
                break;
            case 1: {
                boolean lit = false;
                for (index = 0; index < 6; ++index) {
                    // At most one letter, the one at letterCursor, lights per tick, and the cursor
                    // then steps from 0 to 5 and wraps.
                    lit = !lit && tick && index == this.letterCursor;
                    this.applyFade(lit, this.letterBuffers[index], delta);
                }

                if (tick) {
                    if (this.letterCursor < 5) {
                        ++this.letterCursor;
                    } else {
                        this.letterCursor = 0;
                    }
                }
                break;
            }
            case 2:
                // A cursor of -1 means the chase has finished and the pause is running.
                if (this.letterCursor == -1) {
                    for (index = 0; index < 6; ++index) {
                        this.applyFade(false, this.letterBuffers[index], delta);
                    }

                    this.letterPauseTimer -= delta;
                    if (this.letterPauseTimer <= 0) {
                        // Reset so the next pause also lasts 600 ms.
                        this.letterPauseTimer = 600;
                        this.letterCursor = 0;
                    }
                    break;
                }

                // During a pass only the letter at the cursor is touched, and only on a tick; the
                // break stops the freshly advanced cursor from lighting the next letter in the
                // same frame. After letter 5 the cursor goes to -1, which starts the pause.
                for (index = 0; index < 6; ++index) {
                    if (tick && index == this.letterCursor) {
                        this.applyFade(true, this.letterBuffers[index], delta);
                        if (this.letterCursor < 5) {
                            ++this.letterCursor;
                        } else {
                            this.letterCursor = -1;
                        }
                        break;
                    }
                }
                break;
            case 3:
                // Kind 3 lights the even-numbered letters when the cursor is 0 and the odd ones
                // when it is 1, flipping the cursor on every tick.
                for (index = 0; index < 6; index += 2) {
                    this.applyFade(tick && this.letterCursor == 0, this.letterBuffers[index], delta);
                }

                for (index = 1; index < 6; index += 2) {
                    this.applyFade(tick && this.letterCursor == 1, this.letterBuffers[index], delta);
                }

                if (tick) {
                    if (this.letterCursor == 0) {
                        this.letterCursor = 1;
                    } else {
                        this.letterCursor = 0;
                    }
                }
                break;
            default:
                break;
        }

        // The glow has a single step and index 1 stays 0, so every 40000 ms it only restarts its
        // counters.
        if (this.glowElapsed < this.glowLengths[this.sequenceIndex[1]]) {
            this.glowElapsed += delta;
            this.glowTicks += delta;
        } else {
            this.glowElapsed = 0;
            this.glowTicks = 0;
            if (this.sequenceIndex[1] == 0) {
                this.sequenceIndex[1] = 0;
            } else {
                this.sequenceIndex[1]++;
            }
        }

        if (this.glowTicks > this.glowCaps[this.sequenceIndex[1]]) {
            this.glowTicks = 0;
        }
        this.applyFade(this.glowTicks == 0, this.bodyBuffers[0], delta);
        // The accent steps alternate 0, 1, 0.
        if (this.accentElapsed < this.accentLengths[this.sequenceIndex[2]]) {
            this.accentElapsed += delta;
            this.accentTicks += delta;
        } else {
            this.accentElapsed = 0;
            this.accentTicks = 0;
            if (this.sequenceIndex[2] == 1) {
                this.sequenceIndex[2] = 0;
            } else {
                this.sequenceIndex[2]++;
            }
        }

        if (this.accentTicks > this.accentCaps[this.sequenceIndex[2]]) {
            this.accentTicks = 0;
        }

        this.applyFade(this.accentTicks == 0, this.accentBuffers[0], delta);
        // Dots follow the letter rules over three buffers and three steps, looping 0, 1, 2, 0.
        if (this.dotKinds[this.sequenceIndex[3]] != 1 && this.dotKinds[this.sequenceIndex[3]] != 2) {
            if (this.dotElapsed < this.dotLengths[this.sequenceIndex[3]]) {
                this.dotElapsed += delta;
                this.dotTicks += delta;
            } else {
                this.dotCursor = 0;
                this.dotTicks = 0;
                this.dotElapsed = 0;
                if (this.sequenceIndex[3] == 2) {
                    this.sequenceIndex[3] = 0;
                } else {
                    this.sequenceIndex[3]++;
                }
            }
        } else if (this.dotElapsed < this.dotCaps[this.sequenceIndex[3]] * 3 * this.dotLengths[this.sequenceIndex[3]] + 600) {
            this.dotElapsed += delta;
            this.dotTicks += delta;
        } else {
            this.dotCursor = 0;
            this.dotTicks = 0;
            this.dotElapsed = 0;
            if (this.sequenceIndex[3] == 2) {
                this.sequenceIndex[3] = 0;
            } else {
                this.sequenceIndex[3]++;
            }
        }

        if (this.dotTicks > this.dotCaps[this.sequenceIndex[3]]) {
            this.dotTicks = 0;
        }

        boolean dotTick = this.dotTicks == 0;
        switch (this.dotKinds[this.sequenceIndex[3]]) {
            // Kinds 0 and 3 both flash all three dots together on a tick.
            case 0:
            case 3:
                for (index = 0; index < 3; ++index) {
                    this.applyFade(dotTick, this.dotBuffers[index], delta);
                }

                return;
            case 1: {
                boolean lit = false;
                for (index = 0; index < 3; ++index) {
                    lit = !lit && dotTick && index == this.dotCursor;
                    this.applyFade(lit, this.dotBuffers[index], delta);
                }

                if (!dotTick) {
                    return;
                }

                if (this.dotCursor < 2) {
                    ++this.dotCursor;
                    return;
                }

                this.dotCursor = 0;
                return;
            }
            case 2:
                if (this.dotCursor == -1) {
                    for (index = 0; index < 3; ++index) {
                        this.applyFade(false, this.dotBuffers[index], delta);
                    }

                    this.dotPauseTimer -= delta;
                    if (this.dotPauseTimer <= 0) {
                        this.dotPauseTimer = 600;
                        this.dotCursor = 0;
                    }

                    return;
                }

                // As with the letters, returning right after lighting keeps the advanced cursor
                // from lighting a second dot this frame.
                for (index = 0; index < 3; ++index) {
                    if (dotTick && index == this.dotCursor) {
                        this.applyFade(true, this.dotBuffers[index], delta);
                        if (this.dotCursor < 2) {
                            ++this.dotCursor;
                        } else {
                            this.dotCursor = -1;
                        }

                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Brightness rises by 0.051 per ms and is kept as a float, so short frames add up; delta 100
     * adds 5.1, so 51 is passed after about 10 frames and clamped. Ending at 51 matches
     * applyFade's floor, so nothing jumps when phase 1 starts. Setting skipNextDelta makes the
     * first phase-1 frame run with delta 0.
     */
    private void fadeIn(int delta) {
        this.brightness += 0.051F * delta;
        if (this.brightness > 51) {
            this.brightness = 51;
            this.phase = 1;
            this.skipNextDelta = true;
        }

        // Alpha stays 255 and all three channels take the same grey, so every buffer shows the
        // same level during the fade-in.
        int grey = (int) this.brightness;
        int color = 255 << 24 | grey << 16 | grey << 8 | grey;

        int index;
        for (index = 0; index < 6; ++index) {
            this.letterBuffers[index].setDefaultColor(color);
        }

        this.bodyBuffers[0].setDefaultColor(color);
        this.accentBuffers[0].setDefaultColor(color);

        for (index = 0; index < 3; ++index) {
            this.dotBuffers[index].setDefaultColor(color);
        }
    }

    public final void render(Graphics g) {
        // Binding and releasing must pair; the finally releases the target even if rendering
        // throws, so the shared Graphics3D is not left bound to g.
        WorldScreen.graphics3D.bindTarget(g);

        try {
            WorldScreen.graphics3D.setViewport(0, 0, 176, 69);
            WorldScreen.graphics3D.render(this.scene);
        } finally {
            WorldScreen.graphics3D.releaseTarget();
        }
    }
}
