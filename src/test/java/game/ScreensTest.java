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
}
