/*
 * Stand-in for the game server (see StandInServer): one part of its answers.
 */
package stub;

import game.Packet;
import java.io.IOException;

/** Answers the client's requests of one kind; false for a packet it does not take. */
interface Area {
    boolean handle(Session session, Packet p) throws IOException;
}
