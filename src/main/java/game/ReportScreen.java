package game;

import com.game.text.Strings;

/**
 * The report window the server opens (UI 79). The message carries nothing, and nothing else in the client fills it, so it is a window with its title that closes.
 */
public final class ReportScreen extends RowsScreen {

    public ReportScreen(Base game) {
        super(game, Strings.reportTitle, 220, 120);
    }
}
