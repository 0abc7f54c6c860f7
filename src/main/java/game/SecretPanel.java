/*
 * Builds the secret window from HostPanel, giving only its title and fixed layout numbers.
 */
package game;

import com.game.text.Strings;

/**
 * The secret window: a list of gems (stage 1), at most one of each type (the item menu swaps a
 * gem of the same type).
 */
public final class SecretPanel extends HostPanel {

    public SecretPanel(Base game) {
        super(game, Strings.secretTitle, 0, 8, 0, 1);
    }
}
