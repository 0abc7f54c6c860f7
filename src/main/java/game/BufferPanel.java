/*
 * Builds a host panel titled for the buffer, with one special slot and no list.
 */
package game;

import com.game.text.Strings;

/**
 * The buffer window: one scroll in its special slot.
 */
public final class BufferPanel extends HostPanel {

    public BufferPanel(Base game) {
        super(game, Strings.bufferTitle, 1, 0, 1, 0);
    }
}
