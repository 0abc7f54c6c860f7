/*
 * Stand-in for the game server (see StandInServer): the market, shops, auctions and rankings.
 */
package stub;

import game.Packet;
import java.io.IOException;

final class Market implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        return false;
    }
}
