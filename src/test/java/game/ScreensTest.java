package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screen stack, its windows and text fields as the input handler drives them: a press and a
 * release at a point of the 800x480 screen, and typed keys.
 */
public class ScreensTest {

    private static final GameInputHandler input = new GameInputHandler();

    @BeforeClass
    public static void setUp() throws Exception {
        Headless.server();
    }

    /** A tap at (x, y) after a frame's update, as the window's pointer gives it. */
    private static void tap(int x, int y) {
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
            tap(Game.getInstance().width - 5, Game.getInstance().height - 5);
            assertSame(login, login.topScreen);
        });
    }

    /** Escape in the world opens its menu; its second button goes back to the character list, the third, confirmed, to login. */
    @Test
    public void theWorldsMenu() throws Exception {
        Headless.enterWorld("menu");
        GameWorld world = GameWorld.getInstance();
        Headless.onAppThread(() -> input.keyPressed(Input.Keys.ESCAPE));
        assertTrue(world.topScreen instanceof MainMenu2);
        Headless.onAppThread(() -> input.keyPressed(Input.Keys.ESCAPE));
        assertEquals("once", 2, world.screenStack.size());
        Headless.onAppThread(() -> world.topScreen.onAction(new Event2(101, 0, 0, 0, 0, null, world.topScreen), 0, 0));
        Headless.await("the character list", () -> Game.getInstance().screenManager instanceof SaveSlotScreen);
        Headless.enterWorld("menu2");
        Headless.onAppThread(() -> {
            input.keyPressed(Input.Keys.ESCAPE);
            world.topScreen.onAction(new Event2(102, 0, 0, 0, 0, null, world.topScreen), 0, 0);
            for (Object c : world.topScreen.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == 2003) {
                    tap(((Button2) c).getX() + 5, ((Button2) c).getY() + 5);
                }
            }
        });
        Headless.await("back at login", () -> Game.getInstance().screenManager == Profile2.current());
    }
}
