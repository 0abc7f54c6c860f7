package game;

import java.util.Vector;

/**
 * Anything that can be clicked: it lists its clickable regions (getEvents), receives the clicks on
 * them (onAction) and passes commands up to its parent (handleCommand).
 */
public abstract class Listener extends Element {

    public Listener parent;
    public final InputMap inputMap = new InputMap(this);
    public final EventQueue events = new EventQueue(this);

    /** Absolute x on screen: the own x plus the origin of whatever holds this. */
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void paint(Graphics g) {
    }

    /** Draws this at its place; screens paint in screen coordinates, components from their origin. */
    public void render(Graphics g) {
        paint(g);
    }

    public void tick() {
    }

    public void update() {
    }

    public void postUpdate() {
    }

    /** The clickable regions, in this listener's own coordinates. */
    public Vector getEvents() {
        return null;
    }

    public void onAction(Event2 event, int x, int y) {
    }

    /** A command from a child: passed up until a screen handles it. */
    public void handleCommand(int id, Object data, Listener source) {
        if (parent != null && parent != this) {
            parent.handleCommand(id, data, source);
        }
    }

    /** Delivers a command as a click event with an empty area. */
    public void dispatch(Event2 event, int x, int y) {
        onAction(event, x, y);
    }

    public void dispatch(int id, Object data, Listener source) {
        handleCommand(id, data, source);
    }
}
