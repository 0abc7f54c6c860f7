/*
 * Plain holder of an NPC's name and level for the data tables. name is set when the object is
 * made, and level is assigned afterwards.
 */
package game;

/**
 * An NPC of the data tables (Game.taskDefs, by NPC id): the quest tracker names the NPC the
 * player has to go to.
 */
public final class TaskDef {

    public String name;
    /** X1: the character's level (1..10, Strings.levelNames), shown on the HUD's target panel. */
    public int level;

    public TaskDef(String name) {
        this.name = name;
    }
}
