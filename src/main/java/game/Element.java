package game;

/**
 * A rectangle: a point with a size. Widgets, entities and screens all start here.
 */
public class Element extends Label {

    public short width;
    public short height;

    public Element() {
    }

    public void setSize(int width, int height) {
        this.width = (short) width;
        this.height = (short) height;
    }

    /** Moves the drawing origin to (x, y), given in screen coordinates. */
    public final void setOrigin(Graphics g, int x, int y) {
        g.setOrigin(x, y);
    }

    /** An inner box: a filled body with a border and a lighter inner line. */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        Graphics.drawBox(g, x, y, w, h, fill, border, inner);
    }
}
