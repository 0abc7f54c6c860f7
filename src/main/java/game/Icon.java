package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * A named resource pack ("b" and "c" are the fonts, "f" the world's extra images): the bytes of
 * data/&lt;name&gt; when the client ships one, else an empty pack. Also holds the shared popup.
 */
public final class Icon {

    /** The popup shared by the screens that keep the HUD; closed when another screen is on top. */
    public static ScrollPage popup;

    public final String name;
    public byte[] data = new byte[0];

    private Icon(String name) {
        this.name = name;
    }

    public static Icon load(String name) {
        Icon icon = new Icon(name);
        if (Gdx.files != null) {
            FileHandle file = Gdx.files.internal("data/" + name);
            if (file.exists()) {
                icon.data = file.readBytes();
            }
        }
        return icon;
    }
}
