import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ─────────────────────────────────────────────────────────────────────
//  MIDlet entry point.
//
//  Responsibilities:
//    • Instantiate the GameScreen canvas on first launch.
//    • Delegate startApp() to showNotify() on later calls (resume).
//    • Delegate pauseApp() to hideNotify().
//    • Delegate destroyApp() to exit(3).
// ─────────────────────────────────────────────────────────────────────

public class SholayMIDlet extends MIDlet {

    private BaseCanvas gameScreen;   // Single canvas for the entire game lifetime

    /**
     * Called both on initial launch and after resuming from a paused state.
     * On first call: creates GameScreen and sets it as the active display.
     * On subsequent calls: delegates to showNotify() to resume.
     */
    public void startApp() {
        // gameScreen is null only on the first call, because startApp also runs on every resume;
        // creating the canvas once keeps game state across pauses.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
            // Only the first launch sets the display; on resume the same canvas stays current and
            // is just notified.
            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            // Resuming from pause
            gameScreen.showNotify();
        }
    }

    /**
     * Called when the device requests the MIDlet to shut down.
     * Delegates to exit(3) on the canvas.
     */
    public void destroyApp(boolean unconditional) {
        // The argument 3 goes to the canvas's exit as given.
        gameScreen.exit(3);
    }

    /**
     * Called when the MIDlet is paused. Delegates to the canvas's hideNotify().
     */
    public void pauseApp() {
        gameScreen.hideNotify();
    }
}
