/*
 * Tests the screen stack on the login screen, the character list and the world. Each tap is built
 * from updateGame, drag, press and release sent through one shared GameInputHandler. The work runs
 * on the app thread through Headless.onAppThread, and most asserts run inside that task. Results
 * that must outlive a lambda are passed out through one-element arrays. setUp only starts the
 * server; tests that need the world enter it themselves, and any stored setting they change is put
 * back in a finally block.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screen stack, its windows and text fields as the input handler drives them: a press and a
 * release at a point of the 800x480 screen, and typed keys.
 */
public class ScreensTest {

    /**
     * Shared by every test; the helpers and the key tests all send their events through it.
     */
    private static final GameInputHandler input = new GameInputHandler();

    @BeforeClass
    public static void setUp() throws Exception {
        // Called only for its effect of starting the server; its result is not used.
        Headless.server();
    }

    /** A tap at (x, y) after a frame's update, as the window's pointer gives it. */
    private static void tap(int x, int y) {
        // Only the input's updateGame runs before the tap, with no game frame, so the regions
        // reflect the screens as they stand.
        input.updateGame();
        input.dragAt(x, y);
        input.pressAt(x, y);
        input.releaseAt(x, y);
    }

    /** The login name field: a tap gives it the keys; typing stops at its maximum, Backspace deletes. */
    @Test
    public void typingIntoAField() throws Exception {
        Headless.onAppThread(() -> {
            Profile2 login = Profile2.current();
            Game.getInstance().setScreen(login);
            login.nameField.setText("");
            // With maxLength 5, typing "abcdefg" keeps "abcde" and one Backspace leaves "abcd";
            // the limit and the text are then put back for later tests on the same login.
            login.nameField.maxLength = 5;
            tap(login.nameField.getX() + 5, login.nameField.getY() + 5);
            for (char c : "abcdefg".toCharArray()) {
                input.keyTyped(c);
            }
            assertEquals("abcde", login.nameField.getText());
            input.keyPressed(Input.Keys.BACKSPACE);
            assertEquals("abcd", login.nameField.getText());
            login.nameField.maxLength = 30;
            login.nameField.setText("");
        });
    }

    /** A number field takes digits only. */
    @Test
    public void aNumberFieldTakesDigitsOnly() {
        // With the last argument 1 the field takes digits only: "1a2-3" keeps "123", dropping the
        // letter and the minus sign.
        Banner2 field = new Banner2(0, 0, 60, "", null, 1);
        for (char c : "1a2-3".toCharArray()) {
            field.typeKey(c);
        }
        assertEquals("123", field.getText());
    }

    /** A notice over the login closes by its button, and a tap inside a window leaves it open. */
    @Test
    public void aNoticeClosesByItsButton() throws Exception {
        Headless.onAppThread(() -> {
            Profile2 login = Profile2.current();
            Game.getInstance().setScreen(login);
            login.showNotice("notice", 0);
            Screen notice = login.topScreen;
            assertTrue(notice instanceof Dialog);
            // 40 px below the notice's top is inside it but off its button, so the notice stays;
            // the next tap, 20 px above its bottom at the centre, is on the button.
            tap(notice.getX() + 5, notice.getY() + 40);
            assertSame(notice, login.topScreen);
            tap(notice.getX() + notice.width / 2, notice.getY() + notice.height - 20);
            assertNotSame(notice, login.topScreen);
        });
    }

    /** A window without a close button (the display settings at the start) closes on a tap outside it. */
    @Test
    public void aTapOutsideClosesAWindow() throws Exception {
        Headless.onAppThread(() -> {
            Profile2 login = Profile2.current();
            Game.getInstance().setScreen(login);
            SettingsScreen settings = new SettingsScreen(login);
            login.pushScreen(settings);
            assertSame(settings, login.topScreen);
            // The bottom-right corner lies outside the settings window, so the tap closes it.
            tap(Game.getInstance().width - 5, Game.getInstance().height - 5);
            assertSame(login, login.topScreen);
        });
    }

    /** The display-scale window: the row tapped and confirmed with Yes is the one ticked. */
    @Test
    public void theConfirmedScaleIsTicked() throws Exception {
        int stored = Features.getInstance().getInt(2);
        Button[] row = {null};
        try {
            Headless.onAppThread(() -> {
                Profile2 login = Profile2.current();
                Game.getInstance().setScreen(login);
                SettingsScreen settings = new SettingsScreen(login);
                login.pushScreen(settings);
                for (Object c : settings.children) {
                    // Keeps the last grouped button in child order that is not checked, so the
                    // choice differs from the current scale.
                    if (c instanceof Button && ((Button) c).group != null && !((Button) c).checked) {
                        row[0] = (Button) c;
                    }
                }
                tap(row[0].getX() + 5, row[0].getY() + 5);
                for (Object c : login.topScreen.children) {
                    // 2002 is the confirming button of the dialog the row tap opened.
                    if (c instanceof Button2 && ((Button2) c).actionId == 2002) {
                        tap(((Button2) c).getX() + 5, ((Button2) c).getY() + 5);
                    }
                }
                // A tap outside closes the settings window before the check.
                tap(Game.getInstance().width - 5, Game.getInstance().height - 5);
            });
        } finally {
            // The stored scale is put back even if the taps fail.
            Features.getInstance().setInt(2, stored);
        }
        // The ticked row is the one whose index equals its group's selected value.
        assertEquals("the radio draws the group's choice", row[0].index, row[0].group.selected);
    }

    /** Escape in the world opens its menu; its second button goes back to the character list, the third, confirmed, to login. */
    @Test
    public void theWorldsMenu() throws Exception {
        Headless.enterWorld("menu");
        GameWorld world = GameWorld.getInstance();
        Headless.onAppThread(() -> input.keyPressed(Input.Keys.ESCAPE));
        assertTrue(world.topScreen instanceof MainMenu2);
        // A second Escape leaves two screens on the stack, so the menu is not pushed a second
        // time.
        Headless.onAppThread(() -> input.keyPressed(Input.Keys.ESCAPE));
        assertEquals("once", 2, world.screenStack.size());
        // Action 101 sent straight to the menu is its second button, back to the character list.
        Headless.onAppThread(() -> world.topScreen.onAction(new Event2(101, 0, 0, 0, 0, null, world.topScreen), 0, 0));
        Headless.await("the character list", () -> Game.getInstance().screenManager instanceof SaveSlotScreen);
        Headless.enterWorld("menu2");
        Headless.onAppThread(() -> {
            input.keyPressed(Input.Keys.ESCAPE);
            // Action 102 asks to quit to login, and the 2003 button of the dialog it opens
            // confirms it.
            world.topScreen.onAction(new Event2(102, 0, 0, 0, 0, null, world.topScreen), 0, 0);
            for (Object c : world.topScreen.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == 2003) {
                    tap(((Button2) c).getX() + 5, ((Button2) c).getY() + 5);
                }
            }
        });
        Headless.await("back at login", () -> Game.getInstance().screenManager == Profile2.current());
        // After the quit's connection closes, the login must have no Dialog on top, which shows no
        // lost-connection notice followed.
        Headless.await("the quit's connection closed", () -> LoadTask.current == null);
        boolean[] notice = {true};
        Headless.onAppThread(() -> notice[0] = Profile2.current().topScreen instanceof Dialog);
        assertFalse("no lost-connection notice", notice[0]);
    }

    /** The back key on the character list goes back to login; on the login screen it ends the program. */
    @Test
    public void theBackKeyOnTheFirstScreens() throws Exception {
        Headless.onAppThread(() -> {
            Profile2 login = Profile2.current();
            Game.getInstance().setScreen(login);
            // Giving a name and sending message 1 to the login brings the character list.
            login.nameField.setText("backer");
            login.handleMessage(1, null, login);
        });
        Headless.await("the character list", () -> Game.getInstance().screenManager instanceof SaveSlotScreen);
        int[] countdown = {0};
        boolean[] ended = {false};
        boolean[] exited = {false};
        Headless.onAppThread(() -> {
            input.keyPressed(Input.Keys.ESCAPE);
            // The timer is read right after Escape; 50 is the countdown back to login.
            countdown[0] = Game.getInstance().getState().timer;
            // The program's end (Gdx.app.exit) is seen through a stand-in of the application.
            Application app = Gdx.app;
            // exit is caught and only sets the flag, so the JVM keeps running; every other method
            // is forwarded to the real application.
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class},
                    (proxy, method, args) -> method.getName().equals("exit") ? exited[0] = true : method.invoke(app, args));
            try {
                // returnToMenu must leave no current LoadTask, and Escape on login then calls
                // exit.
                Game.getInstance().returnToMenu();
                ended[0] = LoadTask.current == null;
                input.keyPressed(Input.Keys.ESCAPE);
            } finally {
                // The real application is put back even if a step above throws.
                Gdx.app = app;
            }
        });
        assertEquals("the list counts down to login", 50, countdown[0]);
        assertTrue("back at login, the connection ends", ended[0]);
        assertTrue("the program ends", exited[0]);
    }

    /** The spinner 10 s without an answer (SplashScreen.update calls its host's handleTimeout): it goes. */
    @Test
    public void theSpinnerGoesWithoutAnAnswer() throws Exception {
        Screen[] top = {null};
        Headless.onAppThread(() -> {
            Profile2 login = Profile2.current();
            // pushMenu puts up the spinner and handleTimeout acts as if no answer came; the login
            // itself must be on top again.
            login.pushMenu();
            login.handleTimeout();
            top[0] = login.topScreen;
        });
        assertSame(Profile2.current(), top[0]);
    }
}
