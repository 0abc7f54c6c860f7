/*
 * A press, a drag and a release arrive as hit, drag and handle, in that order. hit records the
 * pressed region and the start point, drag reports movement measured from that start, and handle
 * clears the record before it decides. Each press is therefore delivered at most once. A region
 * with a source also forwards each step to that source.
 */
package game;

import java.util.Vector;

/**
 * The clickable regions of one listener, taken from its getEvents after each update. A press
 * captures the region under the pointer; the release delivers it to its target when the pointer
 * is still on it and no list was scrolled in between.
 */
public final class InputMap {

    private final Listener owner;
    private Vector regions = new Vector();
    /** Number of regions, or -1 before the first rebuild. */
    public int regionCount = -1;
    private Event2 pressed;
    private int pressX;
    private int pressY;

    public InputMap(Listener owner) {
        this.owner = owner;
    }

    /** Takes the regions to test, relative to the owner's x and y. */
    public void rebuild(Vector list) {
        // A null list becomes an empty one, so hit finds nothing instead of failing. The list
        // given is kept itself, not copied.
        regions = list == null ? new Vector() : list;
        regionCount = regions.size();
    }

    /** The first region listed under (x, y), relative to the owner's x and y; it becomes the pressed one. */
    public Event2 hit(int x, int y) {
        for (int i = 0; i < regions.size(); ++i) {
            Event2 e = (Event2) regions.elementAt(i);
            if (e != null && e.contains(x, y)) {
                pressed = e;
                pressX = x;
                pressY = y;
                if (e.source != null) {
                    e.source.onPress(x - e.x, y - e.y);
                }
                return e;
            }
        }
        // A press on empty space clears any earlier pressed region, so the release that follows
        // delivers nothing.
        pressed = null;
        return null;
    }

    public void drag(int x, int y) {
        if (pressed != null && pressed.source != null) {
            pressed.source.onDrag(x - pressX, y - pressY);
        }
    }

    /** The release of a press on the region of part: delivered when it ends on that region. */
    public void handle(Object part, int x, int y) {
        Event2 e = pressed;
        // The record is cleared before any check, so a second release, or a release for another
        // part, cannot deliver the same press again.
        pressed = null;
        if (e == null || e.target != part) {
            return;
        }
        if (e.source != null) {
            e.source.onRelease(x - e.x, y - e.y);
            // A region with a source lets the source decide instead of testing contains. If the
            // source reports a change, such as a scroll, the action is dropped.
            if (e.source.consumeChange()) {
                return;
            }
        } else if (!e.contains(x, y)) {
            return;
        }
        e.target.onAction(e, x, y);
    }

    public void cancel() {
        pressed = null;
    }
}
