/*
 * Sorts Config entries with visible ones ahead of hidden ones, then by title ignoring letter case.
 */
package game;

import java.util.Comparator;

/**
 * Orders Config entries (the enemy list): those shown (online) first, then by title.
 */
public final class Profile implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        Config c1 = (Config) a;
        Config c2 = (Config) b;
        if (c1.visible != c2.visible) {
            return c1.visible ? -1 : 1;
        }
        return c1.title.compareToIgnoreCase(c2.title);
    }
}
