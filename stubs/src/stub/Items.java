/*
 * Stand-in for the game server (see StandInServer): the bag, equipment and the crafting panels.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class Items implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
