/*
 * A small chat-entry window with one input field and an OK button. It is clamped to the screen
 * near the point it was opened at. On OK it closes and passes the typed text, along with its id,
 * to the owner's handleCommand.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * A small window for typing one line of chat, opened beside the HUD button that asks for it. OK
 * closes it and reports the text to its owner under the id it was given (the world sends it as a
 * chat message).
 */
public final class TextDialog extends BaseScreen {

    private static final int OK = 1;
    private final int id;
    private final Banner2 field;

    public TextDialog(int x, int y, int id, Base owner) {
        this.game = owner;
        this.id = id;
        this.closing = true;
        setSize(200, 84);
        // Each coordinate is clamped so the 200x84 box stays on screen. For example x 300 on a
        // screen 320 wide becomes min(300, 120) = 120.
        setPosition(Math.max(0, Math.min(x, Game.getInstance().screenWidth - width)), Math.max(0, Math.min(y, Game.getInstance().screenHeight - height)));
        createCloseButton();
        field = newInput(8, 30, width - 16, "", this, 0);
        // The field gets focus from the start, so typing goes straight into it.
        focus = field;
        newButton(width / 2 - 32, height - 28, Strings.okLabel, this, OK, 7);
    }

    @Override
    public void paint(Graphics g) {
        drawWindow(g, x, y, width, height, Strings.chatPrompt, (byte) 2, false);
    }

    @Override
    public Vector getEvents() {
        return new Vector();
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        if (event.id == OK) {
            // The text is read before close, and the owner is called only afterwards, so any
            // handling it does takes place once this window has closed.
            String text = field.getText();
            close();
            game.handleCommand(id, text, this);
        }
    }
}
