/*
 * Stand-in for the game server (see StandInServer): NPC option menus and the server's dialogs.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class Menus implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
