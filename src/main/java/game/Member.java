/*
 * A plain holder for one party member's row: name, level, class index and icon id, with getIconId
 * giving the icon to the lists that draw it.
 */
package game;

/**
 * One member of a party (RosterList.entries): the party list and the join requests list each row
 * by name, level and class. Its position and size are set for the first entry by
 * GameWorld.readSkillPosition.
 */
public final class Member extends Element {

    public String name = "";
    public int level;
    /** Index into Game.classData. */
    public int classIndex;
    public int iconId;

    public int getIconId() {
        return iconId;
    }
}
