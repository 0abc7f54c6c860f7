/*
 * Animates a set of plain Element placeholders sliding into place one at a time. The constructors
 * create the items and call layout(), which starts each item away from this label's position and
 * marks the run active. After that, step() moves only the item at index, faster on every call, and
 * moves on to the next item once that one lands. getItemX and getItemY expose the positions for
 * drawing.
 */
package game;

import java.util.Vector;

/**
 * Последовательно выполняет серию движений для набора элементов на экране.
 */
public final class MoveSequence  extends Label{

	/** {@code true}, пока анимация последовательности выполняется. */
	public boolean done;
	/**
	 * Pixel gap between neighbouring items in the stacked and chained directions.
	 */
	private int spacing = 5;
	/** Коллекция элементов, участвующих в анимации. */
	public Vector items = new Vector();
	private int direction;
	/** Приращение скорости перемещения за один шаг. */
	public int speed;
	/**
	 * How far from its target each item starts, on the side that the direction picks.
	 */
	private int offsetX;
	private int index;
	/**
	 * Distance moved this step. It grows by speed on every call and is zeroed when an item lands,
	 * so a speed of 16 moves an item 16, then 32, then 48 pixels.
	 */
	private int pending;
	/**
	 * Steps taken since layout(). Once it passes 100, the run is cut short.
	 */
	private int frameCount;
	
	public  MoveSequence(int start_x, int start_yOrAmp, byte type, int count){
		Element item;
		for (int i=0;i<count;i++)
		{
			item = new Element();
			items.addElement(item);
		}
		
		setPosition( 0, 0);
		offsetX = start_x;
		direction = type;
		speed = start_yOrAmp;
		layout();
	}
	
	
	public  MoveSequence(int size_sm, int start_x, int start_yOrAmp, byte type, int count,int size){
		Element item;
		for (int i=0;i<count;i++)
		{
			item = new Element();
			// Items are square, so boxWidth and boxHeight both feed the spacing sums.
			item.setSize(size,size);
			items.addElement(item);
		}
		
		setPosition( size_sm, 0);
		offsetX = start_x;
		direction = type;
		speed = start_yOrAmp;
		layout();
	}
	
	private void layout() {
		pending = 0;
		index = 0;
		done = true;
		frameCount = 0;
		Element item;
		for (int i= 0; i<items.size(); i++)
		{
			item = (Element) items.elementAt(i);
			switch (direction){
		 	case 0:
		 		// Directions 0 and 1 stack items downward, each row one item height plus spacing
		 		// lower, starting left or right of x.
		 		item.setPosition(x-offsetX, y+(i*(item.boxHeight+spacing)));
		 		break;
		 	case 1:
		 		item.setPosition(x+offsetX, y+(i*(item.boxHeight+spacing)));
		 		break;
		 	case 2:
		 	case 5:
		 		item.setPosition(x-offsetX,  y);
		 		break;
		 	case 3:
	 		case 4:
	 			item.setPosition(x+offsetX,  y);
		 		break;
		 	case 7:
		 		// Directions 7 and 8 lay items in a row to the right, starting above or below y.
		 		item.setPosition(x+(i*(item.boxWidth+spacing)),  y-offsetX);
		 		break;
		 	case 8:
		 		item.setPosition(x+(i*(item.boxWidth+spacing)),  y+offsetX);
		 		break;
				
			}
		}
	}
	
	public final int getItemX(int index) {
		Element item = (Element) items.elementAt(index);
		return item.x;
	}
	
	public final int getItemY(int index) {
		Element item = (Element) items.elementAt(index);
		return item.y;
	}
	
	/**
	 * Продвигает анимацию на один шаг: текущий элемент разгоняется
	 * к своей позиции, после чего наступает очередь следующего.
	 */
	public final void step(){
		if(!done) return;
		Element item;
		
		pending += speed;
		
		frameCount++;
		// Слишком долгая анимация завершается сразу: все элементы ставятся на место.
		if(frameCount > 100)
		{
			// Snaps every item to its landing spot. The chained directions read the previous
			// item's final x, which the ascending loop has already set.
			for (int i = 0; i < items.size(); i++) {
				item = (Element) items.elementAt(i);
				// Places every item on its landing target for the direction.
				Element prev = i > 0 ? (Element) items.elementAt(i-1) : null;
				switch (direction){
				case 0:
				case 1:
					item.x = x;
					break;
				case 2:
				case 5:
					item.x = (short) (prev == null ? x : prev.x - prev.boxWidth - spacing);
					break;
				case 3:
				case 4:
					item.x = (short) (prev == null ? x : prev.x + prev.boxWidth + spacing);
					break;
				case 7:
				case 8:
					item.y = y;
					break;
				default:
					item.x = x;
					item.y = y;
				}
			}
			pending = 0;
			// With index at the end and done false, later step() calls return at once.
			index = items.size();
			done = false;
			return;
		}
		
		switch (direction){
		 	case 0:
		 		item = (Element) items.elementAt(index);
				item.x += pending;
				// Example: an item starting 40 left of x with speed 16 moves to 24 left of x, then
				// would move 8 past x, so it clamps to x.
				if (item.x>=x) {
					item.x = x;
					pending = 0;
					index++;
					if (index>=items.size()) done=false;
				}
		 		break;
		 	case 1:
		 		item = (Element) items.elementAt(index);
				item.x -= pending;
				if (item.x<=x) {
					item.x = x;
					pending = 0;
					index++;
					if (index>=items.size()) done=false;
				}
		 		break;
		 	case 2:
		 	case 5:
		 		item = (Element) items.elementAt(index);
		 		int margin=x;
		 		if (index==0){
		 			margin=x;
		 		}else{
		 			// Each later item lands left of the one before it by that item's width plus
		 			// spacing, so the items chain leftward.
		 			margin = ((Element) items.elementAt(index-1)).x - ((Element) items.elementAt(index-1)).boxWidth - spacing;
		 		}
					item.x += pending;
					if (item.x>=margin) {
						item.x = (short) margin;
						pending = 0;
						index++;
						if (index>=items.size()) done=false;
					}
		 		break;
		 	case 3:
		 	case 4:
		 		item = (Element) items.elementAt(index);
		 		int marginR=x;
		 		if (index==0){
		 			marginR=x;
		 		}else{
		 			marginR = ((Element) items.elementAt(index-1)).x + ((Element) items.elementAt(index-1)).boxWidth + spacing;
		 		}
					item.x -= pending;
					if (item.x<=marginR) {
						item.x = (short) marginR;
						pending = 0;
						index++;
						if (index>=items.size()) done=false;
					}
		 		break;
		 	case 7:
		 		item = (Element) items.elementAt(index);
				item.y += pending;
				if (item.y>=y) {
					item.y = y;
					pending = 0;
					index++;
					if (index>=items.size()) done=false;
				}
		 		break;
		 	case 8:
		 		item = (Element) items.elementAt(index);
				item.y -= pending;
				if (item.y<=y) {
					item.y = y;
					pending = 0;
					index++;
					if (index>=items.size()) done=false;
				}
		 		break;
		}
	}
	

	/**
	 * Puts every item back at its start and restarts the run.
	 */
	public final void reset() {
		layout();
	}
}
