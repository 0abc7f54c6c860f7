/*
 * Orders GameState entries by mode, highest first, then enabled before disabled, then by label in
 * reverse string order.
 */
package game;

import java.util.Comparator;

final class EntryComparator implements Comparator 
{
	@Override
	public final int compare(Object a, Object b)
	{
		GameState e1 = (GameState)a;
		GameState e2 = (GameState)b;
		if (e2.mode == e1.mode)
		{
			if (e2.enabled == e1.enabled)
			{
				return e2.label.compareTo(e1.label);
			}
			else
			{
				return e2.enabled ? 1 : -1;
			}
		}
		else
		{
			return e2.mode - e1.mode;
		}
	}
}
