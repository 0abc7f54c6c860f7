/*
 * Adds no behaviour of its own. Both constructors pass their arguments unchanged to Debris: the
 * four-argument one for a falling burst part, the eight-argument one for scenery.
 */
package game;

/**
 * A particle of a burst that a special effect releases: it falls once from above its start to
 * the bottom of the map. Built with the scenery form it drifts like any Debris.
 */
public final class Particle extends Debris {

    public Particle(int kind, int x, int y, int mapHeight) {
        super(kind, x, y, mapHeight);
    }

    public Particle(int kind, int stepX, int stepY, int sway, int index, int count, int mapWidth, int mapHeight) {
        super(kind, stepX, stepY, sway, index, count, mapWidth, mapHeight);
    }
}
