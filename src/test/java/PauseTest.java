/*
 * Plays on the game's own loop in devMode, where play (state 18) begins with a message. It checks
 * both ways into pause (state 13): the back key and pauseApp. OK resumes from either, startApp
 * keeps the same canvas on the display, and back on the pause screen leaves to the menu.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertSame;

/** Pausing play by the back key and by the MIDlet being paused, on the game's own loop. */
public class PauseTest {

    @Test
    public void backOrPauseAppPausesAndOkResumes() throws Exception {
        GameScreen.devMode = true;
        Phone.start("memory");
        Phone.waitFor("play", () -> Phone.state() == 18);
        // -7 is the back key and -6 is OK, the codes that Phone.back and Phone.ok send; this first
        // back only closes the opening message.
        Phone.screen.keyPressed(-7);
        Phone.waitFor("back closes the message", () -> !Phone.screen.messageShowing);
        Phone.screen.keyPressed(-7);
        Phone.waitFor("back pauses", () -> Phone.state() == 13);
        Phone.screen.keyPressed(-6);
        Phone.waitFor("OK resumes", () -> Phone.state() == 18);

        Phone.midlet.pauseApp();
        Phone.waitFor("the paused MIDlet pauses play", () -> Phone.state() == 13);
        Phone.midlet.startApp();
        assertSame("on the same canvas", Phone.screen, Display.getDisplay(Phone.midlet).getCurrent());
        Phone.screen.keyPressed(-6);
        Phone.waitFor("OK resumes after startApp", () -> Phone.state() == 18);
        Phone.screen.keyPressed(-7);
        Phone.waitFor("back pauses", () -> Phone.state() == 13);
        Phone.screen.keyPressed(-7);
        Phone.waitFor("back leaves to the menu", () -> Phone.state() == 4);
    }
}
