/*
 * Shows the player's name, level, experience, health, mana and gold as six text rows in a 240 by
 * 190 window.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The player's own profile (UI 76): name, level, experience, health, mana and money.
 */
public final class ProfileScreen extends RowsScreen {

    public ProfileScreen(GameWorld world) {
        super(world, Strings.profileTitle, 240, 190);
        // All rows are built from the player's values at construction, so later changes only
        // appear when a new screen is made.
        Unit me = Unit.getPlayer();
        Vector lines = new Vector();
        lines.addElement(Util.format(Strings.nameFormat, me.name));
        lines.addElement(Strings.levelLabel + me.getLevel());
        lines.addElement(Strings.expPrefix + Util.formatNumber(me.experience));
        lines.addElement(Strings.hpLabel + me.hp + "/" + me.maxHp);
        lines.addElement(Strings.mpLabel + me.mp + "/" + me.maxMp);
        lines.addElement(Strings.goldNoticePrefix + Util.formatNumber(me.gold));
        setRows(lines);
    }
}
