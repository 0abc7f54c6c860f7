package game;

import java.util.Vector;

/**
 * Вертикальный список пунктов, оформленный как перелистываемая панель.
 */
public final class ListPanel extends Element {
	
	/** Вектора компонентов, привязанные к каждому пункту списка. */
	private Vector[] itemLists;
	
	/** Сетка прокрутки, управляющая координатами элементов списка. */
	private ScrollBar grid;
	
	/** Владелец панели, в который добавляются компоненты пунктов. */
	private Screen host;
		
	/** Подписи пунктов, разбитые на визуальные строки. */
	private String labels[][];
	
	/** Признаки, указывающие на наличие значка у пунктов. */
	public boolean[] hasBadge;
	/** The same flags (InventoryScreen's name for them; set with hasBadge). */
	public boolean[] bool;

	/** Признаки отключённых пунктов. */
	private boolean[] disabled;
	
	/** Идентификатор иконки, рисуемой под пунктом. */
	private short iconId = 307;
	
	/** Ширина области, используемая при отрисовке рамки. */
	private int frameWidth;
	
	/** Последовательность анимаций для отдельных строк. */
	private MoveSequence scroller;
	
	/** Ссылка на модель содержимого списка. */
	public ListModel model;
	/** The same model (InventoryScreen's name for it). */
	public final ListModel viewRef;
	
	/**
	 * Создаёт панель списка, подготавливает элементы и сетку для их отображения.
	 *
	 * @param l модель с отображаемыми строками
	 * @param w ширина области для рамки
	 * @param y вертикальное смещение панели
	 * @param h высота области в пикселях
	 * @param menu владелец, в который добавляются элементы
	 */
	public ListPanel(ListModel l, int w, int y, int h, BaseScreen menu) {
		int itemsH, i, q;
		String[] tmp;
	
		setPosition(1,y);	
		Context.getInstance();
		setSize(87, h);
		
		frameWidth  = w;
		host = menu;
		model = l; 		
		viewRef = l;
		
		// Rows are 33 px; an overflowing list is cut to whole rows, e.g. h 200 gives (180/33)*33 =
		// 165.
		if (model.labels.length*33> h-20){
					itemsH = (h-20)/33*33;
		}else{ 		
			itemsH = model.labels.length* 33;
		}
	
		Context.getInstance();
		grid   = new ScrollBar( (byte) 1, 10+0, 10, 69, itemsH, 33, model.labels.length);
		// With zero offset each row lands on its first step, so this sequence ends after one step
		// per item.
		scroller = new MoveSequence(0, 16, (byte) 0, model.labels.length);
	
		itemLists = new Vector[model.labels.length];
		labels = new String[model.labels.length][];
		hasBadge  = new boolean[model.labels.length];
		bool = hasBadge;
		
		disabled = new boolean[model.labels.length];
				
		for (i = 0; i < itemLists.length; i ++) {
			itemLists[i] = new Vector();
			
			// split keeps empty tokens, so double spaces count as extra words here.
			tmp = model.labels[i].trim().split(" ");
			
			// Three or more words without a newline become two lines: four or more put the first
			// two words on top, exactly three only the first.
			if (tmp.length >= 3 && !model.labels[i].contains("\n")) {
				labels[i] = new String[2];
				
				if (tmp.length >= 4) {
					labels[i][0] = tmp[0] + " " + tmp[1];
					labels[i][1] = "";
				
					for (q = 2; q < tmp.length; q ++) labels[i][1] += tmp[q] + " ";
					
					labels[i][1] = labels[i][1].trim();
					
				} else {
					labels[i][0] = tmp[0];
					labels[i][1] = "";
					
					for (q = 1; q < tmp.length; q ++) labels[i][1] += tmp[q] + " ";
					
					labels[i][1] = labels[i][1].trim();
				}			
			} else {
				// Shorter or multi-line labels are wrapped at width 77 instead.
				labels[i] = TextRenderer.wrap(TextRenderer.measureFont,model.labels[i], 77);
			} 	
		}		
	}
		
	/**
	 * Подтолкнуть анимацию и обновить состояние сетки.
	 */
	public final void update() {
		grid.animate();
		scroller.step();
	}
	
	/**
	 * Возвращает событие-цель, созданное на основе текущей сетки.
	 *
	 * @return событие, описывающее область списка
	 */
	public final Event2 makeTarget() {return grid.newEvent(model.listId,  x, y, host);}
	
	/**
	 * Возвращает правую границу области отображения списка.
	 *
	 * @return правая координата в пикселях
	 */
	public final int getRight()       {return x + boxWidth;}
	
	/**
	 * Делает пункт с указанным индексом активным и переносит его компоненты в владельца.
	 *
	 * @param n индекс выбранного пункта
	 */
	public final void select(int n) {
		if (!disabled[n]) {
			model.selected = n;
			
			// Removing every item's components first leaves the host with only the selected item's
			// components from this panel; a disabled index changes nothing.
			for (int i = 0; i < itemLists.length; i ++) 
				for (int q = 0; q < itemLists[i].size(); q ++) 
					host.components.removeElement(itemLists[i].elementAt(q));
			
			for (int i = 0; i < itemLists[model.selected].size(); i ++) 
				host.components.addElement(itemLists[model.selected].elementAt(i));
			
		}
	}
	
	/**
	 * Выполняет отрисовку панели, иконок и подписей с учётом значков и курсора.
	 *
	 * @param gfx контекст для рисования
	 * @param px значение, передаваемое при отрисовке рамки
	 */
	public final void draw(Graphics gfx, int px) {	
		Context.getInstance();
		int x0 = gfx.translateX;
		int y0 = gfx.translateY;
		
		translate(gfx, host.x + x, host.y + y);
		
		
		// The frame starts just after the panel's box, at boxWidth+1, and is w-boxWidth-8 wide.
		drawFrame (gfx, boxWidth+1 , 6,  frameWidth-boxWidth-8, boxHeight-12,  px, 55, 56);
				
		// Unclipped only while the scroller runs and all rows fit; the clip reset below uses the
		// exact opposite test and must stay in sync.
		if (!scroller.done && model.labels.length*grid.itemSize<=this.height-20){
			grid.drawAt(gfx, host.x+x, host.y + y);
		}else{
			grid.drawClipped(gfx, host.x + x, host.y + y, grid.boxWidth+6,grid.boxHeight);
		}
	
		for (int i = 0; i < model.labels.length; i ++) {
			if(!grid.isVisibleIndex(i) || disabled[i]) continue;
			
			if (model.selected==i) gfx.setTint(-2908119);
			
			IconRenderer.drawIcon(gfx, iconId, 0, scroller.getItemX(i)+grid.boxWidth/2 + 1,i*grid.itemSize+grid.itemSize/2,0x03);
			
			gfx.resetTint();
			
			int yy = 0;
			yy = i * grid.itemSize + grid.itemSize/2 -1;
			// Two-line labels start 5 px higher with lines 10 px apart, so the pair stays centred
			// on the row.
			if (labels[i].length>=2) yy-=1*5;
			for (int q = 0; q < labels[i].length; q ++) 
			{
				// Rows differ in colour by state; the hovered row is also shifted 1 px right and
				// down.
				if (model.selected==i)
					TextRenderer.drawString(TextRenderer.listFont,gfx, labels[i][q], grid.boxWidth/2,+yy + q * 10, 0x02, -16427443, 0);				
				else if(grid.hitIndex==i)
					TextRenderer.drawString(TextRenderer.listFont,gfx, labels[i][q], grid.boxWidth/2 + 1,1+ yy + q * 10, 0x02, -11131643, 0);
				else
					TextRenderer.drawString( TextRenderer.listFont,gfx, labels[i][q], grid.boxWidth/2, yy + q * 10, 0x02, -11131643, 0);
			}
			
			if (hasBadge[i]) IconRenderer.drawIcon(gfx, 713,  0, scroller.getItemX(i)+boxWidth-28, i * grid.itemSize + 3, 0x00);
			
			
		}
		
						
		if (scroller.done || model.labels.length*grid.itemSize>this.height-20) {
			translate( gfx, 0, 0);
			
			gfx.setClip( 0, 0, Context.getInstance().screenWidth, Context.getInstance().screenHeight);
		}
		
		translate( gfx, x0, y0); 
	}
	
	
	
	/**
	 * Добавляет компонент к набору для указанного пункта списка.
	 *
	 * @param c добавляемый элемент
	 * @param i индекс пункта, к которому относится элемент
	 */
	public final void addItem(Component c, int i) {
		itemLists[i].addElement(c);
	}
		
	
	/**
	 * Удаляет из владельца все компоненты, ранее добавленные через {@link #addItem(Component, int)}.
	 */
	public final void clearItems() {
		// Components stay in itemLists, so a later select can add them back.
		for (int i = 0; i < itemLists.length; i ++) 
			for (int q = 0; q < itemLists[i].size(); q ++) 
				host.components.removeElement(itemLists[i].elementAt(q));
		
	}
	

	// ---- the names the inventory screens use for the members above

	public final int getWidthOf() {
		return getRight();
	}

	public final void drawTabs(Graphics gfx, int px) {
		draw(gfx, px);
	}

	/** Puts the drawing origin at (x, y), in screen coordinates, for what is drawn beside the panel. */
	public final void drawAt(Graphics gfx, int x, int y) {
		setOrigin(gfx, x, y);
	}

	public final void drawRegion(Graphics gfx, int x, int y) {
		drawAt(gfx, x, y);
	}
}
