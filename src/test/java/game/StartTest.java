/*
 * Checks the boot flow and the input path, with no Peer involved: App.boot until the login screen,
 * LoadingBar's rule of holding at half way until the loader is done, and GameInputHandler turning
 * a press and a release into a click. Headless.start runs once before every test; frames are
 * advanced by hand because nothing else runs the loop.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.app.App;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void setUp() {
        Headless.start();
    }

    /** The start: the loading bar fills once the loader is done and the login screen follows. */
    @Test
    public void loadingEndsOnTheLoginScreen() throws Exception {
        // Boots with an 800x480 screen and gets the LoadingScreen whose bar is checked after.
        LoadingScreen loading = App.boot(800, 480);
        GameInputHandler frames = new GameInputHandler();
        // At most 600 frames about 5 ms apart, stopping early once the screen manager is a
        // Profile2; if time runs out, the asserts below show which step did not finish.
        for (int i = 0; i < 600 && !(Game.getInstance().screenManager instanceof Profile2); ++i) {
            Game.getInstance().advanceFrame();
            frames.updateGame();
            Thread.sleep(5);
        }
        assertTrue(Assets.loaded);
        assertEquals(100, loading.bar.getPercent());
        assertSame(Profile2.current(), Game.getInstance().screenManager);
        assertTrue("the data tables are loaded", Game.getInstance().classes.length > 1);
    }

    /** Until the loader is done the bar stops at half way. */
    @Test
    public void barWaitsForTheLoader() {
        // A bar built by itself, with no boot, so only its own update rule is exercised.
        LoadingBar bar = new LoadingBar(Profile2.current());
        // 500 updates without fast still leave the bar at 50.
        for (int i = 0; i < 500; ++i) {
            bar.update();
        }
        assertEquals(50, bar.getPercent());
        // With fast set, 20 more updates are enough to reach 100.
        bar.fast = true;
        for (int i = 0; i < 20; ++i) {
            bar.update();
        }
        assertEquals(100, bar.getPercent());
    }

    /** A press on a button and its release deliver its id to the screen that holds it. */
    @Test
    public void aClickReachesTheScreen() {
        final int[] got = {0};
        // An anonymous MenuScreen that records the last id it was handed.
        Base root = new MenuScreen() {
            @Override
            public void handleMessage(int id, Object data, Listener source) {
                got[0] = id;
            }
        };
        Game.getInstance().setScreen(root);
        // The button at (100, 100) sends 77 to root, so the press at (105, 105) falls inside it.
        Button2 b = root.newButton(100, 100, "x", root, 77, 7);
        root.postUpdate();
        GameInputHandler input = new GameInputHandler();
        input.pressAt(105, 105);
        input.releaseAt(105, 105);
        assertEquals(77, got[0]);
        got[0] = 0;
        input.pressAt(105, 105);
        // Press on the button, release at (300, 300), outside it: no id is delivered.
        input.releaseAt(300, 300);
        assertEquals("a release off the button is no click", 0, got[0]);
        assertFalse(b.disabled);
    }
}
