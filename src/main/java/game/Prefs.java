/*
 * Stores client data that must last between runs, and does nothing when the libGDX app or file
 * system is not up yet. Small values go through one lazily opened Preferences object and are
 * flushed on every put. Byte records are whole files under records/ in local storage, and the
 * stream, resolution, bulk-clear and alias methods all build on save and load. The file also holds
 * two unrelated helpers: the service address read from a property or the environment, and a plain
 * HTTP text fetch. It also has thin wrappers that rebuild or dispose a Frame's texture.
 */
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

    /**
     * Opened on first use and then reused. It stays null while Gdx.app is null.
     */
    private static Preferences store;

    private Prefs() {
    }

    private static Preferences store() {
        // Without Gdx.app the lookup is tried again on the next call. Until then getters return
        // their fallback and setters silently do nothing.
        if (store == null && Gdx.app != null) {
            store = Gdx.app.getPreferences("client");
        }
        return store;
    }

    public static String getString(String key) {
        Preferences p = store();
        // Null both when the key is absent and when storage is not available.
        return p == null ? null : p.getString(key, null);
    }

    public static void putString(String key, String value) {
        Preferences p = store();
        if (p != null) {
            p.putString(key, value);
            // Flushing on every put writes the value at once, so nothing is lost if the app stops
            // before a later flush.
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
        // False for an absent key and when storage is unavailable.
        return p != null && p.getBoolean(key, false);
    }

    public static void putBool(String key, boolean value) {
        Preferences p = store();
        if (p != null) {
            p.putBoolean(key, value);
            p.flush();
        }
    }

    /** Writes the small values out now. */
    public static void flush() {
        Preferences p = store();
        if (p != null) {
            p.flush();
        }
    }

    private static FileHandle record(String key) {
        // Null when Gdx.files is not set up. Every record method checks for this and then does
        // nothing or returns null.
        return Gdx.files == null ? null : Gdx.files.local("records/" + key);
    }

    /** Stores a byte record; null removes it. */
    public static void save(String key, byte[] data) {
        FileHandle f = record(key);
        if (f == null) {
            return;
        }
        if (data == null) {
            // Null data deletes the record's file, so a later load returns null.
            f.delete();
        } else {
            // The false argument overwrites the whole file instead of appending to it.
            f.writeBytes(data, false);
        }
    }

    public static byte[] load(String key) {
        FileHandle f = record(key);
        // Null when there is no file system or no record under this key.
        return f != null && f.exists() ? f.readBytes() : null;
    }

    /** A reader over the record, or null when there is none. */
    public static StreamReader openStream(String key) {
        byte[] data = load(key);
        return data == null ? null : new StreamReader(data);
    }

    // ---- menus and settings

    /** Writes the values set so far to storage. */
    public static void save() {
        // Same effect as flush(). Values from the put methods are already written, so this only
        // matters for changes that were not flushed.
        Preferences p = store();
        if (p != null) {
            p.flush();
        }
    }

    public static byte[] getBytes(String key) {
        // Same as load: a byte record file, not a preferences value.
        return load(key);
    }

    public static void putBytes(String key, byte[] data) {
        save(key, data);
    }

    /**
     * The window size chosen in the display settings: the "arr_screen" record (short width, short
     * height), or the size of the window now when none was saved.
     */
    public static short[] getResolution() {
        try {
            StreamReader in = openStream("arr_screen");
            if (in != null) {
                // The reads run width first, then height. A record shorter than two shorts throws
                // IOException, which is logged before falling back to the window size.
                return new short[] {in.input.readShort(), in.input.readShort()};
            }
        } catch (java.io.IOException e) {
            Util.logError(e);
        }
        // With no saved record, the current window size is returned, cast to short.
        return new short[] {(short) Gdx.graphics.getWidth(), (short) Gdx.graphics.getHeight()};
    }

    /**
     * The text at a web address (UTF-8), waiting at most the given seconds to connect and again
     * to read; an IOException when it cannot be had.
     */
    /**
     * The game's web service (update notes, downloads, account commands): the setting
     * game.updates (-Dgame.updates=http://host:port/ or GAME_UPDATES), this machine by default.
     */
    public static String serviceUrl() {
        // Lookup order is the system property, then the environment variable, then the built-in
        // default. A blank or whitespace-only value counts as unset.
        String site = System.getProperty("game.updates");
        if (site == null || site.trim().length() == 0) {
            site = System.getenv("GAME_UPDATES");
        }
        if (site == null || site.trim().length() == 0) {
            site = "http://localhost:7778/";
        }
        // A trailing slash is added when missing, so callers can append a path straight after it.
        return site.endsWith("/") ? site : site + "/";
    }

    /**
     * Both timeouts are given in seconds and multiplied by 1000 into the milliseconds
     * HttpURLConnection expects. Passing 0 gives a timeout of 0, which HttpURLConnection treats as
     * waiting without limit.
     */
    public static String fetchText(String url, int timeoutSeconds) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setConnectTimeout(timeoutSeconds * 1000);
        c.setReadTimeout(timeoutSeconds * 1000);
        // An error status makes getInputStream throw IOException, and that goes straight to the
        // caller.
        try (java.io.InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop copies 4096-byte chunks until read returns -1 at end of stream. The whole
            // body is then decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            // The finally block disconnects on success and on failure alike.
            c.disconnect();
        }
    }

    // ---- social: images the client paints into (the HUD quest panel's cached frame)

    /** Frees the image's texture and pixmap; nothing happens for null. */
    public static void release(Frame image) {
        if (image != null) {
            image.dispose();
        }
    }

    /** Takes what was painted into the image's pixmap as its picture: the texture is made anew. */
    public static void register(Frame image) {
        // invalidate runs first, so that the following getRegion call builds the picture from what
        // is in the pixmap now.
        image.invalidate();
        image.getRegion();
    }

    // ---- world screen

    /** A stored number, 0 when there is none (the HUD's shortcut item). */
    public static int getInt(String key) {
        return getInt(key, 0);
    }

    // ---- widgets

    public static void apply(Frame image) {
        register(image);
    }

    // ---- the world's image helpers and saved map records

    /** Uploads an image the client painted into, so it can be drawn. */
    public static void upload(Frame frame) {
        // Same steps as register, but a null frame is ignored instead of failing.
        if (frame != null) {
            frame.invalidate();
            frame.getRegion();
        }
    }

    public static void dispose(Frame frame) {
        if (frame != null) {
            frame.dispose();
        }
    }

    public static Frame createFrame(int width, int height) {
        return Frame.create(width, height);
    }

    /** Removes every record whose key starts with prefix. */
    public static void clear(String prefix) {
        if (Gdx.files == null) {
            return;
        }
        FileHandle dir = Gdx.files.local("records");
        // With no records directory the list is empty and nothing is deleted.
        FileHandle[] list = dir.exists() ? dir.list() : new FileHandle[0];
        for (int i = 0; i < list.length; ++i) {
            // Matching uses only the file name inside records/. An empty prefix matches every name
            // and so deletes all records.
            if (list[i].name().startsWith(prefix)) {
                list[i].delete();
            }
        }
    }
}
