/*
 * A mutable holder of one named switch, with a name, a kind byte and an on flag, all set directly
 * by its reader.
 */
package game;

/**
 * A named switch of the player's character sent with its sheet (Unit.readFull): its name, kind and
 * whether it is on. GameWorld keeps them in records.
 */
public final class Record {

    public String name;
    public byte type;
    public boolean active;
}
