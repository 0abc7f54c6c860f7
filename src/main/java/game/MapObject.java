/*
 * Reads one placed map object from a packet, in the order id, position, frame.
 */
package game;

/**
 * An object the player has placed on a map, as the full player record lists them: what it is,
 * where it stands and its animation frame. It has the wire form of the objects of a level.
 */
public final class MapObject extends Label {

    public short id;
    public byte frame;

    /** Reads short id, short x, short y, byte frame. */
    public void read(Packet packet) {
        id = packet.readShort();
        // Java evaluates the arguments left to right, so the first short read is x and the second
        // is y.
        setPosition(packet.readShort(), packet.readShort());
        frame = packet.readByte();
    }
}
