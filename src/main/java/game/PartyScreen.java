/*
 * Turns the roster into one text line per member and hands the lines to RowsScreen through
 * setRows.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The party window the server opens (UI 66): the members of the player's party (the world's
 * roster list) with their levels.
 */
public final class PartyScreen extends RowsScreen {

    public PartyScreen(GameWorld world) {
        super(world, Strings.partyTitle, 240, 190);
        Vector lines = new Vector();
        // A missing roster gives no member lines rather than an error.
        Vector members = world.inventory2 == null ? null : world.inventory2.entries;
        for (int i = 0; members != null && i < members.size(); ++i) {
            Member member = (Member) members.elementAt(i);
            lines.addElement(member.name + "  " + Strings.levelPrefix + member.level);
        }
        // A placeholder line stands in, so the rows are never empty.
        if (lines.size() == 0) {
            lines.addElement(Strings.emptyListText);
        }
        setRows(lines);
    }
}
