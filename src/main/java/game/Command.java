/*
 * Is a ListModel whose selection starts at the first row, so callers can index by the selection at
 * once.
 */
package game;

/**
 * The rows of a list or tab strip under the name InventoryScreen gives them: a ListModel.
 */
public class Command extends ListModel {

    /** The first row starts selected: InventoryScreen indexes its pages and tabs by the selection at once. */
    public Command(int id) {
        super(id);
        selected = 0;
    }
}
