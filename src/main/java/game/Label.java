/*
 * Holds a point as two shorts, with left and top kept equal to x and y by setPosition. Two
 * comparators sort points for painting: renderOrder compares the Entity layer first and falls back
 * to BY_POSITION, which compares y and then x.
 */
package game;

import java.util.Comparator;

/**
 * A point on screen or on the map: the root of everything that has a position.
 */
public class Label {

    public short x;
    public short y;
    /** W1: second names of x and y (set with them by setPosition), as windows and popups read them. */
    public short left;
    public short top;

    /** Orders points top to bottom, then left to right: the painting order of the map. */
    public static final Comparator<Object> BY_POSITION = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            Label p = (Label) a, q = (Label) b;
            // The short fields are subtracted as ints, so the difference cannot overflow; e.g. y
            // 10 against y 20 gives -10, which sorts the first point earlier.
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
        // Values outside the short range wrap when cast. left and top copy the cast values, so
        // after this call they always equal x and y.
        this.x = (short) x;
        this.y = (short) y;
        this.left = this.x;
        this.top = this.y;
    }

    // ---- world screen: of(x, y) under the name auto-play uses
    public static Label at(int x, int y) {
        return of(x, y);
    }

    // ---- world screen: the order the world paints its draw list in

    /**
     * Lower layers first (Entity.getLayer; a point that is not an entity is layer 0), then top to
     * bottom and left to right as BY_POSITION.
     */
    public static final Comparator<Object> renderOrder = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            int la = a instanceof Entity ? ((Entity) a).getLayer() : 0;
            int lb = b instanceof Entity ? ((Entity) b).getLayer() : 0;
            return la != lb ? la - lb : BY_POSITION.compare(a, b);
        }
    };
}
