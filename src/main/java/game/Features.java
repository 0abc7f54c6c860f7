/*
 * Keeps 64 flags and 64 numbers by index in memory and mirrors every change into libGDX
 * Preferences, flushing at once. getInstance builds the single instance and loads it. The many
 * accessor pairs below all end in setEnabled or setValue, so every name reads and writes the same
 * two arrays.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's options, kept across runs: on/off flags and small numbers, each by index.
 */
public final class Features {

    private static Features instance;
    private final boolean[] flags = new boolean[64];
    private final long[] values = new long[64];
    private Preferences store;

    public static Features getInstance() {
        if (instance == null) {
            instance = new Features();
            instance.load();
        }
        return instance;
    }

    public static Features instance() {
        return getInstance();
    }

    private void load() {
        // Without a libGDX application nothing is loaded and store stays null, so values then live
        // only in memory and are gone on exit.
        if (Gdx.app == null) {
            return;
        }
        store = Gdx.app.getPreferences("features");
        for (int i = 0; i < flags.length; ++i) {
            // Keys are "f" or "v" plus the index, so flag 3 is "f3"; a missing key gives false or
            // 0.
            flags[i] = store.getBoolean("f" + i, false);
            values[i] = store.getLong("v" + i, 0);
        }
    }

    private void save() {
        if (store != null) {
            store.flush();
        }
    }

    public boolean isEnabled(int index) {
        // An index outside 0..63 throws ArrayIndexOutOfBoundsException here and in every accessor.
        return flags[index];
    }

    public void setEnabled(int index, boolean on) {
        flags[index] = on;
        if (store != null) {
            store.putBoolean("f" + index, on);
            // Every change is flushed at once, so the value is written out even if the program
            // ends right after.
            save();
        }
    }

    public boolean get(int index) {
        return isEnabled(index);
    }

    public void set(int index, boolean on) {
        setEnabled(index, on);
    }

    public boolean getFlag(int index) {
        return isEnabled(index);
    }

    public void setFlag(int index, boolean on) {
        setEnabled(index, on);
    }

    public void enable(int index) {
        setEnabled(index, true);
    }

    /** Keeps a number the player chose (the chat window's channel, ...). */
    public void record(int index, long value) {
        setValue(index, value);
    }

    public long getValue(int index) {
        return values[index];
    }

    public void setValue(int index, long value) {
        values[index] = value;
        if (store != null) {
            store.putLong("v" + index, value);
            save();
        }
    }

    public int getInt(int index) {
        // The stored long is cut to its low 32 bits.
        return (int) values[index];
    }

    public void setInt(int index, int value) {
        setValue(index, value);
    }

    // ---- menus and settings

    public boolean getOption(int index) {
        return isEnabled(index);
    }

    public void setOption(int index, boolean on) {
        setEnabled(index, on);
    }

    // ---- world screen: a number option set under the flag setter's name

    public void set(int index, int value) {
        setInt(index, value);
    }
}
