/*
 * Starts the app under Robolectric with the OpenGL ES 2.0 and XML shadows, waits for the welcome
 * scene and checks that the splash came before it, then taps into single play. Host keeps the
 * order of the scenes shown, lists the button images on screen, and turns taps in the 960x640
 * design space into touches.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.SinglePlayScene;
import app.lobby.SplashScene;
import app.lobby.WelcomeScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class StartTest {
    @Test
    public void startShowsSplashThenWelcomeAndSinglePlay() {
        Host host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        // host.scenes records scenes in the order they appeared, so index 0 being SplashScene
        // shows that the splash came first.
        assertEquals(SplashScene.class, host.scenes.get(0));
        // wall.pkg and cards.pkg hold the 305 images the splash screen counts.
        assertEquals(305, (int) new SplashScene.ResourceCountTask(null).doInBackground());
        assertTrue(host.buttons().containsAll(java.util.List.of("welcome_loginbtn.png", "welcome_singlebtn.png")));
        // (716, 260) is where the single-play button sits; the wait below fails if the tap misses
        // it.
        host.tap(716, 260);
        assertTrue(host.waitFor(SinglePlayScene.class, 5000));
    }
}
