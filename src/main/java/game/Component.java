/*
 * Base widget of a screen. It turns relative x and y into absolute ones through its parent or its
 * screen, paints itself with that position as origin, and reports a press over itself through
 * isHovered. The many alias methods forward to setSize, drawScrollbar and paintOverlay, and
 * setPaused and setEnabled both forward to setDisabled.
 */
package game;

/**
 * A widget on a screen. Its x and y are relative to its parent (or, without one, to the screen it
 * was added to); clicks on it reach its onAction, and it reports to its screen through
 * parent.handleCommand. Screens paint the widgets that have a parent themselves; the others are
 * painted after their screen.
 */
public abstract class Component extends Listener {

    /** The screen that receives this widget's commands as dispatches (set by Screen.add). */
    public Screen layout;
    /** Whoever created the widget for itself, when that is not its screen. */
    public Object owner;
    public boolean disabled;
    public boolean hidden;
    public boolean visible = true;
    public boolean locked;

    private Listener origin() {
        // A widget whose parent is itself falls back to its screen; this keeps getX and getY from
        // recursing forever.
        return parent != null && parent != this ? parent : layout;
    }

    @Override
    public int getX() {
        Listener o = origin();
        // Offsets add up along the chain; for example, a parent at absolute x 10 and a widget with
        // x 5 give 15.
        return o == null ? x : o.getX() + x;
    }

    @Override
    public int getY() {
        Listener o = origin();
        return o == null ? y : o.getY() + y;
    }

    public final void setLocation(int x, int y) {
        setPosition(x, y);
    }

    /** Paints the widget with its own top left corner as origin. */
    @Override
    public void render(Graphics g) {
        if (hidden || !visible) {
            return;
        }
        // The saved origin is restored after painting, so paint works in local coordinates and
        // siblings are not shifted.
        g.save();
        g.setOrigin(getX(), getY());
        paint(g);
        g.restore();
    }

    /** True while the pointer is held down over this widget. */
    public boolean isHovered() {
        // Hover here means a press held over the widget; without a pressed pointer it is always
        // false, and so it is for a disabled or hidden widget.
        if (!Sprite.pressed || disabled || hidden) {
            return false;
        }
        // Pointer position relative to the widget; the box test includes the left and top edges
        // and excludes the right and bottom ones.
        int px = Sprite.x - getX(), py = Sprite.y - getY();
        return px >= 0 && py >= 0 && px < width && py < height;
    }

    /** Puts the widget back as it was made: nothing held. */
    public void reset() {
        // Only the locked flag is cleared; disabled, hidden and visible stay as they are.
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEnabled(boolean enabled) {
        setDisabled(!enabled);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    // ---- menus and settings: the names other widgets use for the helpers above

    public void resize(int width, int height) {
        setSize(width, height);
    }

    public final void drawListPanel(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public final void paintChild(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public final void drawScroll(Graphics g, ScrollBar list) {
        drawScrollbar(g, list);
    }

    public final void drawOverlay(Graphics g) {
        paintOverlay(g);
    }

    public final void drawContent(Graphics g) {
        paintOverlay(g);
    }

    // ---- social

    public void size(int width, int height) {
        setSize(width, height);
    }

    // ---- widgets

    /** A paused widget takes no clicks. */
    public void setPaused(boolean paused) {
        setDisabled(paused);
    }
}
