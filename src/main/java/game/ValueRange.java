/*
 * Passes its owner, column and row straight to GridCell and adds nothing.
 */
package game;

/**
 * InventoryScreen's name for a GridCell: the owner and the two numbers of one of its ranges.
 */
final class ValueRange extends GridCell {

    ValueRange(InventoryScreen owner, int column, int row) {
        super(owner, column, row);
    }
}
