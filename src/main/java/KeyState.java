/*
 * Collects Canvas key events into bit masks and publishes them once per frame. onKeyPressed and
 * onKeyReleased set and clear bits in heldMask, and each press also ORs the whole held set into
 * pressedMask. poll copies heldMask into the direction, fire and soft key booleans, and moves
 * pressedMask into lastMask, which isHeld reads. The bits are 1 up, 2 down, 4 left, 8 right, 16
 * fire, 32 to 256 game keys A to D, and 512 and 1024 the left and right soft keys.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {
    protected int heldMask;
    protected int pressedMask;
    protected int lastMask;
    protected int currentMask;
    protected boolean anyKey;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    public boolean softLeft;
    public boolean softRight;

    public KeyState() {
        this.reset();
    }

    /**
     * Reset key states.
     */
    public final void reset() {
        lastMask = 0;
        up = false;
        left = false;
        down = false;
        right = false;
        heldMask = 0;
        pressedMask = 0;
        // Every mask is cleared, so a key that is still down counts as up until its next press
        // event.
        currentMask = 0;
        anyKey = false;
        fire = false;
        softLeft = false;
        softRight = false;
    }

    /**
     * Fold in a key-down event.  left/right soft keys use J2ME negative
     * key codes (-6 and -7), so they are handled before getGameAction().
     */
    public final synchronized void onKeyPressed(Canvas canvas, int keyCode) {
        if (keyCode == -6) {
            heldMask |= 512;
        } else if (keyCode == -7) {
            heldMask |= 1024;
        } else {
            switch(canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                heldMask |= 1;
                break;
            case Canvas.LEFT:
                heldMask |= 4;
                break;
            case Canvas.RIGHT:
                heldMask |= 8;
                break;
            case Canvas.DOWN:
                heldMask |= 2;
                break;
            case Canvas.FIRE:
                heldMask |= 16;
                break;
            case Canvas.GAME_A:
                heldMask |= 32;
                break;
            case Canvas.GAME_B:
                heldMask |= 64;
                break;
            case Canvas.GAME_C:
                heldMask |= 128;
                break;
            case Canvas.GAME_D:
                heldMask |= 256;
            }
        }

        // pressedMask keeps its bits until the next poll, so a press and release between two polls
        // is still seen. For example, fire pressed and then released gives fire false after poll,
        // but isHeld(4) true.
        pressedMask |= heldMask;
    }

    /**
     * Fold in a key-up event.
     */
    public final synchronized void onKeyReleased(Canvas canvas, int keyCode) {
        if (keyCode == -6) {
            // -513 has every bit set except 512, so only this key's bit is cleared. A release
            // leaves pressedMask alone.
            heldMask &= -513;
        } else if (keyCode == -7) {
            heldMask &= -1025;
        } else {
            switch(canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                heldMask &= -2;
                break;
            case Canvas.LEFT:
                heldMask &= -5;
                break;
            case Canvas.RIGHT:
                heldMask &= -9;
                break;
            case Canvas.DOWN:
                heldMask &= -3;
                break;
            case Canvas.FIRE:
                heldMask &= -17;
                break;
            case Canvas.GAME_A:
                heldMask &= -33;
                break;
            case Canvas.GAME_B:
                heldMask &= -65;
                break;
            case Canvas.GAME_C:
                heldMask &= -129;
                break;
            case Canvas.GAME_D:
                heldMask &= -257;
            }
        }
    }

    /**
     * Game keys A to D get no boolean and are visible only through isHeld. The return value says
     * whether any key is down right now.
     */
    public synchronized boolean poll() {
        currentMask = heldMask;
        up = (currentMask & 1) != 0;
        down = (currentMask & 2) != 0;
        right = (currentMask & 8) != 0;
        left = (currentMask & 4) != 0;
        fire = (currentMask & 16) != 0;
        softLeft = (currentMask & 512) != 0;
        softRight = (currentMask & 1024) != 0;
        anyKey = currentMask != 0;
        lastMask = pressedMask;
        pressedMask = 0;
        return anyKey;
    }

    /**
     * Key n tests bit 1 shifted left by n in lastMask, for n from 0 to 10; other values give
     * false. It reports keys that were down at any press event between the last two polls, not
     * keys that are down now.
     */
    public final boolean isHeld(int key) {
        switch(key) {
        case 0:
            return (lastMask & 1) != 0;
        case 1:
            return (lastMask & 2) != 0;
        case 2:
            return (lastMask & 4) != 0;
        case 3:
            return (lastMask & 8) != 0;
        case 4:
            return (lastMask & 16) != 0;
        case 5:
            return (lastMask & 32) != 0;
        case 6:
            return (lastMask & 64) != 0;
        case 7:
            return (lastMask & 128) != 0;
        case 8:
            return (lastMask & 256) != 0;
        case 9:
            return (lastMask & 512) != 0;
        case 10:
            return (lastMask & 1024) != 0;
        default:
            return false;
        }
    }

    public final boolean isDownOrRight() {
        return down || right;
    }

    public final boolean isUpOrLeft() {
        return up || left;
    }
}
