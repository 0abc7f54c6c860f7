/*
 * A mutable record of a click region with a sender, a receiver and a payload. contains tests a
 * half-open rectangle. The final aliases are fixed at construction, while the fields they copy
 * stay writable.
 */
package game;

/**
 * A clickable region and the click on it: an id, a rectangle (x, y to x2, y2), the list it
 * belongs to (source), the listener it is delivered to (target) and an optional payload.
 */
public class Event2 {

    public int id;
    public int x;
    public int y;
    public int x2;
    public int y2;
    public ScrollBar source;
    public Listener target;
    public Object data;
    /** I (items): the item windows' names for id and source, set with them. */
    public final int actionId, code, type;
    public final ScrollBar list;

    public Event2(int id, int x1, int y1, int x2, int y2, ScrollBar source, Listener target) {
        // Without a payload, data is null.
        this(id, x1, y1, x2, y2, source, target, null);
    }

    public Event2(int id, int x1, int y1, int x2, int y2, ScrollBar source, Listener target, Object data) {
        this.id = id;
        this.x = x1;
        this.y = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.source = source;
        // list copies source once, so reassigning source later leaves list pointing at the
        // original.
        this.list = source;
        // actionId, code and type are fixed copies of the constructor's id. Changing id afterwards
        // leaves them at the old value.
        this.actionId = this.code = this.type = id;
        this.target = target;
        this.data = data;
    }

    public final boolean contains(int px, int py) {
        // The right and bottom edges are excluded: x from 10 to x2 20 accepts 10 through 19.
        return px >= x && px < x2 && py >= y && py < y2;
    }
}
