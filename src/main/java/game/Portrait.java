/*
 * Shows one map's name in a fixed 64 by 16 box on the HUD. setLevel looks the name up in the
 * game's state table once, and paint draws the stored text centred in the box until the next
 * setLevel call.
 */
package game;

/**
 * The HUD's map badge, on the toolbar under the map's title button: it shows the name of the map
 * being played (Game.states), which the world sets on every map load (setLevel).
 */
public final class Portrait extends Component {

    /** The name shown. */
    private String name = "";

    public Portrait(int y, GameWorld world) {
        this.owner = world;
        setPosition(0, y);
        setSize(64, 16);
    }

    /** Shows the name of map id; an id outside the table shows nothing. */
    public void setLevel(int id) {
        UnitState[] states = Game.getInstance().states;
        // Any id that misses the table shows an empty name rather than failing. With three states,
        // id 3 or -1 gives "", and so does id 1 when states[1] is null.
        name = id >= 0 && id < states.length && states[id] != null ? states[id].name : "";
    }

    @Override
    public void paint(Graphics g) {
        Graphics.drawBox(g, 0, 0, width, height, 0xFF34465C, 0xFF0E1620, 0xFF7890A8);
        TextRenderer.drawText(TextRenderer.fontSmall, g, name, width / 2, height / 2, 2, -1, -16777216);
    }
}
