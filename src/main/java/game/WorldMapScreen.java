/*
 * Builds one row per entry of Game's maps array, in array order, so a row index is also a map
 * index. Choosing a row stores a travel Input for that index as the world's current scene and then
 * closes the screen.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The world map (UI 94): the maps of the world by name. A tapped map becomes the world's travel
 * target (the player walks there through the portals) and the window closes.
 */
public final class WorldMapScreen extends RowsScreen {

    public WorldMapScreen(GameWorld world) {
        super(world, Strings.worldMapTitle, 240, 220);
        Vector lines = new Vector();
        for (int i = 0; i < Game.getInstance().maps.length; ++i) {
            lines.addElement(Game.getInstance().maps[i].name);
        }
        setRows(lines);
    }

    @Override
    protected void onRow(int index) {
        // Only the fourth argument carries the choice: the map index that came from the row. The
        // other values are the same on every tap.
        GameWorld.getInstance().currentScene = new Input(-1, -1, -1, index, 0, 0);
        close();
    }
}
