package game;

import com.game.text.Strings;

/**
 * The embellish window: one piece of equipment in its special slot (stage 1).
 */
public final class EmbellishPanel extends HostPanel {

    public EmbellishPanel(Base game) {
        super(game, Strings.embellishTitle, 1, 0, 1, 0);
    }
}
