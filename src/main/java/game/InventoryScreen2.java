/*
 * In mode 1 this screen adds a two-tab panel and, for the selected tab, draws sixteen item slots
 * from one of two item arrays on the Unit singleton, with stats and a header beside them. The
 * constructor lays out five Cursor groups per tab. getEvents turns the selected tab's groups into
 * targets with codes 1010 to 1014, and onAction maps a code plus a hovered index back to an item
 * index to open a popup. drawItems and onAction must share one mapping: group 0 holds items 0, 2,
 * 4, 6, 8; group 1 holds 1 to 9 odd; group 2 holds 10 to 13; groups 3 and 4 hold 14 and 15. In
 * other modes everything defers to Screen2.
 */
package game;

import java.util.Vector;

public class InventoryScreen2 extends Screen2 {
	/**
	 * Pixel size of one slot; every Cursor position and size below is derived from it.
	 */
	private int cellSize = 32;
	/**
	 * One row of Cursor groups per tab title; only rows 0 and 1 are filled, and selectTab skips
	 * null rows.
	 */
	private Cursor[][] tabSlots;
	private ListPanel tabPanel;

	public InventoryScreen2(final Base screenManager,
			final String[] titles) {
		super(screenManager, titles);
		final ListModel listModel;
		(listModel = new ListModel(500)).labels = com.game.text.Strings.tabLabels;
		this.tabPanel = new ListPanel(listModel, this.width,
				this.getContentY() - 3, this.getHeaderHeight() + 6, this);
		// Origin of the slot grid: 8 pixels right of the tab panel and 11 below the content top.
		int i = this.tabPanel.getRight() + 8;
		int j = this.getContentY() + 11;
		this.tabSlots = new Cursor[com.game.text.Strings.tabTitles.length][];
		this.tabSlots[0] = new Cursor[5];
		// Group 0 is a column 32 wide and 160 tall of five 32-pixel cells; group 1 is the same
		// column 160 pixels to the right.
		this.tabSlots[0][0] = new Cursor((byte) 1, i, j, this.cellSize,
				this.cellSize * 5, this.cellSize, 5, 1);
		this.tabSlots[0][1] = new Cursor((byte) 1, i + 160, j, this.cellSize,
				this.cellSize * 5, this.cellSize, 5, 1);
		// Group 2 is a row of four cells at x i+32, y j+128, spanning i+32 to i+160, just below
		// groups 3 and 4 at y j+96.
		this.tabSlots[0][2] = new Cursor((byte) 1, i + this.cellSize, j
				+ (this.cellSize << 2), this.cellSize << 2, this.cellSize,
				this.cellSize, 1, 4);
		this.tabSlots[0][3] = new Cursor((byte) 1, i + this.cellSize, j
				+ this.cellSize * 3, this.cellSize, this.cellSize, this.cellSize, 1, 1);
		this.tabSlots[0][4] = new Cursor((byte) 1, i + (this.cellSize << 2), j
				+ this.cellSize * 3, this.cellSize, this.cellSize, this.cellSize, 1, 1);
		// Tab 1 repeats tab 0's geometry exactly; only the item array drawn and clicked differs.
		this.tabSlots[1] = new Cursor[5];
		this.tabSlots[1][0] = new Cursor((byte) 1, i, j, this.cellSize,
				this.cellSize * 5, this.cellSize, 5, 1);
		this.tabSlots[1][1] = new Cursor((byte) 1, i + 160, j, this.cellSize,
				this.cellSize * 5, this.cellSize, 5, 1);
		this.tabSlots[1][2] = new Cursor((byte) 1, i + this.cellSize, j
				+ (this.cellSize << 2), this.cellSize << 2, this.cellSize,
				this.cellSize, 1, 4);
		this.tabSlots[1][3] = new Cursor((byte) 1, i + this.cellSize, j
				+ this.cellSize * 3, this.cellSize, this.cellSize, this.cellSize, 1, 1);
		this.tabSlots[1][4] = new Cursor((byte) 1, i + (this.cellSize << 2), j
				+ this.cellSize * 3, this.cellSize, this.cellSize, this.cellSize, 1, 1);
	}

	public void paint(final Graphics g) {
		try {
			super.paint(g);
			// Outside mode 1 only the base screen is painted.
			if (this.state.mode != 1) {
				return;
			}
			this.tabPanel.draw(g, 61);
			this.tabPanel.drawAt(g, this.x, this.y);
			// A selected index other than 0 or 1 draws no slots.
			switch (this.tabPanel.model.selected) {
			case 0: {
				this.drawItems(g, Unit.getInstance().tab0Items);
			}
				break;
			case 1: {
				this.drawItems(g, Unit.getInstance().tab1Items);
			}
				break;
			}
		} catch (Exception ex) {
			// Exceptions while painting are logged instead of propagated, so one bad frame does
			// not break the paint loop.
			Util.log(ex);
		}
	}

	public Vector getEvents() {
		final Vector buttons = super.getEvents();
		if (this.state.mode == 1) {
			// Slot targets get code 1010 plus the group index, so group 2 reports 1012; onAction
			// relies on this numbering.
			buttons.addElement(this.tabPanel.makeTarget());
			switch (this.tabPanel.model.selected) {
			case 0:
			case 1:
				for (int i = 0; i < this.tabSlots[this.tabPanel.model.selected].length; ++i) {
					buttons.addElement(this.tabSlots[this.tabPanel.model.selected][i]
							.newEvent(i + 1010, this));
				}
				break;
			}
		}
		return buttons;
	}

	public void onAction(final Event2 ev, final int pointerX,
			final int pointerY) {
		try {
			super.onAction(ev, pointerX, pointerY);
			if (this.state.mode != 1) {
				return;
			}
			// Reused for whichever tab is selected: it holds tab1Items when tab 1 is active.
			Item[] tab0Items = Unit.getInstance().tab0Items;
			if (this.tabPanel.model.selected == 1) {
				tab0Items = Unit.getInstance().tab1Items;
			}
			switch (ev.code) {
			case 1010:
				// selectTab clears every highlight and then marks the clicked cell, so only one
				// slot shows as hovered.
				this.selectTab(ev.source, ev.source.hoveredIndex);
				switch (ev.source.hoveredIndex) {
				case 0:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[0]);
					break;
				case 1:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[2]);
					break;
				case 2:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[4]);
					break;
				case 3:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[6]);
					break;
				case 4:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[8]);
					break;
				}
				break;
			// Odd items: for example, code 1011 with hovered index 2 opens item 5, the third cell
			// of the right column.
			case 1011:
				this.selectTab(ev.source, ev.source.hoveredIndex);
				switch (ev.source.hoveredIndex) {
				case 0:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[1]);
					break;
				case 1:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[3]);
					break;
				case 2:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[5]);
					break;
				case 3:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[7]);
					break;
				case 4:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[9]);
					break;
				}
				break;
			// Group 2 has only four cells, so there is no case for index 4.
			case 1012:
				this.selectTab(ev.source, ev.source.hoveredIndex);
				switch (ev.source.hoveredIndex) {
				case 0:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[10]);
					break;
				case 1:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[11]);
					break;
				case 2:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[12]);
					break;
				case 3:
					this.popup = this.makeElement(ev, (BaseScreen) this,
							tab0Items[13]);
					break;
				}
				break;
			case 1013:
				this.selectTab(ev.source, ev.source.hoveredIndex);
				this.popup = this.makeElement(ev, (BaseScreen) this,
						tab0Items[14]);
				break;
			case 1014:
				this.selectTab(ev.source, ev.source.hoveredIndex);
				this.popup = this.makeElement(ev, (BaseScreen) this,
						tab0Items[15]);
				break;
			case 500:
				// A negative hovered index means no tab was hit, so the selection is left
				// unchanged.
				if (ev.source.hoveredIndex >= 0) {
					this.tabPanel.select(ev.source.hoveredIndex);
				}
				break;
			}
		} catch (Exception ex) {
			Util.log(ex);
		}
	}

	private void drawItems(final Graphics g, Item[] items) {
		try {
			Item item = null;
			// left column holds the even item slots
			for (int i = 0; i < this.tabSlots[this.tabPanel.model.selected][0].itemCount; ++i) {
				switch (i) {
				case 0: {
					item = items[0];
				}
					break;
				case 1: {
					item = items[2];
				}
					break;
				case 2: {
					item = items[4];
				}
					break;
				case 3: {
					item = items[6];
				}
					break;
				case 4: {
					item = items[8];
				}
					break;
				}
				// Rows step down by itemSize; for example, row 2 is drawn 64 pixels below the
				// column's top.
				this.drawSlot(
						g,
						this.tabSlots[this.tabPanel.model.selected][0].x,
						this.tabSlots[this.tabPanel.model.selected][0].y + i
								* this.tabSlots[this.tabPanel.model.selected][0].itemSize,
						item,
						i == this.tabSlots[this.tabPanel.model.selected][0].hoveredIndex,
						com.game.text.Strings.leftSlotLabels[i]);
			}
			// right column holds the odd item slots
			for (int i = 0; i < this.tabSlots[this.tabPanel.model.selected][1].itemCount; ++i) {
				switch (i) {
				case 0: {
					item = items[1];
				}
					break;
				case 1: {
					item = items[3];
				}
					break;
				case 2: {
					item = items[5];
				}
					break;
				case 3: {
					item = items[7];
				}
					break;
				case 4: {
					item = items[9];
				}
					break;
				}
				this.drawSlot(
						g,
						this.tabSlots[this.tabPanel.model.selected][1].x,
						this.tabSlots[this.tabPanel.model.selected][1].y + i
								* this.tabSlots[this.tabPanel.model.selected][1].itemSize,
						item,
						i == this.tabSlots[this.tabPanel.model.selected][1].hoveredIndex,
						com.game.text.Strings.rightSlotLabels[i]);
			}
			// The bottom row steps across by cellSize and is bounded by the group's column count,
			// four.
			for (int i = 0; i < this.tabSlots[this.tabPanel.model.selected][2].columns; ++i) {
				switch (i) {
				case 0: {
					item = items[10];
				}
					break;
				case 1: {
					item = items[11];
				}
					break;
				case 2: {
					item = items[12];
				}
					break;
				case 3: {
					item = items[13];
				}
					break;
				}
				this.drawSlot(
						g,
						this.tabSlots[this.tabPanel.model.selected][2].x
								+ i
								* this.cellSize,
						this.tabSlots[this.tabPanel.model.selected][2].y,
						item,
						i == this.tabSlots[this.tabPanel.model.selected][2].hoveredIndex,
						com.game.text.Strings.bottomSlotLabels[i]);
			}
			this.drawSlot(
					g,
					this.tabSlots[this.tabPanel.model.selected][3].x,
					this.tabSlots[this.tabPanel.model.selected][3].y, items[14],
					this.tabSlots[this.tabPanel.model.selected][3].hoveredIndex == 0,
					com.game.text.Strings.extraSlotLabels[0]);
			this.drawSlot(
					g,
					this.tabSlots[this.tabPanel.model.selected][4].x,
					this.tabSlots[this.tabPanel.model.selected][4].y, items[15],
					this.tabSlots[this.tabPanel.model.selected][4].hoveredIndex == 0,
					com.game.text.Strings.extraSlotLabels[1]);
			// Stats are computed from the array being shown; tick / 8 % 2 alternates between 0 and
			// 1 every eight ticks.
			Unit.getInstance()
					.drawStats(
							g,
							190,
							120,
							Unit.getInstance().computeStats(items, false),
							Game.getWorld().tick / 8 % 2,
							Unit.getInstance().secondaryFrame,
							false);
			Unit.getInstance().drawHeader(g, 190,
					68);
		} catch (Exception ex) {
			Util.log(ex);
		}
	}

	private void selectTab(final ScrollBar row, final int i) {
		// Highlights are cleared on every tab, not just the visible one, so switching tabs shows
		// no stale highlight.
		for (int j = 0; j < this.tabSlots.length; ++j) {
			if (this.tabSlots[j] != null) {
				for (int k = 0; k < this.tabSlots[j].length; ++k) {
					if (this.tabSlots[j][k] != null) {
						this.tabSlots[j][k].hoveredIndex = -1;
					}
				}
			}
		}
		row.hoveredIndex = i;
	}

	/**
	 * In mode 1 this returns the current tab's array and tags the item with bag 2 for tab 0 or 3
	 * for tab 1. In the default mode the bag is 0; other modes leave the bag unchanged.
	 */
	public final Item[] getSourceBag(final Item item) {
		Item[] allItems = Unit.getInstance().allItems;
		// Mode 1 is tested first, so it wins even when getDefaultMode also returns 1.
		if (this.state.mode == 1) {
			if (this.tabPanel.model.selected == 0) {
				allItems = Unit.getInstance().tab0Items;
				item.bag = 2;
			} else {
				allItems = Unit.getInstance().tab1Items;
				item.bag = 3;
			}
		} else if (this.state.mode == this.getDefaultMode()) {
			item.bag = 0;
		}
		return allItems;
	}

	/** The equipment tab (1) lists a bag too, so the item menu offers Place there as on the inventory tab. */
	@Override
	public int getSubTab() {
		// In mode 1 the sub-tab is always reported as 0, whatever the base class would return.
		return this.state.mode == 1 ? 0 : super.getSubTab();
	}

	public final int getPageCount() {
		// The tabbed view reports zero pages, so no base paging is offered in mode 1.
		if (this.state.mode == 1) {
			return 0;
		}
		return super.getPageCount();
	}
}
