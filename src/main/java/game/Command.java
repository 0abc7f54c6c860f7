package game;

/**
 * The rows of a list or tab strip under the name InventoryScreen gives them: a ListModel.
 */
public class Command extends ListModel {

    public Command(int id) {
        super(id);
    }
}
