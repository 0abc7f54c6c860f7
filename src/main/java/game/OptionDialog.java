/*
 * Shows the model's labels as rows and reports the pick through the owner's handleCommand.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

/**
 * A list of choices (the model's labels) to pick one from. The picked row becomes the model's
 * selection, the window closes and the model goes to the owner under the model's id, as the
 * other list pickers report.
 */
public final class OptionDialog extends RowsScreen {

    private final ListModel model;

    public OptionDialog(Base owner, ListModel model, int style) {
        // The height grows by ROW per label up to 8 labels: 3 labels give 40 + 3 * ROW, while 20
        // labels give the same height as 8.
        super(owner, Strings.optionsTitle, 200, 40 + Math.min(8, model.labels.length) * ROW);
        this.model = model;
        this.frameStyle = (byte) style;
        Vector lines = new Vector();
        for (int i = 0; i < model.labels.length; ++i) {
            lines.addElement(model.labels[i]);
        }
        setRows(lines);
    }

    @Override
    protected void onRow(int index) {
        // The selection is stored before close and handleCommand, so the owner reads the picked
        // index from the model it receives.
        model.selected = index;
        close();
        game.handleCommand(model.id, model, this);
    }
}
