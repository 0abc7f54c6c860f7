/*
 * Holds one quest-tracker side task as plain fields that the effect packet sets, and isActive
 * tells whether its progress has reached the goal.
 */
package game;

/**
 * One slot of the side tasks the world keeps for the quest tracker (slot 0 the daily task, 1 the
 * bonus task, 3 the build task, 4 the guild task, 5 the event task), as the effect packet fills
 * it; each slot sends only some of the fields. The task is finished once progress reaches
 * requiredCount.
 */
public final class Panel2 {

    /** The slot: the type byte of the packet. */
    public final int type;
    /** The kind of task (12 counts kills on a map). */
    public int kind;
    public int progress;
    public int requiredCount;
    /** The character who gives the task and the map it is on. */
    public int npcId;
    public int mapId;
    /** What the task is done on, and the point to travel to for it. */
    public int targetIndex;
    public int targetId;
    public int x;
    public int y;
    public String title = "";
    public String subtitle = "";
    public String label = "";

    public Panel2(int type) {
        this.type = type;
    }

    /** True once the task is finished. */
    public boolean isActive() {
        // Both counters start at 0, so a slot nothing has filled reads as finished. Progress 3 of
        // 5 is not finished; 5 of 5 is.
        return progress >= requiredCount;
    }

    public boolean isDone() {
        return isActive();
    }
}
