// The program's start on this machine: launches Mj16App under Robolectric (the phone here) and
// plays the script named by -Dscript, printing what the screen shows after each step. Script lines:
//   tap X Y       a tap at X, Y of the 960x640 design space (origin at the bottom left)
//   type TEXT     types TEXT into the open dialog's field
//   press NAME    presses the open dialog's button (positive, negative, neutral, or its text)
//   choose ITEM   picks ITEM in the open dialog's drop-down list, or moves its slider to ITEM
//   link URL      follows a link of the shown web page (as a tap on it)
//   back          the back key
//   wait MS       lets the program run MS milliseconds
// The first step waits for the first scene after the splash; the app's System.exit ends the run
// with "== exit STATUS".
// Run: see README ("Start the program").
package host;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class Start {
    static Integer exitStatus;

    @Test
    public void run() throws Exception {
        System.setSecurityManager(new SecurityManager() { // the app's System.exit ends the script, not the JVM
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            play();
        } catch (Exception e) {
            if (exitStatus == null) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        if (exitStatus != null) System.out.println("== exit " + exitStatus);
    }

    void play() throws Exception {
        Host host = new Host().start();
        host.frames(1000);
        long end = System.currentTimeMillis() + 30000; // a busy machine: wait for the first scene after the splash
        while ((host.scene() == null || host.scene() instanceof app.lobby.SplashScene) && System.currentTimeMillis() < end) host.frames(50);
        System.out.println("== start\n" + host.screen());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            switch (w[0]) {
                case "tap" -> {
                    String[] xy = w[1].split("\\s+");
                    host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
                case "type" -> host.type(w.length > 1 ? w[1] : "");
                case "press" -> host.press(w[1]);
                case "back" -> host.back();
                case "link" -> host.link(w[1]);
                case "choose" -> host.choose(w[1]);
                case "wait" -> host.frames(Long.parseLong(w[1]));
                default -> throw new IllegalArgumentException("unknown step: " + line);
            }
            host.frames(300);
            System.out.println("== " + line.trim() + "\n" + host.screen());
        }
    }
}
