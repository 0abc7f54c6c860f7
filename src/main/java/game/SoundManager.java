/*
 * Loads sound effects lazily from the internal assets by numeric id and plays them, gated by the
 * muted field and by Features option 0. The first play of an id checks for the file once and
 * caches either the loaded libgdx Sound or a FALSE marker, so later plays only read the cache and
 * stopAll can reach every loaded sound. The 64 Effect objects are small handles that route back
 * into play(int) on the shared instance. Music state is just a remembered track id, set by update
 * and cleared by reset.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import java.util.Hashtable;

/**
 * Sound effects and music. Effects are sounds/&lt;id&gt;.wav among the assets; the client ships
 * none, so they play only where such files are added. The switches are kept as options 0
 * (sound) and 1 (music).
 */
public final class SoundManager {

    private static SoundManager instance;
    /**
     * Maps Integer id to a loaded Sound, or to Boolean.FALSE when the file was not found.
     */
    private final Hashtable cache = new Hashtable();
    public boolean muted;
    /** Effects by id, to play with play(); clips is the same table. */
    public final Effect[] sounds = new Effect[64];
    /**
     * Both fields refer to one array, so an Effect replaced through either name is seen through
     * both.
     */
    public final Effect[] clips = sounds;

    /** One sound effect. */
    public final class Effect {

        private final int id;

        Effect(int id) {
            this.id = id;
        }

        public void play() {
            SoundManager.this.play(id);
        }
    }

    private SoundManager() {
        // There is one Effect per id from 0 to 63. Higher ids can still be played with play(int)
        // but have no handle here.
        for (int i = 0; i < sounds.length; ++i) {
            sounds[i] = new Effect(i);
        }
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static SoundManager instance() {
        return getInstance();
    }

    /**
     * Features option 0 is "sound on" and option 1 "music on": the options and settings windows
     * show their check boxes from them and set them through these.
     */
    public boolean isSoundEnabled() {
        return Features.getInstance().isEnabled(0);
    }

    public void setSoundEnabled(boolean on) {
        Features.getInstance().setEnabled(0, on);
    }

    public boolean isMusicEnabled() {
        return Features.getInstance().isEnabled(1);
    }

    public void setMusicEnabled(boolean on) {
        Features.getInstance().setEnabled(1, on);
    }

    /** Plays effect id once, if sound is on and the effect exists. */
    public void play(int id) {
        // muted is a runtime switch separate from the saved option. The Gdx checks skip playback
        // while the libgdx audio or file backends are not set up.
        if (muted || !isSoundEnabled() || Gdx.audio == null || Gdx.files == null) {
            return;
        }
        Integer key = Integer.valueOf(id);
        Object s = cache.get(key);
        if (s == null) {
            FileHandle f = Gdx.files.internal("sounds/" + id + ".wav");
            // A missing file is cached as FALSE, so the file system is asked only once per id.
            // FALSE fails the Sound test below and plays nothing.
            s = f.exists() ? (Object) Gdx.audio.newSound(f) : Boolean.FALSE;
            cache.put(key, s);
        }
        if (s instanceof Sound) {
            ((Sound) s).play();
        }
    }

    public void playClick() {
        play(0);
    }

    /** The sound of a potion taken by the auto-play. */
    public void playPotionSound() {
        play(26);
    }

    /** The music of the screen: track id, -1 for none. The client ships no music. */
    private int track = -1;

    public void update(int track) {
        // Only the id is remembered. Nothing is started here, and reset sets it back to -1.
        if (track != this.track) {
            this.track = track;
        }
    }

    public void playTap() {
        play(1);
    }

    /** Stops every sound and the music, as a new map starts. */
    public void reset() {
        stopAll();
        track = -1;
    }

    public void stopAll() {
        // Only entries that loaded as Sound are stopped. FALSE markers for missing files are
        // skipped.
        for (Object s : cache.values()) {
            if (s instanceof Sound) {
                ((Sound) s).stop();
            }
        }
    }

    // ---- market

    public void stop() {
        stopAll();
    }
}
