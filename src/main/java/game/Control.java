/*
 * Holds a map polygon as an ordered list of corners, stored in either nodes or points. contains
 * runs an even-odd point test, and match returns the first edge crossing of a segment, using
 * intersect for each edge.
 */
package game;

/**
 * A polygon of the map: its corner points in order and, once a reader has filled them, their
 * bounding box. The collision areas, the walls and the paths of a level are polygons.
 */
public class Control {

    /** The corners in order; a closed outline repeats its first point at the end or not. */
    public Label[] nodes;
    /**
     * The corners, as the builders of rectangles name them; a polygon has one of the two set and
     * the methods here read whichever it is.
     */
    public Label[] points;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Control() {
    }

    /** The polygon that a template part stands for: the part itself. */
    public final Control getShape() {
        return this;
    }

    /**
     * True when (x, y) lies inside the outline (even-odd rule). The bounding box is not used,
     * because some polygons are built without it.
     */
    public final boolean contains(int x, int y) {
        // Works with whichever corner array is set; with both null the polygon is treated as
        // empty.
        Label[] nodes = corners();
        // Fewer than three corners enclose no area, so the result is outside.
        if (nodes == null || nodes.length < 3) {
            return false;
        }
        boolean inside = false;
        // j starts at the last corner, so the first edge tested is the closing edge from the last
        // corner back to the first.
        for (int i = 0, j = nodes.length - 1; i < nodes.length; j = i++) {
            Label a = nodes[i], b = nodes[j];
            // An edge counts when it straddles the horizontal line through y and crosses it to the
            // right of x. Because it straddles, a.y differs from b.y and the division is never by
            // zero. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge
            // at x 10 counts, so the point is inside.
            if ((a.y > y) != (b.y > y)
                    && x < (double) (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The first point where the line from a to b crosses one of this polygon's edges, or null
     * when it crosses none. A two-point polygon is a single edge.
     */
    public final Label match(Label a, Label b) {
        Label[] nodes = corners();
        if (nodes == null || nodes.length < 2) {
            return null;
        }
        // Two corners make one edge; with more, the modulo adds the closing edge from the last
        // corner back to the first.
        int edges = nodes.length == 2 ? 1 : nodes.length;
        for (int i = 0; i < edges; ++i) {
            Label c = nodes[i], d = nodes[(i + 1) % nodes.length];
            Label hit = intersect(a, b, c, d);
            // Edges are checked in corner order, so the hit returned is the first edge in that
            // order that crosses, not the one nearest to a.
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The corners, under whichever name they were set. */
    public final Label[] corners() {
        return nodes != null ? nodes : points;
    }

    /** The crossing point of the segments a-b and c-d, or null when they do not meet. */
    static Label intersect(Label a, Label b, Label c, Label d) {
        // Longs keep the cross products from overflowing int when coordinates are large.
        long rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
        long den = rx * sy - ry * sx;
        // A zero cross product means the segments are parallel or collinear; even overlapping
        // collinear segments give null.
        if (den == 0) {
            return null;
        }
        long qx = c.x - a.x, qy = c.y - a.y;
        // t is the fraction along a-b and u the fraction along c-d at the crossing. For a(0,0)
        // b(10,0) c(5,-5) d(5,5): den is 100, t is 0.5 and u is 0.5.
        double t = (double) (qx * sy - qy * sx) / den;
        double u = (double) (qx * ry - qy * rx) / den;
        // Endpoints count as touching, because the bounds 0 and 1 are included.
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        // The point is rounded to whole pixels; the example above gives (5,0).
        return Label.of((int) Math.round(a.x + t * rx), (int) Math.round(a.y + t * ry));
    }
}
