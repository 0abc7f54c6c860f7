/*
 * Orders items by ascending code, by subtracting the codes, for sorting ForgePanel's auto-forge
 * material candidates.
 */
package game;

import java.util.Comparator;

final class ItemCodeComparator implements Comparator
{
	private ForgePanel panel;
    ItemCodeComparator(final ForgePanel panel) {
		this.panel=panel;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((Item)o).code - ((Item)o2).code;
    }
}
