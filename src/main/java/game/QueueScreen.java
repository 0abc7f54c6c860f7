/*
 * Shows two lists of records on tabs and exchanges them with the server through packets. Tab 0
 * lists GameWorld.rightSlots with six filter buttons, a level dropdown and four page buttons. Tab
 * 1 lists GameWorld.cards and has a form (item icon, amount field, fee dropdown, submit) for
 * listing pendingItem. switchPanel points queue, activePanel, activeFrames and activeButtons at
 * one tab's set, and update, paint, getEvents and onAction all work through those references. Row
 * taps arrive as events 7000+i and thumbnail taps as 8000+i; the confirm dialogs are opened with
 * ids 2000 (buy) and 2010 (remove), which onAction handles.
 */
package game;

import java.util.Vector;

public final class QueueScreen extends Screen2 {
	/**
	 * Rows of the selected tab: the array GameWorld.rightSlots (tab 0) or GameWorld.cards (tab 1)
	 * held when switchPanel last ran. If GameWorld later replaces that array, this field keeps the
	 * old one until switchPanel runs again.
	 */
	public SaveRecord[] queue;
	private ScrollBar buildPanel;
	private ScrollBar upgradePanel;
	private ScrollBar activePanel;
	private Cell[] buildFrames;
	private Cell[] upgradeFrames;
	private ScrollBar[] activeFrames;
	private Button2[] buildButtons;
	private Button2[] upgradeButtons;
	private Button2[] activeButtons;
	private ScrollBar iconPanel;
	/**
	 * Row last tapped, used to index queue; -1 means none. onAction sets it back to -1 on every
	 * action in mode 0 before it reads the new event.
	 */
	public int selectedIndex;
	public ListPanel2 tabBar;
	/** The buy/sell strip under the name ItemMenu uses (the same object). */
	public ListPanel2 pager;
	/**
	 * Item placed in the listing form on tab 1; null means none is chosen. returnItems puts it
	 * back into worldItems at its slot, and a sent listing clears it.
	 */
	public Item pendingItem;
	private String[] labels;
	/**
	 * Listing fee for each fee option, indexed by the fee dropdown's selection: option 3 costs 60.
	 */
	private int[] costs;
	/**
	 * Index 0 is the level dropdown on tab 0, index 1 the fee dropdown on tab 1.
	 */
	private DropdownList[] levelButtons;
	public Banner2 costField;
	public int pageIndex;
	/**
	 * Kind of the last tap, set in onAction: 1 a row, 2 a row's thumbnail, 3 the item icon on tab
	 * 1.
	 */
	public int mode;
	/**
	 * Shared by the six filter buttons; its selected value is the filter byte that requestPage
	 * sends, and it starts from GameWorld.selectedFilter.
	 */
	private Toggle savedSelection;
	/**
	 * Record waiting for the remove confirmation. It is kept here because selectedIndex has
	 * already been reset to -1 when case 2010 runs.
	 */
	private SaveRecord pendingSlot;

	public QueueScreen(GameWorld world) {
		super(world, new String[]{com.game.text.Strings.queueTitle});
		this.selectedIndex = -1;
		this.labels = com.game.text.Strings.queueTabLabels;
		this.costs = new int[]{10, 20, 30, 60, 100};
		this.levelButtons = new DropdownList[2];
		this.setSize(this.width, this.height + 20);
		// Both lists start empty, so the two panels built below have no rows until they are built
		// again.
		GameWorld.getInstance().rightSlots = new SaveRecord[0];
		GameWorld.getInstance().cards = new SaveRecord[0];

		// Tab header
		this.tabBar = this.pager = new ListPanel2(new ListModel(1001, this.labels), 4, this.getHeight(), this.width - 8, 84, (BaseScreen) this);
		
		// Lists the entries of Game's current option list; its selection is the first byte of
		// every page request.
		this.levelButtons[0] = new DropdownList(10, 72 + 1, 85, 7,
				new ListModel(1000, Game.getInstance().optionLists[Game.getInstance().optionListIndex]),
				this, 0, true);

		// Filter options sharing one toggle
		this.savedSelection = new Toggle(1000, GameWorld.getInstance().selectedFilter);
		// Filter buttons stacked 19 pixels apart; the second addItem argument is the tab the
		// widget belongs to.
		this.tabBar.addItem(new Button(10, 111, com.game.text.Strings.queueFilterOption1, this, this.savedSelection), 0);
		this.tabBar.addItem(new Button(10, 130, com.game.text.Strings.queueFilterOption2, this, this.savedSelection), 0);
		this.tabBar.addItem(new Button(10, 149, com.game.text.Strings.queueFilterOption3, this, this.savedSelection), 0);
		this.tabBar.addItem(new Button(10, 168, com.game.text.Strings.queueFilterOption4, this, this.savedSelection), 0);
		this.tabBar.addItem(new Button(10, 187, com.game.text.Strings.queueFilterOption5, this, this.savedSelection), 0);
		this.tabBar.addItem(new Button(10, 206, com.game.text.Strings.queueFilterOption6, this, this.savedSelection), 0);
		// The level dropdown goes after the filters: its open list lies over them and must be painted
		// (and take taps) above them.
		this.tabBar.addItem(this.levelButtons[0], 0);
		
		// Pagination buttons
		Button2 greenNext = new Button2(171, this.getBottom() + 14, "", this, 1012, 286);
		// Page buttons, left to right at x 146, 171, 218 and 243, send 1011 (first page), 1012
		// (previous), 1013 (next) and 1014 (last); the button held in greenNext sends 1012.
		Button2 mgnext = greenNext;
		Button2 mbutton = greenNext;
		greenNext.rotation = -360;
		this.tabBar.addItem(mgnext, 0);
		
		Button2 greenPrev = new Button2(146, this.getBottom() + 14, "", this, 1011, 287);
		Button2 btest = greenPrev;
		Button2 bbutton = greenPrev;
		greenPrev.rotation = -360;
		this.tabBar.addItem(btest, 0);
		
		this.tabBar.addItem(new Button2(218, this.getBottom() + 14, "", this, 1013, 286), 0);
		this.tabBar.addItem(new Button2(243, this.getBottom() + 14, "", this, 1014, 287), 0);
		
		// Built after tabBar exists, so the switchPanel call inside can point the active
		// references at tab 0's set. The icon panel below is the tap target for tab 1's item slot
		// (event 1002).
		this.buildBuildPanel();
		this.iconPanel = new ScrollBar((byte) 0, 11, this.getHeight() + 32, 28, 28, 28, 1);

		// Submit button
		Button2 ms5;
		(ms5 = new Button2(45, 64, com.game.text.Strings.queueSubmitLabel, this, 1010, 15)).resize(45, 22);
		// Submit button of tab 1; its event 1010 sends the listing.
		this.tabBar.addItem(ms5, 1);
		
		// Amount field
		this.costField = new Banner2(10, 105, 80, "", this, 0);
		this.tabBar.addItem(this.costField, 1);
		
		// Fee option dropdown
		ListModel l;
		(l = new ListModel(200)).labels = com.game.text.Strings.queueFeeOptions;
		l.selected = 0;
		// Fee dropdown; its selection indexes costs and is sent as the fee byte of the listing
		// packet.
		this.levelButtons[1] = new DropdownList(10, 165, 80, 5, l, this, 1, true);
		this.tabBar.addItem(this.levelButtons[1], 1);
		
		this.buildUpgradePanel();
		this.tabBar.collectItems(getLevelWidgets());
		// Opens on tab 0, asks for the first page with the saved filter, then sends packet 100.
		this.onTab(0);
		this.sendSelection();
		sendClaim();
	}

	@Override
	public final void loadItems() {
		// Sized for every world item, but only the first count entries are filled and the rest
		// stay null. Example: 5 world items of which two are unequipped with ownerId -1 give
		// items[0] and items[1] set, followed by three nulls.
		this.items = new Item[Unit.getInstance().worldItems.length];
		int count = 0;

		for(int i = 0; i < Unit.getInstance().worldItems.length; ++i) {
			if(Unit.getInstance().worldItems[i] != null && !Unit.getInstance().worldItems[i].equipped && Unit.getInstance().worldItems[i].ownerId == -1L) {
				this.items[count++] = Unit.getInstance().worldItems[i];
			}
		}

	}

	/**
	 * Asks for a page with packet 101: level selection, GameWorld.selectedFilter, then pageIndex.
	 * requestPage sends the same layout but takes the filter from the toggle and the page from its
	 * argument.
	 */
	public final void sendSelection() {
		try {
			Packet packet;
			(packet = new Packet((byte) 101)).write(this.levelButtons[0].listData.selected);
			packet.write(GameWorld.getInstance().selectedFilter);
			packet.writeInt(this.pageIndex);
			packet.send();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	private void requestPage(int page) {
		try {
			Packet packet;
			(packet = new Packet((byte) 101)).write(this.levelButtons[0].listData.selected);
			packet.write(this.savedSelection.selected);
			packet.writeInt(page);
			packet.send();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Packet 100 with no body; the constructor sends it after the first page request.
	 */
	public static void sendClaim() {
		try {
			new Packet((byte) 100).send();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public final int getSelectedTab() {
		return this.tabBar.model.selected;
	}

	public final void buildBuildPanel() {
		// One row per rightSlots entry. Each row's button sits at x 164, 6 pixels below its row
		// top. Its Cell frame has the button's size and is moved onto the button by getEvents.
		this.buildPanel = new ScrollBar((byte) 1, 100, 72, this.width - 104, 136, 34, GameWorld.getInstance().rightSlots.length);
		this.buildButtons = new Button2[GameWorld.getInstance().rightSlots.length];
		this.buildFrames = new Cell[GameWorld.getInstance().rightSlots.length];

		for(int i = 0; i < GameWorld.getInstance().rightSlots.length; ++i) {
			this.buildButtons[i] = new Button2(164, 6 + i * this.buildPanel.itemSize, "", this, 1000, -5);
			this.buildButtons[i].resize(26, 20);
			this.buildFrames[i] = new Cell(0, 0, this.buildButtons[i].width, this.buildButtons[i].height, this.buildButtons[i].height, this.buildPanel);
		}

		// Refreshes the active references, so the new panel takes the old one's place when tab 0
		// is selected.
		this.switchPanel();
	}

	public final void buildUpgradePanel() {
		// Same steps as buildBuildPanel, for the cards of tab 1.
		this.upgradePanel = new ScrollBar((byte) 1, 100, 72, this.width - 104, 136, 34, GameWorld.getInstance().cards.length);
		this.upgradeButtons = new Button2[GameWorld.getInstance().cards.length];
		this.upgradeFrames = new Cell[GameWorld.getInstance().cards.length];

		for(int i = 0; i < GameWorld.getInstance().cards.length; ++i) {
			this.upgradeButtons[i] = new Button2(164, 6 + i * this.upgradePanel.itemSize, "", this, 1000, -5);
			this.upgradeButtons[i].resize(26, 20);
			this.upgradeFrames[i] = new Cell(0, 0, this.upgradeButtons[i].width, this.upgradeButtons[i].height, this.upgradeButtons[i].height, this.upgradePanel);
		}

		this.switchPanel();
	}

	@Override
	public final void update() {
		try {
			super.update();
			// Outside mode 0 only the item list is refreshed, and rows are not updated.
			if(this.state.mode != 0) {
				this.loadItems();
				return;
			}

			this.tabBar.resetScroll();
			this.activePanel.update();
			for(int i = 0; i < this.activeButtons.length; ++i) {
				this.activeButtons[i].update();
				this.activeFrames[i].update();
				// A row shows as pressed while its frame holds a pointer
				if(this.activeFrames[i].hitIndex != -1) {
					this.activeButtons[i].pressed = true;
				} else {
					this.activeButtons[i].pressed = false;
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		try {
			super.paint(graphics);
			// Outside mode 0 only the base screen is painted.
			if(this.state.mode != 0) {
				return;
			}
			this.tabBar.drawContent(graphics);
			this.setOrigin(graphics, this.x + 4, this.y + this.getHeight() + 22);
			this.drawPanelFrame(graphics, -3, 0, 100, this.getBottom() - this.getHeight() + 10, 4, 55, 56);
			try {
				this.drawHeader(graphics, this.activePanel);
				graphics.setColor(7049372);
				int queueLength = this.queue.length;

				if(this.tabBar.model.selected == 0 && queueLength > 3) {
				} else if(this.tabBar.model.selected != 0) {
				}

				if(this.tabBar.model.selected == 0) {
					TextRenderer.drawText(TextRenderer.headerFont, graphics, com.game.text.Strings.queueFirstTabHeader, 5, -10, 0, -6488, -10275328);
				} else {
					TextRenderer.drawText(TextRenderer.headerFont, graphics, com.game.text.Strings.queueSecondTabHeader, 5, -10, 0, -6488, -10275328);
				}

				TextRenderer.drawText(TextRenderer.headerFont, graphics, com.game.text.Strings.queueMiddleHeader, 114, -10, 0, -6488, -10275328);
				TextRenderer.drawText(TextRenderer.headerFont, graphics, com.game.text.Strings.queueRightHeader, 166, -10, 0, -6488, -10275328);
				if(this.tabBar.model.selected == 0) {
					// The page number is shown one-based: pageIndex 0 shows 1.
					TextRenderer.drawText(TextRenderer.numberFont, graphics, new StringBuilder().append(this.pageIndex + 1).toString(), 103, 146, 2, -1, -16777216);
				}

				this.drawBackground(graphics, this.activePanel);
				int savedX = graphics.originX;
				int savedY = graphics.originY;

				for(int i = 0; i < this.activePanel.itemCount; ++i) {
					if(this.activePanel.isRowVisible(i)) {
						// Only rows the panel reports as visible are drawn; each row's y steps by
						// itemSize.
						this.drawSlotFrame(graphics, 2, i * this.activePanel.itemSize, this.activePanel.width - 4, this.activePanel.itemSize - 1, -13, 84, 5, 1, 1);
						this.drawSlotThumb(graphics, 5, 2 + i * this.activePanel.itemSize, this.queue[i].item, this.selectedIndex == i);
						TextRenderer.drawText(TextRenderer.normalFont, graphics, this.queue[i].name, 38, 10 + i * this.activePanel.itemSize, 0, -1, -16777216);
						TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.pricePrefix + " " + Util.formatNumber(this.queue[i].price), 38, 23 + i * this.activePanel.itemSize, 0, -3089954, -16777216);
						int secondsLeft;
						// endTime is in seconds and the clock in milliseconds, hence the division.
						// Example: 3600 seconds left shows the time-left label and
						// formatTime(3600); 45 seconds left, or an end already past, shows the two
						// expiring labels.
						if((secondsLeft = (int)(this.queue[i].endTime - Util.currentTime() / 1000L)) >= 60) {
							TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.timeLeftLabel, 137, 9 + i * this.activePanel.itemSize, 2, -6488, -10275328);
							TextRenderer.drawText(TextRenderer.normalFont, graphics, Util.formatTime(secondsLeft), 137, 21 + i * this.activePanel.itemSize, 2, -6488, -10275328);
						} else {
							TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.expiringLabels[0], 137, 9 + i * this.activePanel.itemSize, 2, -6488, -10275328);
							TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.expiringLabels[1], 137, 21 + i * this.activePanel.itemSize, 2, -6488, -10275328);
						}

						// The button is drawn at its own origin, then the row origin is restored
						// for the next row.
						int baseX = graphics.originX;
						int baseY = graphics.originY;
						this.setOrigin(graphics, baseX + this.activeButtons[i].x, baseY + this.activeButtons[i].y);
						this.activeButtons[i].draw(graphics);
						this.setOrigin(graphics, baseX, baseY);
					}
				}

				this.drawFooter(graphics);
			} catch (Exception e) {
				Util.logError(e);
			}

			// Captions for the selected tab, drawn from the window origin.
			this.setOrigin(graphics, this.x, this.y);
			switch(this.tabBar.model.selected) {
			case 0:
				this.setOrigin(graphics, this.x + 4, this.y + this.getHeight());
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueFirstTabTitle, 6, 35, 0, -6488, -10275328);
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueDropdownCaption, 6, 72, 0, -6488, -10275328);
				break;
			case 1:
				// Draws pendingItem at the icon panel's position.
				this.drawItemIcon(graphics, this.iconPanel.x, this.iconPanel.y, this.pendingItem, false);
				this.setOrigin(graphics, this.x + 4, this.y + this.getHeight());
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueItemCaption, 6, 67, 0, -6488, -10275328);
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueAmountCaption, 6, 127, 0, -6488, -10275328);
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueFeeCaption, 6, 167, 0, -6488, -10275328);
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueFeeNoteLine1, 6, 179, 0, -3089954, -16777216);
				TextRenderer.drawText(TextRenderer.normalFont, graphics, com.game.text.Strings.queueFeeNoteLine2, 6, 191, 0, -3089954, -16777216);
				// The fee shown is costs at the fee dropdown's selection, e.g. 100 for option 4.
				TextRenderer.drawText(TextRenderer.normalFont, graphics, Util.formatNumber(this.costs[this.levelButtons[1].listData.selected]), 26, 167, 0, -3089954, -16777216);
				this.drawCost(graphics, 26, 167, Util.formatNumber(this.costs[this.levelButtons[1].listData.selected]), (byte) 0);
			}
		} catch (Exception e) {
			Util.logError(e);
		}

	}

	@Override
	public final Vector getEvents() {
		Vector widgets = super.getEvents();
		
		if(this.state.mode == 0) {
			// A row gets events only while its button lies wholly inside the panel: both its
			// top-left and bottom-right corners must pass inRect. Example: with the panel at y 72
			// scrolled by offset 40, row 0's button at y 6 has absY 72+6-40 = 38, above the top,
			// so it gets none.
			for(int i = 0; i < this.activeButtons.length; ++i) {
				// Calculate absolute screen position
				int absX = this.activePanel.x + this.activeButtons[i].x;
				int absY = this.activePanel.y + this.activeButtons[i].y - this.activePanel.offset;

				// Check if button is within scroll bar clip region (top and bottom)
				if(Util.inRect(
					this.activePanel.x, this.activePanel.y,
					this.activePanel.x + this.activePanel.width, this.activePanel.y + this.activePanel.height,
					absX, absY
				) && Util.inRect(
					this.activePanel.x, this.activePanel.y,
					this.activePanel.x + this.activePanel.width, this.activePanel.y + this.activePanel.height,
					absX + this.activeButtons[i].width, absY + this.activeButtons[i].height
				)) {
					// The frame is moved onto the button so its event 7000+i covers the button.
					// Event 8000+i is a 28-pixel square 161 pixels left of the button and 4 above
					// it, over the row thumbnail.
					this.activeFrames[i].x = (short)absX;
					this.activeFrames[i].y = (short)absY;
					widgets.addElement(new Event2(i + '\u1b58', this.activeFrames[i].x, this.activeFrames[i].y, this.activeFrames[i].x + this.activeFrames[i].width, this.activeFrames[i].y + this.activeFrames[i].height, this.activeFrames[i], this));
					widgets.addElement(new Event2(i + 8000, absX - 161, absY - 4, absX - 161 + 28, absY - 4 + 28, this.activePanel, this));
				}
			}

			widgets.addElement(this.tabBar.hitRegion());
			widgets.addElement(this.activePanel.newEvent(1003, this));
			// On tab 1 the item icon also takes taps, as event 1002.
			switch(this.tabBar.model.selected) {
			case 1:
				widgets.addElement(this.iconPanel.newEvent(1002, this));
			default:
			}
		}

		return widgets;
	}

	@Override
	public final void onAction(Event2 event, int pointerX, int pointerY) {
		// On the close event (id 0) in the closed mode, the pending item goes back into worldItems
		// before the base class handles the event.
		if(this.state.mode == this.getClosedMode() && event.id == 0) {
			this.returnItems();
		}

		super.onAction(event, pointerX, pointerY);
		if(this.state.mode == 0) {
			// The buy confirmation is read before selectedIndex is cleared below, so it buys the
			// row that was tapped when the dialog opened.
			if(event.id == 2000) {
				this.requestSlot(false, this.queue[this.selectedIndex]);
			}

			this.selectedIndex = -1;
			// Row taps 7000..7999 carry the row index; on tab 0 they open the buy confirmation.
			// Example: event 7002 selects row 2.
			if(event.id >= '\u1b58' && event.id < 8000) {
				this.mode = 1;
				this.selectedIndex = event.id - '\u1b58';
				// A row of one's own listings (the sell tab) offers to withdraw it instead.
				if(this.tabBar.model.selected == 1) {
					this.requestRemoveSelected(true);
					return;
				}
				this.requestSlot(true, this.queue[this.selectedIndex]);
			} else if(event.id >= '\u1f40' && event.id < '\u2328') {
				this.mode = 2;
				this.selectedIndex = event.id - 8000;
				this.popup = this.showPopup(this, this.activePanel.x + this.activeButtons[this.selectedIndex].x - 161 + 30, this.activePanel.y + this.activeButtons[this.selectedIndex].y - this.activePanel.offset - 4, 28, this.queue[this.selectedIndex].item);
			}

			switch(event.id) {
			case 1001:
				// Tap on the tab header: hoveredIndex is the tab hit, or negative if none.
				if(event.source.hoveredIndex >= 0) {
					this.tabBar.selectCategory(event.source.hoveredIndex);
					this.switchPanel();
				}
				return;
			case 1002:
				// With no item chosen, the tap switches to tab 1 and shows the select-item message
				// instead of a popup.
				this.mode = 3;
				if(this.pendingItem == null) {
					this.onTab(1);
					Game.getInstance().screenManager.showMessage(com.game.text.Strings.selectItemMessage, -1);
				} else {
					this.popup = this.showPopup(this, event.source.x + 32, event.source.y, 28, this.pendingItem);
				}

				return;
			case 1010:
				QueueScreen screen = this;

				try {
					// The checks run in order, and each one stops the submit with a message: no
					// item, an amount not above 0, then a fee above gold. Example: fee option 2
					// costs 30, so with 25 gold nothing is sent.
					if(screen.pendingItem == null) {
						screen.onTab(1);
						Game.getInstance().screenManager.showMessage(com.game.text.Strings.selectItemMessage, -1);
					} else {
						if(screen.costField.getValue() <= 0) {
							Game.getInstance().screenManager.showMessage(com.game.text.Strings.invalidAmountMessage, -65536);  // Error color
							return;
						}

						int fee;
						if((fee = screen.costs[screen.levelButtons[1].listData.selected]) > Unit.getInstance().gold) {
							Game.getInstance().screenManager.showMessage(com.game.text.Strings.notEnoughGoldForFeeMessage, -65536);  // Error color
							return;
						}

						Packet packet;
						(packet = new Packet((byte) 99)).writeInt(screen.pendingItem.slot);
						packet.write(screen.levelButtons[1].listData.selected);
						packet.writeInt(screen.costField.getValue());
						packet.send();
						// The listed item left the bag with the listing: the form is empty again.
						screen.pendingItem = null;
						screen.costField.setText("");
					}

					return;
				} catch (Exception e) {
					Util.logError(e);
					return;
				}
			case 1011:
				// First page: pageIndex is set to 0 and page 0 is requested.
				this.pageIndex = 0;
				this.requestPage(0);
				return;
			case 1012:
				// Previous page, clamped at 0. pageIndex is not changed here; only the request
				// carries the page.
				int page = this.pageIndex - 1;
				if(page < 0) {
					page = 0;
				}

				this.requestPage(page);
				return;
			case 1013:
				this.requestPage(this.pageIndex + 1);
				return;
			case 1014:
				// The last page is requested as page 32767.
				this.requestPage('\u7fff');
				return;
			case 2010:
				// Answer to the remove confirmation; it uses pendingSlot because selectedIndex is
				// -1 by now.
				this.requestRemove(false, this.pendingSlot);
			}

		}
	}

	@Override
	public final void onValueChanged(int id, Object data, Listener sender) {
		super.onValueChanged(id, data, sender);
		switch(id) {
		// Id 1000 is the filter toggle's id (and that of the level dropdown's list model). The
		// choice is stored in GameWorld and the first page is fetched again.
		case 1000:
			this.pageIndex = 0;
			GameWorld.getInstance().selectedFilter = this.savedSelection.selected;
			this.sendSelection();
		default:
		}
	}

	@Override
	public final void selectTab(int index) {
		super.selectTab(index);
		// tabBar is null until this constructor has built it, so a call made before then does only
		// the base work.
		if(this.tabBar != null) {
			if(this.state.mode == 0) {
				this.tabBar.selectCategory(this.tabBar.model.selected);
				this.switchPanel();
			}
		}

	}

	public final void rebuild() {
		this.switchPanel();
	}

	public final void switchPanel() {
		if(this.tabBar != null) {
			// Any other tab value leaves the previous set in place.
			switch(this.tabBar.model.selected) {
			case 0:
				this.queue = GameWorld.getInstance().rightSlots;
				this.activePanel = this.buildPanel;
				this.activeFrames = this.buildFrames;
				this.activeButtons = this.buildButtons;
				break;
			case 1:
				this.queue = GameWorld.getInstance().cards;
				this.activePanel = this.upgradePanel;
				this.activeFrames = this.upgradeFrames;
				this.activeButtons = this.upgradeButtons;
			}
		}

	}

	private void requestRemove(boolean confirm, SaveRecord record) {
		try {
			this.pendingSlot = record;
			// With confirm, the dialog's answer comes back to onAction as 2010, which calls this
			// again without confirm and passes pendingSlot. Without confirm, packet -19 with the
			// record id is sent.
			if(confirm) {
				Game.getInstance().screenManager.showConfirm(com.game.text.Strings.removeConfirmMessage, 2010, this);
			} else {
				Packet packet;
				(packet = new Packet((byte) -19)).write(record.id);
				packet.send();
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public final void requestSlot(boolean confirm, SaveRecord record) {
		try {
			// The gold check runs both when asking and when sending. A buy is packet 98 with the
			// record id; the confirm dialog answers as 2000.
			if(Unit.getInstance().gold < record.price) {
				Game.getInstance().screenManager.showMessage(com.game.text.Strings.notEnoughGoldMessage, -65536);  // Error color
			} else if(confirm) {
				Game.getInstance().screenManager.showConfirm(com.game.text.Strings.buyConfirmStart + record.item.getInfo().name + com.game.text.Strings.buyConfirmMiddle + record.price + com.game.text.Strings.buyConfirmEnd, 2000, this);
			} else {
				Packet packet;
				(packet = new Packet((byte) 98)).write(record.id);
				packet.send();
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public final void useItem(boolean confirm, SaveRecord record) {
		this.requestSlot(confirm, record);
	}

	public final void requestRemoveSelected(boolean confirm) {
		// selectedIndex must be a valid row here; onAction sets it just before the call.
		this.requestRemove(confirm, this.queue[this.selectedIndex]);
	}

	@Override
	public final void returnItems() {
		super.returnItems();
		// Puts the item chosen for listing back at its worldItems slot, so it is not lost when the
		// screen closes.
		if(this.pendingItem != null) {
			Unit.getInstance().worldItems[this.pendingItem.slot] = this.pendingItem;
			this.pendingItem = null;
		}

	}


    // ---- lead (ItemMenu's auto-use of the queue)

    /** 1 while the queue lists items the player may let be used by themselves. */
    public final int getAutoMode() {
        return this.mode;
    }

    /** Lets the queue's items be used by themselves, or stops it. */
    public final void setAutoUse(boolean on) {
        Unit.get().autoUse = on;
    }
}
