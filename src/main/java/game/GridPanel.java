package game;

import com.badlogic.gdx.graphics.Color;

import java.util.Vector;

/**
 * Горизонтальная сетка пунктов с подписями.
 */
public final class GridPanel extends Element {
	
	/** Вектора компонентов, связанных с каждым элементом меню. */
	private Vector[] itemLists;
	private ScrollBar grid;
	private Screen host;
	private String[][] labels;
	public boolean[] hasBadge;
	private boolean[] disabled;
	private short iconId = 307;
	private int frameWidth;
	private MoveSequence scroller;
	
	/** Модель данных, на основе которой строится сетка. */
	public ListModel model;

	/**
	 * Создаёт сетку, настраивает скролл и подготавливает текстовые подписи.
	 *
	 * @param l список пунктов для отображения
	 * @param w ширина вспомогательной зоны
	 * @param y вертикальное смещение
	 * @param h высота области
	 * @param menu владелец сетки
	 */
	public GridPanel(ListModel l, int w, int y, int h, Layout menu) {
		int itemsW;
		// The vertical offset is doubled and moved up 4, e.g. y 10 places the panel at 16.
		setPosition(1,(y<<1)- 4);
		Context.getInstance();
		setSize(0, h-18);
		frameWidth  = w;
		host = menu;
		model = l; 		
		
		// Columns are 60 px; the width is capped at w-20 without rounding to whole columns, e.g. w
		// 200 and five items give 180.
		if (( itemsW = model.labels.length*60)> w-20)
		itemsW = w-20;
		else 		
			itemsW =  model.labels.length*60;
	
		Context.getInstance();
		grid   = new ScrollBar( (byte) 0, 10, 10,   itemsW, 40,60 , model.labels.length);
		// With zero offset each column lands on its first step, one item per frame.
		scroller = new MoveSequence(0, 16, (byte) 0, model.labels.length);
	
		itemLists  = new Vector[model.labels.length];
		labels 		= new String[model.labels.length][];
		hasBadge  = new boolean[model.labels.length];
		
		disabled = new boolean[model.labels.length];
				
		for (int i = 0; i < itemLists.length; i ++) {
			itemLists[i] = new Vector();
			
			// Same two-line rule as ListPanel; other labels wrap at width 70.
			String[] tmp = model.labels[i].trim().split(" ");
			
			if (tmp.length >= 3 && !model.labels[i].contains("\n")) {
				labels[i] = new String[2];
				
				if (tmp.length >= 4) {
					labels[i][0] = tmp[0] + " " + tmp[1];
					labels[i][1] = "";
				
					for (int q = 2; q < tmp.length; q ++) labels[i][1] += tmp[q] + " ";
					
					labels[i][1] = labels[i][1].trim();
					
				} else {
					labels[i][0] = tmp[0];
					labels[i][1] = "";
					
					for (int q = 1; q < tmp.length; q ++) labels[i][1] += tmp[q] + " ";
					
					labels[i][1] = labels[i][1].trim();
				}			
			} else {
				labels[i] = TextRenderer.wrap(TextRenderer.measureFont,model.labels[i], 70);
			} 	
		}		
	}
		
	/**
	 * Обновляет анимации и подтягивает состояние скролла.
	 */
	public final void update() {
		grid.animate();
		scroller.step();
	}
	
	/**
	 * Возвращает событие-цель, созданное сеткой.
	 *
	 * @return событие для передачи владельцу
	 */
	public final Event2 makeTarget() {return grid.newEvent(model.listId,  0, 0, host);}
	
	
	/**
	 * Возвращает правую границу области, занимаемой сеткой.
	 *
	 * @return координата в пикселях
	 */
	public final int getRight()       {return x + boxWidth;}
	
	/**
	 * Выбирает указанный пункт меню и обновляет связанные компоненты.
	 *
	 * @param n индекс выбранного пункта
	 */
	public final void select(int n) {
		if (!disabled[n]) {
			model.selected = n;
			
			// Clears every item's components from the host before adding the selected item's; a
			// disabled index leaves the host untouched.
			for (int i = 0; i < itemLists.length; i ++) 
				for (int q = 0; q < itemLists[i].size(); q ++) 
					host.components.removeElement(itemLists[i].elementAt(q));
			
			for (int i = 0; i < itemLists[model.selected].size(); i ++) 
				host.components.addElement(itemLists[model.selected].elementAt(i));
			
		}
	}
	
	/**
	 * Рисует сетку, подсвечивает активный элемент и отображает значки с текстом.
	 *
	 * @param gfx графический контекст для рисования
	 * @param px не используется
	 */
	public final void draw(Graphics gfx, int px) {	
		Context.getInstance();
		int x0, y0;
		x0 = gfx.translateX;
		y0 = gfx.translateY;
		
		translate(gfx, host.x + x, host.y + this.y);
		
		
		drawFrame (gfx, boxWidth+1 , 6,  frameWidth-boxWidth-8, boxHeight-12,  61, 55, 56);
				
		if (!scroller.done && model.labels.length*60<=this.grid.boxWidth){
			grid.drawAt(gfx, host.x+ x, host.y);
		}else{
			grid.drawClipped(gfx, host.x + x, host.y, grid.boxWidth+6,grid.boxHeight);
		}

		// The highlight strip starts 5 px before the selected cell and is 10 px longer than it.
		Drawer.drawPanel(gfx, 24, 0 - 5 + model.selected * grid.itemSize, 22 , grid.itemSize + 10);	
		
		Drawer.drawPanel(gfx, 60,  0-7, 22 ,grid.boxWidth+18-2);
			gfx.setColor( 8732953);
			gfx.drawRect( 0-7, 22-1, grid.boxWidth+18-2+1, grid.boxHeight -20+3-1);
			
			gfx.setColor( 6501888);
			gfx.drawRect( 0-7+1, 22+0, grid.boxWidth+18-2-1, grid.boxHeight -20);
	
		for (int i = 0; i < model.labels.length; i ++) {
			if(!grid.isVisibleIndex(i) || disabled[i]) continue;
			
			int ix;
			// Each column is 60 px wide; text is centred at ix+32 and the badge sits at ix+55.
			ix=i*60;
			
			if (model.selected==i) gfx.setTint(-2908119);
			
			gfx.resetTint();
			
			int yy = 0;
			yy = grid.itemSize/2+2;
			// Two-line labels start at the top instead of near the middle.
			if (labels[i].length>=2) yy=0;
			for (int q = 0; q < labels[i].length; q ++) 
			{
				if (model.selected==i)
					TextRenderer.drawString( TextRenderer.gridFont,gfx, labels[i][q], ix+32,+yy + q * 10, 0x02, Color.CYAN.toIntBits(), 0);				
				else if(grid.hitIndex==i)
					TextRenderer.drawString( TextRenderer.gridFont,gfx, labels[i][q], ix+32,+1+yy + q * 10, 0x02, -1, 0);
				else
					TextRenderer.drawString( TextRenderer.gridFont,gfx, labels[i][q], ix+32,+0+yy + q * 10, 0x02, -1, 0);
			}
			
			if (hasBadge[i]) IconRenderer.drawIcon(gfx, 713,  0, ix+55,0  +grid.itemSize/2+2, 0x00);
		}
		
						
		if (scroller.done || model.labels.length*65>this.grid.boxWidth) {
			translate( gfx, 0, 0);
			
			gfx.setClip( 0, 0, Context.getInstance().screenWidth, Context.getInstance().screenHeight);
		}
		
		translate( gfx, x0, y0); 
	}
	
	
	
	/**
	 * Добавляет компонент к указанному пункту меню.
	 *
	 * @param c добавляемый элемент
	 * @param i индекс целевого пункта
	 */
	public final void addItem(Component c, int i) {
		itemLists[i].addElement(c);
	}
		
	
	/**
	 * Удаляет полученные ранее компоненты из владельца.
	 */
	public final void clearItems() {
		// Components stay in itemLists, so a later select can add them back.
		for (int i = 0; i < itemLists.length; i ++) 
			for (int q = 0; q < itemLists[i].size(); q ++) 
				host.components.removeElement(itemLists[i].elementAt(q));
	}
	
	/**
	 * Добавляет набор компонентов для выбранного пункта меню.
	 *
	 * @param v вектор компонентов
	 * @param i индекс пункта, к которому относятся компоненты
	 */
	public final void addItems(Vector v, int i) {
		// Each element must be a Component; a failing cast throws after the earlier ones were
		// already added.
		for (int q = 0; q < v.size(); q ++) {
			itemLists[i].addElement((Component)v.elementAt(q));
		}
	}
	
	
	
	/**
	 * Передаёт флаг всем добавленным компонентам в зависимости от их типа.
	 *
	 * @param b передаваемое значение флага
	 */
	public final void setHighlighted(boolean b) {
		for (int i = 0; i < itemLists.length; i ++) 
			for (int q = 0; q < itemLists[i].size(); q ++) {
				// Tests run in this order; Banner2 gets setActive instead of setSelected, and
				// other types are left unchanged.
				Component c = (Component)itemLists[i].elementAt(q);
				
				if (c instanceof Button2) ((Button2)c).setSelected(b);
				else if (c instanceof Banner2) ((Banner2) c).setActive(b);
				else if (c instanceof Button) ((Button) c).setSelected(b);
			}
	}
	
}
