/*
 * Plain record of a unit's tag: name, detail line and one-byte kind.
 */
package game;

/**
 * The tag a unit carries beside its name, as the tag packets send it: the tag's name, a line of
 * detail and its kind.
 */
public final class UnitTag {

    public String name;
    public String detail;
    public byte type;
}
