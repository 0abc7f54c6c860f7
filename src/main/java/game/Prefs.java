package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Values the client keeps across runs: small ones in the "client" preferences, and byte records
 * (saved maps, mail receivers) as files under records/ in the client's local storage.
 */
public final class Prefs {

    private static Preferences store;

    private Prefs() {
    }

    private static Preferences store() {
        if (store == null && Gdx.app != null) {
            store = Gdx.app.getPreferences("client");
        }
        return store;
    }

    public static String getString(String key) {
        Preferences p = store();
        return p == null ? null : p.getString(key, null);
    }

    public static void putString(String key, String value) {
        Preferences p = store();
        if (p != null) {
            p.putString(key, value);
            p.flush();
        }
    }

    public static int getInt(String key, int fallback) {
        Preferences p = store();
        return p == null ? fallback : p.getInteger(key, fallback);
    }

    public static void putInt(String key, int value) {
        Preferences p = store();
        if (p != null) {
            p.putInteger(key, value);
            p.flush();
        }
    }

    public static boolean getBool(String key) {
        Preferences p = store();
        return p != null && p.getBoolean(key, false);
    }

    public static void putBool(String key, boolean value) {
        Preferences p = store();
        if (p != null) {
            p.putBoolean(key, value);
            p.flush();
        }
    }

    private static FileHandle record(String key) {
        return Gdx.files == null ? null : Gdx.files.local("records/" + key);
    }

    /** Stores a byte record; null removes it. */
    public static void save(String key, byte[] data) {
        FileHandle f = record(key);
        if (f == null) {
            return;
        }
        if (data == null) {
            f.delete();
        } else {
            f.writeBytes(data, false);
        }
    }

    public static byte[] load(String key) {
        FileHandle f = record(key);
        return f != null && f.exists() ? f.readBytes() : null;
    }

    /** The record as a stream, or null when there is none. */
    public static DataInputStream openStream(String key) {
        byte[] data = load(key);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }
}
