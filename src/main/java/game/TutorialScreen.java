/*
 * Fills a RowsScreen with the start texts of thirteen tips. When a row is chosen, it opens as the
 * popup the page of the tip at the same position in TIPS.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * The tutorial window (UI 99): the list of tips; a tapped tip opens its page (TutorialPage) over
 * the window.
 */
public final class TutorialScreen extends RowsScreen {

    /** The message ids of the tips, in the order shown. */
    private static final int[] TIPS = { 220, 289, 290, 291, 292, 293, 294, 295, 296, 297, 298, 299, 300 };

    public TutorialScreen(GameWorld world) {
        super(world, Strings.tutorialTitle, 240, 220);
        // Kept in the same order as TIPS, since onRow maps a row index straight to the id at that
        // index.
        String[] names = { Strings.tip220Start, Strings.tip289Start, Strings.tip290Start, Strings.tip291Start,
                Strings.tip292Start, Strings.tip293Start, Strings.tip294Start, Strings.tip295Start, Strings.tip296Start,
                Strings.tip297Start, Strings.tip298Start, Strings.tip299Start, Strings.tip300Start };
        Vector lines = new Vector();
        for (int i = 0; i < names.length; ++i) {
            lines.addElement(names[i]);
        }
        setRows(lines);
    }

    @Override
    protected void onRow(int index) {
        // Row 2, for example, opens page 290.
        popup = new TutorialPage(30, 40, 0, this, TIPS[index]);
    }
}
