package game;

import java.util.Comparator;

/**
 * Orders map entities (the world sorts monsters with it) by distance to the hero, nearest first.
 */
final class RenderOrderComparator implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        return Util.distanceTo((Label)o, Player.getHero()) - Util.distanceTo((Label)o2, Player.getHero());
    }
}
