/*
 * Route planning keeps one static route of Path legs and the map it was planned on, shared by all
 * callers. findPath clears the route, checks the goal, runs search and turns each returned point
 * into a leg at the player's speed. update is called repeatedly: it hands over one leg whenever
 * the player is idle, and it drops the route when the map changes or the player dies.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The route of a tap on the map: findPath searches a way for the local player from where it
 * stands to the tapped point around what it cannot stand on, and update hands the route's legs
 * to the player one at a time, each when the last one is walked. A leg that climbs straight up is
 * a jump. When no way is found the player walks straight at the point.
 */
public final class Lists {

    /** Size of the search grid's cells, in pixels. */
    private static final int STEP = 24;
    /** The search gives up after this many cells. */
    private static final int MAX_CELLS = 6000;
    /**
     * There are eight neighbours, diagonals included, so one step may move a cell on both axes.
     */
    private static final int[][] NEIGHBOURS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private static final Vector route = new Vector();
    private static int routeMap;

    private Lists() {
    }

    /** Plans the player's way to (x, y) on map mapId; the legs follow through update. */
    public static void findPath(int mapId, int x, int y) {
        clear();
        Unit player = Unit.getPlayer();
        Label goal = Label.of(x, y);
        // The search runs only when the goal is standable or findFreeSpot finds a place near it.
        // That result is only tested for null and is never used as the target.
        if (!player.canStandAt(x, y) && player.findFreeSpot(goal, 1, false) == null) {
            return;
        }
        routeMap = mapId;
        Vector points = search(player, player.x, player.y, goal.x, goal.y);
        if (points == null) {
            points = new Vector();
            points.addElement(goal);
        }
        for (int i = 0; i < points.size(); ++i) {
            Label p = (Label) points.elementAt(i);
            Path leg = new Path(p.x, p.y, player.speed);
            leg.mapId = mapId;
            route.addElement(leg);
        }
    }

    /**
     * Breadth-first search over a grid of STEP cells laid from the start. Returns the turning
     * points of the way with the goal itself last, or null when the goal cannot be reached.
     */
    private static Vector search(Unit player, int sx, int sy, int gx, int gy) {
        // Cells are counted from the player's own position, so the goal rounds to the nearest
        // cell; e.g. gx - sx = 60 gives 2.5, which rounds to column 3.
        int goalCol = Math.round((gx - sx) / (float) STEP), goalRow = Math.round((gy - sy) / (float) STEP);
        Hashtable from = new Hashtable();
        Vector queue = new Vector();
        Integer start = key(0, 0);
        from.put(start, start);
        queue.addElement(start);
        for (int head = 0; head < queue.size() && from.size() < MAX_CELLS; ++head) {
            int cell = ((Integer) queue.elementAt(head)).intValue();
            // Casting to short recovers the signed column from the high 16 bits and the signed row
            // from the low 16 bits.
            int col = (short) (cell >> 16), row = (short) cell;
            // Landing within one cell of the goal cell on both axes counts as arrival. The exact
            // goal point is appended later by turningPoints.
            if (Math.abs(col - goalCol) <= 1 && Math.abs(row - goalRow) <= 1) {
                return turningPoints(from, cell, sx, sy, gx, gy);
            }
            for (int n = 0; n < NEIGHBOURS.length; ++n) {
                int c = col + NEIGHBOURS[n][0], r = row + NEIGHBOURS[n][1];
                Integer next = key(c, r);
                // A cell is recorded only the first time it is reached, so the way found has the
                // fewest steps.
                if (!from.containsKey(next) && player.canStandAt(sx + c * STEP, sy + r * STEP)) {
                    from.put(next, Integer.valueOf(cell));
                    queue.addElement(next);
                }
            }
        }
        return null;
    }

    private static Integer key(int col, int row) {
        // e.g. column -1, row 2 packs to 0xFFFF0002. The start cell (0, 0) packs to 0, and that
        // value ends the walk back in turningPoints.
        return Integer.valueOf(col << 16 | row & 0xFFFF);
    }

    /** Walks the search back from the cell and keeps the points where the way turns. */
    private static Vector turningPoints(Hashtable from, int cell, int sx, int sy, int gx, int gy) {
        Vector cells = new Vector();
        for (Integer c = Integer.valueOf(cell); ; c = (Integer) from.get(c)) {
            cells.insertElementAt(c, 0);
            if (c.intValue() == 0) {
                break;
            }
        }
        Vector points = new Vector();
        // The first and last cells are skipped: the start is where the player stands, and the goal
        // point takes the last cell's place.
        for (int i = 1; i < cells.size() - 1; ++i) {
            int a = ((Integer) cells.elementAt(i - 1)).intValue(), b = ((Integer) cells.elementAt(i)).intValue(), c = ((Integer) cells.elementAt(i + 1)).intValue();
            int dc1 = (short) (b >> 16) - (short) (a >> 16), dr1 = (short) b - (short) a;
            int dc2 = (short) (c >> 16) - (short) (b >> 16), dr2 = (short) c - (short) b;
            // A cell is kept when the step into it differs from the step out of it; e.g. steps
            // (1,0) then (1,1) keep the middle cell.
            if (dc1 != dc2 || dr1 != dr2) {
                points.addElement(Label.of(sx + (short) (b >> 16) * STEP, sy + (short) b * STEP));
            }
        }
        points.addElement(Label.of(gx, gy));
        return points;
    }

    /** Gives the player the next leg once it stands still without one. */
    public static void update() {
        if (route.isEmpty()) {
            return;
        }
        Unit player = Unit.getPlayer();
        if (routeMap != GameWorld.getInstance().mapId || player.isDead()) {
            clear();
            return;
        }
        if (player.state == 0 && player.path == null && player.waypoints.size() == 0) {
            Path leg = (Path) route.elementAt(0);
            route.removeElementAt(0);
            // A leg at the same x and more than one STEP higher becomes a jump; e.g. player y 300
            // and leg y 250 give a jump of 50.
            if (leg.x == player.x && leg.y < player.y - STEP) {
                leg.startJump(player.y, player.y - leg.y);
            }
            player.path = leg;
            player.state = 2;
            player.faceTowards(leg);
        }
    }

    /** True while legs of a route wait to be walked. */
    public static boolean isActive() {
        return !route.isEmpty();
    }

    /** Drops the route. */
    public static void clear() {
        route.clear();
    }

    /** The legs still to walk (Path), first next. */
    public static Vector current() {
        // Returns the shared Vector itself, so changes made through it change the route.
        return route;
    }

    /** True while legs wait to be walked: isActive. */
    public static boolean hasPending() {
        return isActive();
    }
}
