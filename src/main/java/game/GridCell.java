/*
 * Holds one column and row grid position along with the inventory screen that owns it.
 */
package game;

class GridCell {
   public int column;
   public int row;
   private InventoryScreen owner;

   public GridCell(InventoryScreen owner, int column, int row) {
      this.owner = owner;
      this.column = column;
      this.row = row;
   }
}
