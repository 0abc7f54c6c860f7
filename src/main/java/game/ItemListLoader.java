package game;

import java.util.Vector;

/**
 * Хранит массив индексов и добавляет соответствующие предметы в переданный список.
 */
public final class ItemListLoader {

	/** Индексы предметов в таблице шаблонов. */
	public short[] indices;
	
	/** 
	 * Добавляет предметы по сохранённым индексам в переданный список
	 * (в обратном порядке); ошибки молча игнорируются.
	 *
	 * @param v контейнер для созданных предметов
	 */
	public final void loadItems(Vector v) {
		// Any exception, such as null indices or an index outside itemTemplates, ends loading;
		// stacks already added stay in v.
		try {
			// The last index is appended first.
			for (int i = indices.length - 1; i >= 0 ; i --) {
				Entry s = Game.getInstance().itemTemplates[indices[i]].createStack();
				// The count is forced to zero whatever the template creates.
				s.count = 0;
				
				v.addElement(s);
			}
		} catch (Exception e) {}
	}
	
	/** 
	 * Добавляет предметы по сохранённым индексам в переданный список
	 * (в обратном порядке); ошибки молча игнорируются.
	 *
	 * @param v контейнер для созданных предметов
	 * @param q значение, записываемое в каждый созданный предмет
	 */
	public final void loadItems(Vector v, int q) {
		try {
			for (int i = indices.length - 1; i >= 0; i --) {
				Entry s = Game.getInstance().itemTemplates[indices[i]].createStack();
				s.count = q;
				
				v.addElement(s);
			}
		} catch (Exception e) {}
	}
	
}
