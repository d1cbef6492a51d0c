import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Scores, star ranks, coins and progress survive a restart of the MIDlet, through the
 *  emulator's file record store in a home of the test's own. */
public class SaveRestoreTest {

    @Test
    public void destroyAppSavesAndARestartReads() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("file");
        Phone.stopLoop();
        Phone.toMenu();
        GameScreen.highScores = new int[] {10, 20, 30, 40};
        GameScreen.rankings = new int[] {1, 2, 3};
        GameScreen.coins = 7;
        Phone.screen.progress = 2;
        Phone.midlet.destroyApp(true);

        Process restart = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getPath(),
                "-Djava.awt.headless=true", "SaveRestoreTest").redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(restart.getInputStream()));
        String restored = null;
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            if (line.startsWith("restored")) {
                restored = line;
            }
        }
        restart.waitFor();
        assertEquals("restored 10 20 30 40 1 2 3 7 2", restored);
    }

    /** The restarted MIDlet, in a JVM of its own: prints what it read at its start. */
    public static void main(String[] args) throws Exception {
        java.io.PrintStream out = System.out;
        Phone.start("file");
        int[] s = GameScreen.highScores;
        int[] r = GameScreen.rankings;
        out.println("restored " + s[0] + " " + s[1] + " " + s[2] + " " + s[3] + " " + r[0] + " " + r[1] + " " + r[2]
                + " " + GameScreen.coins + " " + Phone.screen.progress);
        System.exit(0);
    }
}
