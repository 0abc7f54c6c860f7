/*
 * Stand-in for the game server (see StandInServer): moving on the map, chat, other players and the heartbeat.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class WorldArea implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
