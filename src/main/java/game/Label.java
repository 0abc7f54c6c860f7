package game;

import java.util.Comparator;

/**
 * A point on screen or on the map: the root of everything that has a position.
 */
public class Label {

    public short x;
    public short y;

    /** Orders points top to bottom, then left to right: the painting order of the map. */
    public static final Comparator<Object> BY_POSITION = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            Label p = (Label) a, q = (Label) b;
            return p.y != q.y ? p.y - q.y : p.x - q.x;
        }
    };

    public Label() {
    }

    public Label(int x, int y) {
        setPosition(x, y);
    }

    public static Label of(int x, int y) {
        return new Label(x, y);
    }

    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }
}
