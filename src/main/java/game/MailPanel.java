/*
 * Lists every mail of world.items as one text row, and any tap opens the full mail box. With no
 * list, or an empty one, a single placeholder row is shown instead.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The short view of the player's mail that the HUD opens: one row per mail the world holds
 * (sender and subject, unread first marked "*"). A tapped mail opens the mail box.
 */
public final class MailPanel extends RowsScreen {

    public MailPanel(GameWorld world) {
        super(world, Strings.mailTitle, 260, 190);
        Vector lines = new Vector();
        // The null test sits in the loop condition, so a missing list gives no rows rather than an
        // error.
        for (int i = 0; world.items != null && i < world.items.size(); ++i) {
            MailEntry mail = (MailEntry) world.items.elementAt(i);
            // unread is set once a mail has been opened (MailInbox sends 96 the first time).
            lines.addElement((mail.unread ? "  " : "* ") + mail.sender + ": " + mail.subject);
        }
        if (lines.size() == 0) {
            lines.addElement(Strings.emptyListText);
        }
        setRows(lines);
    }

    @Override
    protected void onRow(int index) {
        // The tapped index is not used: even the placeholder row opens the inbox, after this view
        // has closed.
        close();
        game.pushScreen(new MailInbox(GameWorld.getInstance()));
    }
}
