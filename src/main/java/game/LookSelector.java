/*
 * Builds three option buttons from the inventory's three style values and keeps in config which
 * one was tapped. A tap on a button with id 100 to 102 stores its offset as styleIndex and
 * relights the buttons so exactly that one is selected. paint adds the player's formatted style
 * value, centred under the buttons.
 */
package game;

import com.game.text.Strings;

/**
 * The look window (UI 86): the three looks the server sends (GameWorld.inventory's first, second
 * and third style) as option buttons, the one in use highlighted (config.styleIndex), and the
 * player's style value. Tapping an option highlights it as the choice.
 */
public final class LookSelector extends Panel {

    /** The choice shown by the window. */
    public static final class Choice {
        public int styleIndex;
    }

    public final Choice config = new Choice();
    public final Button2[] options = new Button2[3];

    public LookSelector(GameWorld world) {
        super(world, 2, Strings.lookTitle);
        setSize(220, 150);
        // The styles are read once here, so the button labels do not follow later changes to the
        // inventory.
        int[] styles = { world.inventory.firstStyle, world.inventory.secondStyle, world.inventory.thirdStyle };
        for (int i = 0; i < options.length; ++i) {
            // The buttons sit 66 pixels apart from x 14 (at 14, 80 and 146) and carry ids 100, 101
            // and 102, which onAction maps back to 0, 1 and 2.
            options[i] = newButton(14 + i * 66, 50, String.valueOf(styles[i]), this, 100 + i, 7);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        TextRenderer.drawText(TextRenderer.font, g, Strings.valueColumn + ": " + Util.formatNumber(Unit.getPlayer().styleValue), width / 2, 100, 2, -1, -16777216);
    }

    @Override
    public void onAction(Event2 event, int x, int y) {
        super.onAction(event, x, y);
        // Other ids, such as those the base panel handles, leave the choice and the highlight
        // unchanged.
        if (event.id >= 100 && event.id < 100 + options.length) {
            config.styleIndex = event.id - 100;
            for (int i = 0; i < options.length; ++i) {
                options[i].selected = i == config.styleIndex;
            }
        }
    }
}
