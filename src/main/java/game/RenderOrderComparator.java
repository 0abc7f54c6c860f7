package game;

import java.util.Comparator;

/**
 * Orders units by distance to the hero, nearest first; both arguments must be Units.
 */
final class RenderOrderComparator implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        return Util.distanceTo((Unit)o, Player.getHero()) - Util.distanceTo((Unit)o2, Player.getHero());
    }
}
