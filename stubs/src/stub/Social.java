/*
 * Stand-in for the game server (see StandInServer): friends, party, enemies and mail.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class Social implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
