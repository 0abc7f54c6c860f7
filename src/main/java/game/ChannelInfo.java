/*
 * Holds a quest stage read from the data file. setSteps turns the array the file gives into the
 * Vector the steps are kept in.
 */
package game;

import java.util.Vector;

/**
 * One stage of the main quest line (Game.stages, indexed by the world's cursorX): its title, the
 * character who gives and takes it back and where that character stands, the level needed, and
 * its steps in order (Action, indexed by the world's cursorY).
 */
public final class ChannelInfo {

    public String title = "";
    public int npcId;
    public int mapId;
    public int x;
    public int y;
    public int requiredLevel;
    /** The steps (Action) in the order they are done. */
    public Vector steps = new Vector();
    /** The item slot the travel command uses when the current step names none. */
    public int fallbackIndex = -1;

    /** The data file gives the steps as a list of records (DataTables reads it as an array). */
    public void setSteps(Action[] list) {
        // A new Vector replaces the old one, so earlier steps are dropped rather than added to.
        steps = new Vector(java.util.Arrays.asList(list));
    }
}
