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
    private final Hashtable sounds = new Hashtable();
    public boolean muted;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static SoundManager instance() {
        return getInstance();
    }

    public boolean isSoundEnabled() {
        return !Features.getInstance().isEnabled(0);
    }

    public void setSoundEnabled(boolean on) {
        Features.getInstance().setEnabled(0, !on);
    }

    public boolean isMusicEnabled() {
        return !Features.getInstance().isEnabled(1);
    }

    public void setMusicEnabled(boolean on) {
        Features.getInstance().setEnabled(1, !on);
    }

    /** Plays effect id once, if sound is on and the effect exists. */
    public void play(int id) {
        if (muted || !isSoundEnabled() || Gdx.audio == null || Gdx.files == null) {
            return;
        }
        Integer key = Integer.valueOf(id);
        Object s = sounds.get(key);
        if (s == null) {
            FileHandle f = Gdx.files.internal("sounds/" + id + ".wav");
            s = f.exists() ? (Object) Gdx.audio.newSound(f) : Boolean.FALSE;
            sounds.put(key, s);
        }
        if (s instanceof Sound) {
            ((Sound) s).play();
        }
    }

    public void playClick() {
        play(0);
    }

    public void stopAll() {
        for (Object s : sounds.values()) {
            if (s instanceof Sound) {
                ((Sound) s).stop();
            }
        }
    }
}
