/*
 * Holds a walk target, a state number and a done flag that isDone reports.
 */
package game;

/**
 * A walk off the edge of the map towards (x, y), after which the next map is entered.
 */
public final class Transition {

    public short x;
    public short y;
    public int state;
    public boolean done;

    public Transition(int x, int y, int state) {
        // Stored as shorts, so coordinates beyond 32767 wrap around.
        this.x = (short) x;
        this.y = (short) y;
        this.state = state;
    }

    public boolean isDone() {
        return done;
    }
}
