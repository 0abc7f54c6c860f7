/*
 * Turns a set of solid polygons into collision queries. The constructor splits each polygon's
 * outline into two-point edge polygons once. isBlocked tests a point against the polygons,
 * findGround scans the edges for the nearest one under a point, and nearestFreePoint searches
 * outward from a blocked point using isBlocked.
 */
package game;

import java.util.Vector;

/**
 * The solid ground of a level (or of one layer or bone): the polygons that units cannot enter.
 * Units stand on the top edges of these polygons, and lines of movement are tested against
 * their edges.
 */
public final class Screen3 {

    /** The solid polygons, as given. */
    public final Control[] parts;
    /** Every edge of the polygons as a two-point polygon. */
    public final Control[] segments;

    public Screen3(Control[] parts) {
        this.parts = parts;
        Vector edges = new Vector();
        for (int i = 0; i < parts.length; ++i) {
            // Null polygons and outlines of fewer than two points add no edges.
            Label[] nodes = parts[i] == null ? null : parts[i].corners();
            if (nodes == null || nodes.length < 2) {
                continue;
            }
            // An outline of three or more points also closes from its last point to its first.
            int count = nodes.length == 2 ? 1 : nodes.length;
            for (int j = 0; j < count; ++j) {
                Control edge = new Control();
                edge.nodes = new Label[] { nodes[j], nodes[(j + 1) % nodes.length] };
                edges.addElement(edge);
            }
        }
        segments = new Control[edges.size()];
        edges.copyInto(segments);
    }

    /** True when (x, y) is inside one of the solid polygons. */
    public boolean isBlocked(int x, int y) {
        for (int i = 0; i < parts.length; ++i) {
            if (parts[i] != null && parts[i].contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ground under (x, y): the nearest top edge at or below the point, as a point at x.
     * A point inside a polygon is its own ground. Null when nothing lies below.
     */
    public Label findGround(int x, int y) {
        if (isBlocked(x, y)) {
            return Label.of(x, y);
        }
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < segments.length; ++i) {
            Label c = segments[i].nodes[0], d = segments[i].nodes[1];
            // Vertical edges are skipped, which also keeps the division below from being by zero;
            // so are edges whose x range does not contain x.
            if (c.x == d.x || x < Math.min(c.x, d.x) || x > Math.max(c.x, d.x)) {
                continue;
            }
            // Integer interpolation at x, truncated: from (0, 100) to (100, 200), x = 50 gives 100
            // + 100 * 50 / 100 = 150.
            int edgeY = c.y + (d.y - c.y) * (x - c.x) / (d.x - c.x);
            // Only edges at or below y count, and the smallest such y wins, so the first surface
            // under the point is chosen.
            if (edgeY >= y && edgeY < best) {
                best = edgeY;
            }
        }
        return best == Integer.MAX_VALUE ? null : Label.of(x, best);
    }

    public Label nodeAt(int x, int y) {
        return findGround(x, y);
    }

    /**
     * The free point nearest to (x, y), searched in growing steps upwards first, then to the
     * sides, down and along the diagonals. The point itself when it is free or nothing free is
     * found within the search range.
     */
    public Label nearestFreePoint(int x, int y) {
        if (!isBlocked(x, y)) {
            return Label.of(x, y);
        }
        // Each radius tries all eight directions before moving on to the next, so a nearer point
        // beats a farther one, and at the same radius the order of STEPS decides; up to 2000 x 8
        // tests can run.
        for (int r = 1; r <= 2000; ++r) {
            for (int k = 0; k < STEPS.length; k += 2) {
                int px = x + STEPS[k] * r, py = y + STEPS[k + 1] * r;
                if (!isBlocked(px, py)) {
                    return Label.of(px, py);
                }
            }
        }
        return Label.of(x, y);
    }

    /**
     * Pairs of (dx, dy): up, left, right, down, then the four diagonals.
     */
    private static final int[] STEPS = { 0, -1, -1, 0, 1, 0, 0, 1, -1, -1, 1, -1, -1, 1, 1, 1 };
}
