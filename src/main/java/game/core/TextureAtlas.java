/*
 * Keeps one shared lock object per string key in a static table and creates it the first time that
 * key is looked up. Every caller that asks for the same key therefore reads and changes the same
 * locked flag. Nothing in this class sets locked; release only clears it.
 */
package game.core;

import java.util.Hashtable;

/**
 * The feature locks of the world screen, one per key ("OpenFunc" + UI code). While a key is
 * locked the screen that code opens is kept aside instead of shown; release() unlocks it once
 * the code has been handled.
 */
public final class TextureAtlas {

    /**
     * Entries are never removed, so a lock, once created, lasts as long as the class.
     */
    private static final Hashtable<String, TextureAtlas> locks = new Hashtable<>();

    /** Set while the feature behind this key may not open its screen. */
    public boolean locked;

    /** The lock of that key; an unknown key gets a new, unlocked one. */
    public static TextureAtlas get(String key) {
        TextureAtlas lock = locks.get(key);
        if (lock == null) {
            lock = new TextureAtlas();
            locks.put(key, lock);
        }
        return lock;
    }

    /** Unlocks the feature. */
    public void release() {
        locked = false;
    }
}
