package game;

import com.game.text.Strings;

/**
 * The battle window the server opens (UI 90). The message carries nothing, and nothing else in the client fills it, so it is a window with its title that closes.
 */
public final class BattleScreen extends RowsScreen {

    public BattleScreen(Base game) {
        super(game, Strings.battleTitle, 220, 120);
    }
}
