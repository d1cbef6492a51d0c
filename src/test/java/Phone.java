import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Test helper: runs the MIDlet in MicroEmulator with no display, as its start command does, and
 *  presses keys and the pointer on its canvas. After stopLoop() the test drives the frames itself,
 *  each one what the loop does in 80 ms. */
final class Phone {

    /** Everything the program printed. */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static SholayMIDlet midlet;
    static GameScreen screen;

    static void start(String rms) throws Exception {
        System.setOut(new PrintStream(log, true));
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320",
                "SholayMIDlet"});
        midlet = (SholayMIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 400 && (screen == null || screen.tickTime == 0); i++) {
            Thread.sleep(50);
            screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        }
        assertTrue("the game loop runs", screen != null && screen.tickTime != 0);
    }

    /** Starts the MIDlet and takes over its frames. */
    static void startStepped() throws Exception {
        start("memory");
        stopLoop();
    }

    static void stopLoop() throws InterruptedException {
        screen.exit(1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement call : thread.getStackTrace()) {
                if (call.getClassName().equals("BaseCanvas") && call.getMethodName().equals("run")) {
                    thread.join(5000);
                }
            }
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.tickTime = 80;
            screen.step();
        }
    }

    /** Steps until the condition holds, at most max frames. */
    static void until(String what, int max, Condition condition) {
        for (int i = 0; i < max && !condition.holds(); i++) {
            frames(1);
        }
        assertTrue(what, condition.holds());
    }

    /** Steps like until, closing with OK any message that stops play on the way. */
    static void playUntil(String what, int max, Condition condition) {
        for (int i = 0; i < max && !condition.holds(); i++) {
            if (Phone.screen.messageShowing) {
                ok();
            } else {
                frames(1);
            }
        }
        assertTrue(what, condition.holds());
    }

    /** Waits, with the game on its own loop, until the condition holds. */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    static void key(int keyCode) {
        screen.keyPressed(keyCode);
        frames(1);
    }

    static void action(int gameAction) {
        key(screen.getKeyCode(gameAction));
    }

    static void ok() {
        key(-6);
    }

    static void back() {
        key(-7);
    }

    static void up() {
        action(Canvas.UP);
    }

    static void down() {
        action(Canvas.DOWN);
    }

    /** A tap on the areas of the screen shown: one frame builds them, the press is seen in the
     *  next frame, the release in the one after. */
    static void tap(int x, int y) {
        frames(1);
        screen.pointerPressed(x, y);
        frames(1);
        screen.pointerReleased(x, y);
        frames(1);
    }

    static int state() {
        return GameScreen.gameState;
    }

    /** From the start to the main menu: the splash runs by itself, then OK on the banner. */
    static void toMenu() {
        until("the banner shows", 100, () -> state() == 3);
        ok();
        until("the main menu opens", 5, () -> state() == 4);
    }

    /** From the main menu along the story path into play on the final level. */
    static void toFinalLevel() {
        ok();
        until("profile", 10, () -> state() == 6);
        ok();
        ok();
        ok();
        until("play", 45, () -> state() == 18);
    }
}
