package game;

import com.game.text.Strings;

/**
 * A text the server sends to be read (UI 59), wrapped to the window.
 */
public final class TextScreen extends RowsScreen {

    public TextScreen(Base game, String text) {
        super(game, Strings.messageTitle, 260, 180);
        setRows(TextRenderer.wrapLines(TextRenderer.font, text, list.width));
    }
}
