package game;

/**
 * A path of the level's wall graph: the chain of wall points from one open end (or branch) to the
 * next, kept with the level's polygons.
 */
public final class GraphPath extends Control {
}
