/*
 * Builds a rows screen titled for the chat log, 280 by 200, and fills it at construction from the
 * packet's rows.
 */
package game;

import com.game.text.Strings;

/**
 * The chat log the server sends (UI 98), one line per message. The packet holds a short count and that many strings.
 */
public final class ChatLogScreen extends RowsScreen {

    public ChatLogScreen(Base game, Packet packet) {
        super(game, Strings.chatLogTitle, 280, 200);
        setRows(readRows(packet));
    }
}
