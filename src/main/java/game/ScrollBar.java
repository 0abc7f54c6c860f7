/*
 * Scroll state for a list of equal-sized items, vertical when orientation is 1 and horizontal when
 * it is 0. setItems or setItemLayout fix the pixel range from minOffset to maxOffset. page is the
 * target first item, and each animate call eases offset towards page times itemSize. A gesture
 * runs onPress, onDrag, onRelease and then consumeChange: the press records lastPage and the item
 * under the pointer, drags move page from lastPage, and the release either keeps the scroll or
 * picks the pressed item into hoveredIndex. drawClipped prepares the graphics for the items, and
 * drawScrollbar paints a fading indicator.
 */
package game;

public class ScrollBar extends Element
{
	public byte orientation;
	public int itemCount;
	public int itemSize;
	/**
	 * The target index of the first item; animate turns it into scrollOffset.
	 */
	public int page;
	/**
	 * Pixel bounds of the scroll; when items overflow, minOffset goes negative and maxOffset grows
	 * by spacing items of slack.
	 */
	public int minOffset;
	public int maxOffset;
	public int offset;
	public int scrollOffset;
	/**
	 * Slack in whole items added at each end of the range; the constructor uses 1.
	 */
	public int spacing;
	public boolean enabled;
	/**
	 * The item picked by the last release, or -1 when there was none or the gesture scrolled.
	 */
	public int hoveredIndex;
	/**
	 * The item under the press in content coordinates, or -1 outside a gesture.
	 */
	public int hitIndex;
	/**
	 * The page at the press, or -1 between gestures; onDrag measures from it.
	 */
	public int lastPage;
	/** Second names other screens read: rowHeight and cellSize are itemSize, rowCount and count are itemCount, scrollY is offset (kept in step where those are set). */
	public int rowHeight;
	public int cellSize;
	public int rowCount;
	public int count;
	public int scrollY;
	/** Second names of hitIndex (kept in step where it is set). */
	public int pressedIndex;
	public int pointerId;
	
	private int dragX;
	private int dragY;
	/**
	 * Indicator track length: the height given to the constructor less 20.
	 */
	private int trackLength;
	private long animStart;
	
	private int stepDelta;
	/**
	 * Leftover sixteenths of a pixel carried between animate steps.
	 */
	private int stepRemainder;
	
	public ScrollBar(byte orient, int x, int y, int w, int h, int itemHeight, int itemCount)
	{
		this.hoveredIndex = -1;
		this.hitIndex = -1;
		this.pressedIndex = this.pointerId = -1;
		this.lastPage = -1;
		this.orientation = orient;
		this.setPosition(x, y);
		this.setSize(w, h);
		// setItems runs after setSize because the range depends on the view's height or width.
		this.setItems(1, itemHeight, itemCount);
		this.trackLength = h - 20;
	}
	
	/**
	 * Vertical example with height 100, 20 items of 13 and spacing 1: the 260 pixels overflow, so
	 * minOffset is -13, and maxOffset 160 rounds up to 169 and then becomes 182.
	 */
	public void setItems(int offset, int itemHeight, int itemCount)
	{
		this.spacing = offset;
		if (this.orientation == 1)
		{
			this.itemSize = itemHeight;
			this.itemCount = itemCount;
			this.rowHeight = this.cellSize = this.itemSize;
			this.rowCount = this.count = this.itemCount;
			if (this.height < itemCount * itemHeight)
			{
				this.minOffset = -(itemHeight * this.spacing);
				this.maxOffset = itemCount * itemHeight - this.height;
				if (this.maxOffset % itemHeight != 0)
				{
					this.maxOffset = this.maxOffset / itemHeight * itemHeight + itemHeight;
				}
				this.maxOffset += itemHeight * this.spacing;
			}
			else
			{
				// When everything fits, the range becomes 0 to 0, because the negative maxOffset
				// is raised to 0 below.
				this.minOffset = 0;
				this.maxOffset = itemCount * itemHeight - this.height;
			}
			if (this.maxOffset < 0)
			{
				this.maxOffset = 0;
			}
		}
		else if (this.orientation == 0)
		{
			this.setItemLayout(itemHeight, itemCount);
		}
	}
	
	public void animate()
	{
		try
		{
			// The page is clamped in whole items, which here allows a negative page down to
			// minOffset / itemSize.
			if (this.page < this.minOffset / this.itemSize)
			{
				this.page = this.minOffset / this.itemSize;
			}
			if (this.page > this.maxOffset / this.itemSize)
			{
				this.page = this.maxOffset / this.itemSize;
			}
			this.scrollOffset = this.page * this.itemSize;
			if (this.scrollOffset < this.minOffset)
			{
				this.scrollOffset = this.minOffset;
			}
			if (this.scrollOffset > this.maxOffset)
			{
				this.scrollOffset = this.maxOffset;
			}
			// Moves the offset towards the target in fixed-point steps of 1/16
			if (this.offset != this.scrollOffset)
			{
				// Each step moves a quarter of the gap, kept in sixteenths: going from offset 0 to
				// a target of 52 moves 13 on the first step, then 9 with 12 carried.
				this.stepDelta = this.scrollOffset - this.offset << 2;
				this.stepRemainder += this.stepDelta;
				this.offset += this.stepRemainder >> 4;
				this.scrollY = this.offset;
				this.stepRemainder &= 0xF;
				this.animStart = System.currentTimeMillis();
			}
		}
		catch (Exception ex)
		{
			// A zero itemSize throws at the first division, so the step is only logged and nothing
			// moves.
			Util.logError(ex);
		}
	}
	
	/**
	 * Clears the last pick, fixes page into range and keeps it in lastPage; with offset 26, a
	 * press at y 30 over items of 13 gives hitIndex 4.
	 */
	public void onPress(int trackX, int trackY)
	{
		this.hoveredIndex = -1;
		this.clampPage();
		this.lastPage = this.page;
		if (this.orientation == 1 && this.itemSize != 0)
		{
			this.hitIndex = (this.offset + trackY) / this.itemSize;
		}
		else if (this.orientation == 0 && this.itemSize != 0)
		{
			this.hitIndex = (this.offset + trackX) / this.itemSize;
		}
		this.pressedIndex = this.pointerId = this.hitIndex;
	}
	
	public void onDrag(int distanceX, int distanceY)
	{
		// Items taller than 30 amplify drags by size / (30 - (size - 30) / 2), with size capped at
		// 55: 40 gives 40/25 and 55 gives 55/18.
		if (this.itemSize > 30)
		{
			int size = this.itemSize;
			if (size > 55)
			{
				size = 55;
			}
			int divisor;
			if ((divisor = 30 - (size - 30) / 2) <= 0)
			{
				divisor = 1;
			}
			distanceX = distanceX * size / divisor;
			distanceY = distanceY * size / divisor;
		}
		if (this.orientation == 1 && this.itemSize != 0)
		{
			// page is rebuilt from lastPage on each call, so the distance counts from the press;
			// dragging up 39 over items of 13 moves three items further.
			this.page = this.lastPage - distanceY / this.itemSize;
		}
		else if (this.orientation == 0 && this.itemSize != 0)
		{
			this.page = this.lastPage - distanceX / this.itemSize;
		}
	}
	
	public void onRelease(int trackX, int trackY)
	{
		this.clampPage();
		// A changed page means the gesture scrolled, so nothing is picked; otherwise the item is
		// picked only when the release lands on the pressed item and that item is below itemCount.
		if (this.lastPage != this.page)
		{
			this.hoveredIndex = -1;
		}
		else if ((this.orientation == 1 && this.itemSize != 0 && this.hitIndex < this.itemCount && this.hitIndex == (this.offset + trackY) / this.itemSize) || (this.orientation == 0 && this.itemSize != 0 && this.hitIndex < this.itemCount && this.hitIndex == (this.offset + trackX) / this.itemSize))
		{
			this.hoveredIndex = this.hitIndex;
		}
		// Only a pick plays the click, since onPress cleared hoveredIndex.
		if (this.hoveredIndex >= 0)
		{
			SoundManager.instance().playClick();
		}
	}
	
	/**
	 * Returns true when the gesture scrolled; both paths clear the press indices and set lastPage
	 * back to -1.
	 */
	public boolean consumeChange()
	{
		if (this.lastPage != this.page)
		{
			this.hitIndex = -1;
			this.pressedIndex = this.pointerId = -1;
			this.lastPage = -1;
			return true;
		}
		this.hitIndex = -1;
		this.pressedIndex = this.pointerId = -1;
		this.lastPage = -1;
		return false;
	}
	
	public final void reset()
	{
		this.clampPage();
		this.hoveredIndex = -1;
		this.hitIndex = -1;
		this.pressedIndex = this.pointerId = -1;
	}
	
	public final void setPage(int index)
	{
		try
		{
			this.page = index;
			this.clampPage();
		}
		catch (Exception ex)
		{
			Util.logError(ex);
		}
	}
	
	/**
	 * Keeps page from 0 to maxOffset / itemSize - 1, so maxOffset 182 with items of 13 gives 13;
	 * when maxOffset is 0 that bound is -1, and since it is checked second it wins.
	 */
	public void clampPage()
	{
		try
		{
			if (this.page < 0)
			{
				this.page = 0;
			}
			if (this.page > this.maxOffset / this.itemSize - 1)
			{
				this.page = this.maxOffset / this.itemSize - 1;
			}
		}
		catch (Exception ex)
		{
			Util.logError(ex);
		}
	}
	
	/**
	 * The first argument is stored as itemSize and the second as itemCount; the range uses
	 * spacing, which setItems sets before calling here.
	 */
	public final void setItemLayout(int offset, int itemHeight)
	{
		this.itemSize = offset;
		this.itemCount = itemHeight;
		this.rowHeight = this.cellSize = this.itemSize;
		this.rowCount = this.count = this.itemCount;
		if (this.width < itemHeight * offset)
		{
			this.minOffset = -(offset * this.spacing);
			this.maxOffset = itemHeight * offset - this.width;
			if (this.maxOffset % offset != 0)
			{
				this.maxOffset = this.maxOffset / offset * offset + offset;
			}
			this.maxOffset += offset * this.spacing;
		}
		else
		{
			this.minOffset = 0;
			this.maxOffset = itemHeight * offset - this.width;
		}
		if (this.maxOffset < 0)
		{
			this.maxOffset = 0;
		}
	}
	
	/**
	 * Clips to maxW by maxH at the list's place and then shifts by -offset along the axis, so item
	 * i drawn at i * itemSize appears scrolled; the origin stays moved afterwards.
	 */
	public void drawClipped(Graphics g, int offsetX, int offsetY, int maxW, int maxH)
	{
		setOrigin(g, offsetX + this.x, offsetY + this.y);
		g.clipRect(0, 0, maxW, maxH);
		if (this.orientation == 1)
		{
			g.translate(0, -this.offset);
		}
		else if (this.orientation == 0)
		{
			g.translate(-this.offset, 0);
		}
	}
	
	public final void drawAt(Graphics g, int offsetX, int offsetY)
	{
		setOrigin(g, offsetX + this.x, offsetY + this.y);
	}
	
	public final Event2 newEvent(int id, Listener to)
	{
		// Regions hold both corners, so the right and bottom edges are x plus width and y plus
		// height.
		return new Event2(id, this.x, this.y, this.x + this.width, this.y + this.height, this, to);
	}
	
	public final Event2 newEvent(int id, BaseScreen to, Object tag)
	{
		return new Event2(id, this.x, this.y, this.x + this.width, this.y + this.height, this, to, tag);
	}
	
	public final Event2 newEvent(int id, int x, int y, Screen to)
	{
		return new Event2(id, this.x + x, this.y + y, this.x + x + this.width, this.y + y + this.height, this, to);
	}
	
	/**
	 * True for indexes from page - 1 to page + 1 plus the items that fit: with height 100 and
	 * items of 13, 7 fit, so page 3 covers 2 to 11.
	 */
	public final boolean isVisibleIndex(int index)
	{
		int max;
		if (this.orientation == 1)
		{
			max = this.height / this.itemSize;
		}
		else
		{
			max = this.width / this.itemSize;
		}
		if (this.page - 1 <= index && index <= this.page + 1 + max)
		{
			return true;
		}
		return false;
	}
	
	public final boolean isNearView(int itemPosition)
	{
		// Works in pixels with one item of margin on each side, and measures against height in
		// either orientation.
		if (this.offset - this.itemSize <= itemPosition && itemPosition <= this.offset + this.itemSize + this.height)
		{
			return true;
		}
		return false;
	}
	
	public final void drawScrollbar(Graphics g)
	{
		if (this.orientation == 1 && this.itemCount * this.itemSize > this.height)
		{
			float blend;
			// Track position is offset / (maxOffset - itemSize), capped so a thumb of itemSize
			// fits: maxOffset 182, items of 13 and offset 84 give about 0.5.
			if ((blend = this.offset / (float)(this.maxOffset - this.itemSize)) < 0.0f)
			{
				blend = 0.0f;
			}
			if (blend > 1.0f - this.itemSize / (float)this.trackLength)
			{
				blend = 1.0f - this.itemSize / (float)this.trackLength;
			}
			short trackY = (short)((this.y < 0) ? 0 : this.y);
			int trackScroll;
			if ((trackScroll = (int)(trackY + blend * this.trackLength)) < 0)
			{
				trackScroll = 0;
			}
			// Fades out after scrolling stops, down to a minimum opacity
			int opacity;
			// Opacity is 100 when scrolling moves and loses 100 per second down to a floor of 30,
			// so half a second after the last move it is 50.
			if ((opacity = (int)(100.0f - (System.currentTimeMillis() - this.animStart) / 1000.0f * 100.0f)) < 30)
			{
				opacity = 30;
			}
			g.setAlpha(opacity);
			g.setFill(1345395720);
			// The track sits 10 right of the list and 20 below trackY, which is the list's y, or 0
			// when that is negative.
			g.fillRect(this.x + this.width + 10 + this.dragX, trackY + 20 + this.dragY, 2, this.trackLength);
			g.alpha = 1.0f;
			g.setFill(1358542432);
			g.fillRect(this.x + this.width + 10 + this.dragX, trackScroll + 20 + this.dragY, 2, this.itemSize);
		}
	}
	
	public final void drawWithOffset(Graphics g, int offsetX, int offsetY)
	{
		// The offsets are kept, so later drawScrollbar calls use them too.
		this.dragX = offsetX;
		this.dragY = offsetY;
		this.drawScrollbar(g);
	}
	
	// ---- menus and settings
	
	public final Event2 createEvent(int id, Listener to)
	{
		return this.newEvent(id, to);
	}
	
	public final Event2 createEvent(int id, BaseScreen to, Object tag)
	{
		return this.newEvent(id, to, tag);
	}
	
	public void update()
	{
		this.animate();
	}
	
	// ---- items
	
	public final boolean isRowVisible(int index)
	{
		return this.isVisibleIndex(index);
	}
	
	public final Event2 toEvent(int id, Listener to)
	{
		return this.newEvent(id, to);
	}
	
	public final Event2 toWidget(int id, Listener to)
	{
		return this.newEvent(id, to);
	}
	
	public final void draw(Graphics g)
	{
		this.drawScrollbar(g);
	}
	
	public final void tick()
	{
		this.animate();
	}
	
	// ---- social
	
	public final boolean isVisible(int index)
	{
		return this.isVisibleIndex(index);
	}
	
	public final void drawIndicator(Graphics g, int offsetX, int offsetY)
	{
		this.drawWithOffset(g, offsetX, offsetY);
	}
	
	// ---- market
	
	public final Event2 toClickable(int id, Listener to)
	{
		return this.newEvent(id, to);
	}
	
	/**
	 * Despite its name, this overload only builds a region event and leaves the press state alone.
	 */
	public final Event2 onPress(int id, Listener to)
	{
		return this.newEvent(id, to);
	}
	
	public final void drawScrollBar(Graphics g, int offsetX, int offsetY)
	{
		this.drawWithOffset(g, offsetX, offsetY);
	}
	
	// ---- widgets: the names other lists use
	
	public final Event2 hitIndex(int id, int x, int y, Screen to)
	{
		return this.newEvent(id, x, y, to);
	}
}
