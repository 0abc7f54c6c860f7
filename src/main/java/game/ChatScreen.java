/*
 * Builds a rows screen titled for a chat, 280 by 200, and fills it at construction from the
 * packet's rows.
 */
package game;

import com.game.text.Strings;

/**
 * A chat conversation the server opens (UI 72): the lines it sends. The packet holds a short count and that many strings.
 */
public final class ChatScreen extends RowsScreen {

    public ChatScreen(Base game, Packet packet) {
        super(game, Strings.chatTitle, 280, 200);
        setRows(readRows(packet));
    }
}
