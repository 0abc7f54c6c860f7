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
        return parent != null && parent != this ? parent : layout;
    }

    @Override
    public int getX() {
        Listener o = origin();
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
        g.save();
        g.setOrigin(getX(), getY());
        paint(g);
        g.restore();
    }

    /** True while the pointer is held down over this widget. */
    public boolean isHovered() {
        if (!Sprite.pressed || disabled || hidden) {
            return false;
        }
        int px = Sprite.x - getX(), py = Sprite.y - getY();
        return px >= 0 && py >= 0 && px < width && py < height;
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

    /** Starts drawing a scrolled list: clips to it and moves the origin to its scrolled top. */
    public final void drawScrollbar(Graphics g, ScrollBar list) {
        g.save();
        list.drawClipped(g, g.originX, g.originY, list.width, list.height);
    }

    /** Ends what drawScrollbar started. */
    public final void paintOverlay(Graphics g) {
        g.restore();
    }
}
