/*
 * Opens a rows screen under the help title and fills it with the help text, wrapped to the list's
 * width.
 */
package game;

import com.game.text.Strings;

/**
 * The help window (UI 84, and the help entry of the main menu): the help text, wrapped.
 */
public final class HelpScreen extends RowsScreen {

    public HelpScreen(Base game) {
        super(game, Strings.helpTitle, 260, 200);
        setRows(TextRenderer.wrapLines(TextRenderer.font, Strings.helpText, list.width));
    }
}
