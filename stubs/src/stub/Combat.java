/*
 * Stand-in for the game server (see StandInServer): fighting: skills, targets, damage and buffs.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class Combat implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
