/*
 * An exchange window whose list comes from its own items vector; shownList hands the host panel a
 * fresh array copy on each call, so the panel never holds the vector itself.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The exchange: the list shows the items offered (items). In mode 5 the item menu offers "use
 * on target", which tells the server the item's place in the list (packet -90).
 */
public final class ExchangePanel extends HostPanel {

    /** The offered items; hides Screen2's inventory list, which this window does not use by this name. */
    public final Vector items = new Vector();
    public int mode;

    public ExchangePanel(Base game) {
        super(game, new String[] {Strings.exchangeTitle}, 0, 0, 16, 0, 1);
    }

    @Override
    protected Item[] shownList() {
        Item[] list = new Item[items.size()];
        items.copyInto(list);
        return list;
    }
}
