/*
 * Maps names to shared PooledName objects, case-insensitively, through one static table that holds
 * every name interned so far.
 */
package game.pool;

import java.util.Hashtable;

public final class NamePool {
    
    private static Hashtable pool = new Hashtable();
    
    public static PooledName intern(final String text) {
        final String lowerCase;
        // Lowercasing first makes "Bob" and "BOB" return the same object; null text throws.
        if (NamePool.pool.containsKey(lowerCase = text.toLowerCase())) {
            return (PooledName)NamePool.pool.get(lowerCase);
        }
        final PooledName pooledName = new PooledName(lowerCase, false);
        NamePool.pool.put(lowerCase, pooledName);
        return pooledName;
    }
}
