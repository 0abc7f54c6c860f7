/*
 * A message dialog for an ended session: any action on it closes the dialog and sends the client
 * back to the login menu. The two constructors differ only in mode, which is -1 when none is
 * given.
 */
package game;

import com.game.text.Strings;

/**
 * The server's word that the session has ended (UI 100, 103, 104; the last two give a mode of
 * 0): a message whose OK leaves the world for the login menu.
 */
public final class LoginScreen extends Dialog {

    public final int mode;

    public LoginScreen(Base game) {
        this(game, -1);
    }

    public LoginScreen(Base game, int mode) {
        super(Strings.reloginText, game, 0);
        this.mode = mode;
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        // The event and the tapped point are not looked at. Closing comes first so the dialog is
        // gone before the game switches to the menu.
        close();
        Game.getInstance().returnToMenu();
    }
}
