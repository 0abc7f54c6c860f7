/*
 * A shared arrow that screens place with moveTo and switch with visible; render draws it at screen
 * coordinates only while visible.
 */
package game;

/**
 * The hint arrow of the tutorial: screens move it next to what the player should tap next and
 * show or hide it; it bobs while shown.
 */
public final class Tutorial extends Label {

    private static final Tutorial INSTANCE = new Tutorial();
    public boolean visible;
    /** Image of the arrow. */
    public int image = 56;

    public static Tutorial getInstance() {
        return INSTANCE;
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void update() {
    }

    public void render(Graphics g) {
        if (!visible) {
            return;
        }
        g.save();
        g.setOrigin(0, 0);
        // tick / 3 % 4 steps the x offset through 0 to 3 pixels, one step every 3 ticks, which
        // makes the bob.
        Drawing.drawImage(g, image, 0, x + Game.getInstance().tick / 3 % 4, y, 3);
        g.restore();
    }
}
