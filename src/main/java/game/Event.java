/*
 * Adds no state or behaviour to Animation2; its constructors pass the id, the position and an
 * optional play count straight up.
 */
package game;

/**
 * A decorative effect of the world (a spirit landing, a hit spark, the selection cursor): an
 * Animation2 the world may leave out when drawing in low quality. The click region of a screen is
 * Event2.
 */
public final class Event extends Animation2 {

    public Event(int id, int x, int y) {
        super(id, x, y);
    }

    public Event(int id, int x, int y, int plays) {
        super(id, x, y, plays);
    }
}
