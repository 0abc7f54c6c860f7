/*
 * Holds a pooled name's fixed text and a mark that is given at construction and can be changed
 * afterwards.
 */
package game.pool;

/**
 * A name kept once in the NamePool, lower-cased, with a mark the pool's users may set.
 */
public final class PooledName {

    public final String text;
    public boolean marked;

    public PooledName(String text, boolean marked) {
        this.text = text;
        this.marked = marked;
    }
}
