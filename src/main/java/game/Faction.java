/*
 * A plain holder of a guild name and a character's rank; the name starts as an empty string.
 */
package game;

/**
 * The guild a character belongs to, shown over its name: the guild's name and the character's rank
 * in it (5, 4 and 3 are the three leading ranks, shown with a prefix).
 */
public final class Faction {

    public String name = "";
    public byte rank;
}
