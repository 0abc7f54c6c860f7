/*
 * The base for clickable elements. paint, tick, update, postUpdate and onAction are empty here and
 * getEvents returns null, so subclasses override what they need. Commands climb the parent chain
 * through handleCommand until some listener overrides it. Scrolled lists are drawn in a pair: one
 * of the many begin names saves the graphics state through drawScrollbar, and one of the end names
 * restores it through paintOverlay. Each begin needs exactly one end, because every begin saves
 * once and every end restores once.
 */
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
        // Returns the field as it is, with no holder's origin added. drawScrollbar and
        // paintOverlay place things with this value.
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
        // Null means this listener has no clickable regions.
        return null;
    }

    public void onAction(Event2 event, int x, int y) {
    }

    /** A command from a child: passed up until a screen handles it. */
    public void handleCommand(int id, Object data, Listener source) {
        // The check against this stops a listener that is its own parent from calling itself
        // forever. With no parent the command is dropped.
        if (parent != null && parent != this) {
            parent.handleCommand(id, data, source);
        }
    }

    /**
     * Starts drawing a scrolled list (placed relative to this listener's corner): clips to it and
     * moves the origin to its scrolled top.
     */
    public final void drawScrollbar(Graphics g, ScrollBar list) {
        g.save();
        // The save here is undone only by the restore in paintOverlay. drawClipped gets this
        // listener's getX and getY and the list's own width and height.
        list.drawClipped(g, getX(), getY(), list.width, list.height);
    }

    public final void clipTo(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    /** Ends what drawScrollbar started: the origin is back at this listener's corner. */
    public final void paintOverlay(Graphics g) {
        g.restore();
        // After the restore the origin is set to getX and getY again, so drawing after the list is
        // placed relative to this listener.
        g.setOrigin(getX(), getY());
    }

    public final void resetClip(Graphics g) {
        paintOverlay(g);
    }

    // ---- widgets: the names the windows and pages use for the list pair above

    public void beginList(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void beginClip(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawScrollBar(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawScrollArea(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawGrid(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawGridFrame(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawChild(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void endList(Graphics g) {
        paintOverlay(g);
    }

    public void endClip(Graphics g) {
        paintOverlay(g);
    }

    public void finishDraw(Graphics g) {
        paintOverlay(g);
    }

    public void drawChildren(Graphics g) {
        paintOverlay(g);
    }

    public void paintChildren(Graphics g) {
        paintOverlay(g);
    }

    public void drawCells(Graphics g) {
        paintOverlay(g);
    }

    public void drawControls(Graphics g) {
        paintOverlay(g);
    }

    public void drawBackground(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public void drawHeader(Graphics g) {
        paintOverlay(g);
    }

    public void drawFooter(Graphics g) {
        paintOverlay(g);
    }

    /** Delivers a command as a click event with an empty area. */
    public void dispatch(Event2 event, int x, int y) {
        // Both dispatch overloads only forward: the event one to onAction and the command one to
        // handleCommand.
        onAction(event, x, y);
    }

    public void dispatch(int id, Object data, Listener source) {
        handleCommand(id, data, source);
    }

    // ---- social: the social windows' names for the end of the list pair above

    public void drawFrame(Graphics g) {
        paintOverlay(g);
    }

    public void drawBorder(Graphics g) {
        paintOverlay(g);
    }

    public void drawOverlay(Graphics g) {
        paintOverlay(g);
    }

    // ---- items: the reward pages' name for the begin of a list

    public void drawCells(Graphics g, ScrollBar list) {
        // This overload, which takes a list, begins the pair; drawCells with only Graphics ends
        // it.
        drawScrollbar(g, list);
    }
}
