import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real Casino MIDlet the way MicroEmulator does, without a window, and drives it with
 * key codes. The MIDlet's classes are the test's own (system class loader), so tests read the
 * game's state directly. One MIDlet a JVM: surefire forks a new JVM for each test class.
 */
final class GameDriver {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "Casino", "--propertiesjad", "target/casino.jad"});
        waitFor("the MIDlet to start", new Condition() {
            public boolean holds() {
                return Casino.instance != null && canvas() != null;
            }
        });
    }

    /** Starts with sound off, skips the intro pan and leaves the dealer's pages: the main menu. */
    static void toMainMenu() {
        start();
        press(SOFT_RIGHT);
        waitFor("the lobby attract pan", new Condition() {
            public boolean holds() {
                return MainScreen.state == 0;
            }
        });
        press(SOFT_LEFT);
        long end = System.currentTimeMillis() + 60000;
        while (!(MainScreen.state == 1 && page() == 0)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main menu did not open");
            }
            press(SOFT_LEFT);
        }
    }

    /** From the main menu into a table (0 slots, 1 blackjack, 2 poker, 3 roulette) and its state. */
    static void toTable(int downs, final int state) {
        openMenuItem(downs);
        waitFor("table " + state, new Condition() {
            public boolean holds() {
                return MainScreen.state == state;
            }
        });
        pause(500);
    }

    /** The page that the lobby's interface screen shows (screen 0). */
    static int page() {
        GamePhase screen = Casino.instance.pageScreen;
        return screen == null ? -1 : screen.currentPageId;
    }

    /** Moves the main menu's focus down from its first item and selects: 4 stats, 5 settings. */
    static void openMenuItem(int downs) {
        for (int i = 0; i < downs; i++) {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    static Canvas canvas() {
        return (Canvas) Display.getDisplay(Casino.instance).getCurrent();
    }

    /** Presses and releases a key code, with game frames in between. */
    static void press(int keyCode) {
        GameCanvas canvas = (GameCanvas) canvas();
        canvas.keyPressed(keyCode);
        pause(150);
        canvas.keyReleased(keyCode);
        pause(150);
    }

    static void action(int gameAction) {
        press(canvas().getKeyCode(gameAction));
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
