/*
 * Shows a tabbed screen of item pages. The packet given to the constructor or to applyUpdate is
 * read by buildItemGrid into groups (tabs), pages and entries, and buildCells then lays out each
 * page's entries as a grid of cells, each with a button and a hit area. The arrays cells, slots,
 * buttons and items share one layout indexed by tab, then page, then entry. paint, update,
 * getEvents and onAction all work on the slice for the current tab and that tab's selected page.
 * Tapping an active entry sends its id, while a page's purchase button asks for confirmation
 * before sending that page's priority; a rebuild must run buildItemGrid, buildCells and
 * refreshLayout in that order.
 */
package game;

import com.game.text.Strings;
import java.util.Hashtable;
import java.util.Vector;

public final class InventoryScreen extends Panel {

	private int pageOffset;
	private int tileSize;
	public int selectedPage;
	/**
	 * One grid per page, indexed [tab][page]; buildItemGrid replaces the whole array and
	 * buildCells fills it.
	 */
	private ItemSlot[][] cells;
	/**
	 * Hit areas per entry, indexed [tab][page][entry]. getEvents moves each one to its button's
	 * on-screen spot, and update reads its hitIndex to show the button as pressed.
	 */
	private ScrollBar[][][] slots;
	/**
	 * Per-entry buttons, indexed [tab][page][entry]; their lengths bound the cell loops in
	 * buildCells, paint and update.
	 */
	private Button[][][] buttons;
	/**
	 * One page list per tab; its viewRef.selected picks the page that every other method works on.
	 */
	private ListPanel[] pageViews;
	/**
	 * Entries copied from pageGroups; items[tab][page].length sets how many buttons and hit areas
	 * buildCells makes for that page.
	 */
	public Entry[][][] items;
	private ValueRange[] ranges;
	private int scrollX;
	private int scrollY;
	private int lastCell;
	private boolean regionCache;
	private int cellWidth;
	private int cellHeight;
	private int cellX;
	private int cellY;
	/**
	 * Index of the entry whose info popup was last opened, or -1; paint passes the match to
	 * drawItemIcon.
	 */
	private int selectedCell;
	public int rowCount;
	public int colCount;
	private Button[] headerButtons;
	private Button[] footerButtons;
	private Button closeButton;
	private int[] levelThresholds;
	/**
	 * Groups read from the packet, one per tab; buildItemGrid fills them in stream order.
	 */
	private MenuGroup[] pageGroups;
	/** The page, tab and count the world's tile-flag packet last sent. */
	public int pageIndex;
	public int tabIndex;
	public int counter;
	/** Rows of the page list shown at once. */
	private int visibleRows;

	public InventoryScreen(GameWorld c, Packet packet) {
		super(c);
		ranges = new ValueRange[] {
			new ValueRange(this, 301, 360), new ValueRange(this, 241, 300),
			new ValueRange(this, 181, 240), new ValueRange(this, 121, 180),
			new ValueRange(this, 61, 120), new ValueRange(this, 0, 60)
		};
		pageOffset = 0;
		tileSize = 50;
		selectedPage = -1;
		scrollX = 0;
		scrollY = 0;
		lastCell = 0;
		// Each cell is 50 wide and 76 high; these sizes drive the grid size, the button spots and
		// the hit areas.
		cellWidth = 50;
		cellHeight = 76;
		headerButtons = new Button[2];
		footerButtons = new Button[2];
		levelThresholds = new int[] { 0, 80, 480, 880, 1880, 3280 };
		pageGroups = new MenuGroup[4];
		visibleRows = 5;
		setSize(306, 230);
		// The fixed titles give the panel tabs and sized arrays before the packet is read;
		// buildItemGrid then replaces all of them with the packet's groups.
		Command cmd = new Command(5000);
		cmd.labels = new String[] {
			Strings.firstTabTitle, Strings.secondTabTitle,
			Strings.thirdTabTitle, Strings.fourthTabTitle,
			Strings.fifthTabTitle
		};
		cells = new ItemSlot[cmd.labels.length][];
		slots = new ScrollBar[cmd.labels.length][][];
		buttons = new Button[cmd.labels.length][][];
		pageViews = new ListPanel[cmd.labels.length];
		items = new Entry[cmd.labels.length][][];
		setTabs(cmd, 55, 5);
		String aS[][] = {
			Strings.firstTabPages, Strings.secondTabPages, Strings.thirdTabPages,
			Strings.fourthTabPages, Strings.fifthTabPages
		};
		for (int i = 0; i < buttons.length; i++) {
			Command command = new Command(1001);
			command.labels = aS[i];
			pageViews[i] = new ListPanel(command, width, getLeftEdge() - 3, getTopEdge() + 6, this);
			cells[i] = new ItemSlot[pageViews[i].viewRef.labels.length];
			slots[i] = new ScrollBar[pageViews[i].viewRef.labels.length][];
			buttons[i] = new Button[pageViews[i].viewRef.labels.length][];
			items[i] = new Entry[pageViews[i].viewRef.labels.length][];
		}

		// The grid is built from the packet before buildCells, because buildCells sizes its arrays
		// from items.
		buildItemGrid(packet);

		buildCells();

		refreshLayout();
		// Its id 1206 closes the screen in onAction. It is added to every tab index from 0 up to
		// and including tabCount(), so it shows on whichever tab is selected.
		closeButton = createButton(width - 14, -7, "", this, 1206, 6);
		for (int i = 0; i <= tabCount(); i++) {
			addButton(closeButton, i);
		}
		evaluate(0);
	}

	/** The grid of each page: its cells, a button and a click region per entry (again after every rebuild). */
	private void buildCells() {
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].length; j++) {
				int l = j;
				int k = i;
				// Any previous selection points into the grid being rebuilt, so it is cleared.
				selectedCell = -1;
				buttons[i][j] = new Button[items[i][j].length];
				slots[i][j] = new ScrollBar[items[i][j].length];
				MainCanvas.getInstance();
				// The grid is cellWidth << 2 = 200 wide and cellHeight << 1 = 152 high, which
				// shows two rows, with each row 76 high.
				cells[i][j] = new ItemSlot((byte) 1, pageViews[i].getWidthOf() + 8, getLeftEdge() + 11,
						cellWidth << 2, cellHeight << 1, cellHeight, Util.getIdent(items[i][j].length, 4), 4);
				cellX = 0;
				cellY = 0;
				int i1 = 0;
				// i1 counts entries across rows and columns and stops at the entry count, so the
				// last row may be partial. For example, with cols of 4, six entries fill row 0 and
				// the first two cells of row 1.
				for (int j1 = 0; j1 < cells[k][l].rows; j1++) {
					cellY = j1 * cellHeight;
					for (int k1 = 0; k1 < cells[k][l].cols; k1++) {
						cellX = k1 * cellWidth;
						// Each button sits 6 in from the cell's left edge and 28 above its bottom.
						// For row 1, column 2 that is x = 100 + 6 = 106 and y = 76 + 76 − 28 =
						// 124.
						buttons[k][l][i1] = new Button2(cellX + 6, (cellY + cellHeight) - 28, Strings.slotButtonText, this, 1100,
								7);
						buttons[k][l][i1].resize(35, 20);
						slots[k][l][i1] = new Cell(0, 0, buttons[k][l][j1].width, buttons[k][l][j1].height,
								buttons[k][l][j1].height, cells[k][l]);
						if (++i1 >= buttons[k][l].length) {
							break;
						}
					}
					// The inner break only leaves the column loop, so the row loop checks the
					// count again.
					if (i1 >= buttons[k][l].length) {
						break;
					}
				}
			}
		}
	}

	public final void buildItemGrid(Packet packet) {
		// reads each group, its pages and every page's entries, then rebuilds the tabs from them
		try {
			Hashtable bodyIndex = new Hashtable();
			Vector allItems = new Vector();
			// Counts are read as bytes, so a count of zero or below skips its loop.
			byte total = packet.readCount();
			for (int i = 0; i < total; i++) {
				pageGroups[i] = new MenuGroup(packet.readName(), (byte) 0);
				byte bag = packet.readCount();
				for (int j = 0; j < bag; j++) {
					MenuEntry page = new MenuEntry(packet.readName(), new Entry[] { null }, (byte) 0);
					page.priority = packet.readInt();
					// subtitle keeps the full text. With "a@b@c", description becomes "a" and hint
					// becomes "b"; with no "@", description equals subtitle and hint is left as it
					// was.
					page.description = page.subtitle = packet.buffer.readUTF();
					String split[];
					if ((split = page.description.split("@")).length > 1) {
						page.description = split[0];
						page.hint = split[1];
					}
					page.expanded = packet.readBoolean();
					byte count2 = packet.readCount();
					for (int k = 0; k < count2; k++) {
						Entry stack = new Entry();
						// Entry fields are read in this order: id short, label, count short, item,
						// active flag. The stream must match it exactly.
						stack.id = packet.buffer.input.readShort();
						stack.label = packet.buffer.readUTF();
						stack.count = packet.buffer.input.readShort();
						stack.source = new Item();
						stack.source.read(packet);
						stack.active = packet.buffer.input.readBoolean();
						Vector group;
						// Entries that share a count are gathered in one Vector under that count.
						if ((group = (Vector) bodyIndex.get(stack.count)) == null) {
							group = new Vector();
						}
						page.items.add(stack);
						group.addElement(stack);
						bodyIndex.put(stack.count, group);
						allItems.addElement(stack);
					}
					page.unlocked = packet.readBoolean();
					pageGroups[i].entries.add(page);
				}
			}
			// The titles of all group slots become the new tab labels.
			String title[] = new String[pageGroups.length];
			for (int l = 0; l < title.length; l++) {
				title[l] = pageGroups[l].title;
			}
			Command command = new Command(5000);
			command.labels = title;
			cells = new ItemSlot[command.labels.length][];
			slots = new ScrollBar[command.labels.length][][];
			buttons = new Button[command.labels.length][][];
			pageViews = new ListPanel[command.labels.length];
			items = new Entry[command.labels.length][][];
			setTabs(command, 55, 5);
			for (int l = 0; l < buttons.length; l++) {
				Command command1 = new Command(1001);
				command1.labels = pageGroups[l].getEntryNames();
				pageViews[l] = new ListPanel(command1, width, getLeftEdge() - 3, getTopEdge() + 6, this);
				cells[l] = new ItemSlot[pageViews[l].viewRef.labels.length];
				slots[l] = new ScrollBar[pageViews[l].viewRef.labels.length][];
				buttons[l] = new Button[pageViews[l].viewRef.labels.length][];
				items[l] = new Entry[pageViews[l].viewRef.labels.length][];
				for (int k = 0; k < items[l].length; k++) {
					// Each page's item array is sized from the entries read for it.
					items[l][k] = new Entry[pageGroups[l].entries.get(k).items.size()];
					boolean flag = pageGroups[l].entries.get(k).enabled;
					// Only expanded pages get a purchase button (id 2907), placed near the bottom
					// right and registered with both the tab and the page list. An unlocked page
					// keeps its button, but disabled, with a tooltip and index 9.
					if (pageGroups[l].entries.get(k).expanded) {
						pageGroups[l].entries.get(k).owner = createButton(width - 74, height - 35, Strings.purchaseButtonText, this, 2907, 7);
						pageGroups[l].entries.get(k).owner.resize(60, 22);
						addButton(pageGroups[l].entries.get(k).owner, l);
						pageViews[l].addItem(pageGroups[l].entries.get(k).owner, k);
						if (pageGroups[l].entries.get(k).unlocked) {
							pageGroups[l].entries.get(k).owner.tooltip = Strings.unlockedTooltip;
							pageGroups[l].entries.get(k).owner.setDisabled(true);
							pageGroups[l].entries.get(k).owner.index = 9;
						}
					}
					for (int m = 0; m < items[l][k].length; m++) {
						items[l][k][m] = (Entry) pageGroups[l].entries.get(k).items.get(m);
					}
				}
			}
		} catch (Exception e) {
			// Any read failure is printed and the build stops there; updateFlags still runs on
			// whatever arrays exist.
			e.printStackTrace();
		}
		updateFlags();
	}

	public final void updateFlags() {
		// marks every tab and page holding an active entry; the overall result
		// goes to the client's alert flag
		boolean alertFlag;
		alertFlag = false;
		for (int i = 0; i < items.length; i++) {
			// Flags are cleared before the scan, so a tab or page whose entries are no longer
			// active loses its mark.
			groupFlags[i] = false;
			for (int k = 0; k < items[i].length; k++) {
				pageViews[i].bool[k] = false;
				boolean flag = pageGroups[i].entries.get(k).enabled;
				for (int m = 0; m < items[i][k].length; m++) {
					// One active entry is enough to mark the page, so the scan of that page stops
					// there.
					if (items[i][k][m].active) {
						pageViews[i].bool[k] = true;
						groupFlags[i] = true;
						alertFlag = true;
						break;
					}
				}

			}

		}

		GameClient.getInstance().alertFlag = alertFlag;
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		// The page list is drawn first; the selected page's text and grid are drawn beside it, at
		// the list width plus 10.
		pageViews[state.tab].drawTabs(g, -11);
		pageViews[state.tab].drawRegion(g, x, y);
		MenuEntry page;
		if ((page = pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected)) != null) {
			boolean enable = page.enabled;
			boolean visible = page.visible;
			// An expanded page shows its whole subtitle, one line per "@" piece, 15 apart starting
			// 25 below the list's y. Otherwise, description and hint are drawn 10 apart near the
			// bottom, with page.index and page.slot passed as their sixth argument.
			if (page.expanded && page.subtitle.length() > 0) {
				String lines[] = Util.split(page.subtitle, "@");
				for (int i = 0; i < lines.length; i++) {
					TextRenderer.drawString(TextRenderer.bodyFont, g, lines[i], pageViews[state.tab].width + 10,
							pageViews[state.tab].y + 20 + 5 + i * 15, 0, -1, 0);
				}

			} else {
				TextRenderer.drawString(TextRenderer.bodyFont, g, page.description, pageViews[state.tab].width
						+ 10, (height - 26), 0, page.index, 0);
				TextRenderer.drawString(TextRenderer.bodyFont, g, page.hint, pageViews[state.tab].width + 10,
						(height - 16), 0, page.slot, 0);
			}
		}
		// drawCells draws the grid first; the loop below then fills in each cell.
		drawCells(g, cells[state.tab][pageViews[state.tab].viewRef.selected]);
		// draws each visible cell of the selected page's grid
		cellX = 0;
		cellY = 0;
		int itemIndex = 0;
		int savedTX = g.translateX, savedTY = g.translateY;
		for (int i1 = 0; i1 < cells[state.tab][pageViews[state.tab].viewRef.selected].rows; i1++) {
			cellY = i1 * cellHeight;
			for (int k = 0; k < cells[state.tab][pageViews[state.tab].viewRef.selected].cols; k++) {
				cellX = k * cellWidth;
				// itemIndex advances for hidden rows too, so it always equals the entry index of
				// the cell.
				if (cells[state.tab][pageViews[state.tab].viewRef.selected].isRowVisible(i1)) {
					Entry view = items[state.tab][pageViews[state.tab].viewRef.selected][itemIndex];
					drawBox(g, cellX, cellY, cellWidth - 3, cellHeight - 3, -22, 55, 56);
					TextRenderer.drawString(TextRenderer.titleFont, g, view.label, cellX
							+ cellWidth / 2, cellY + 9, 2, -1, -10275328);
					drawItemIcon(g, cellX + 9, cellY + 16, view.source, selectedCell == itemIndex);
					// The graphics origin is moved to the button's cell-relative position for
					// drawing and then restored, so later cells are not offset.
					int curX = g.translateX;
					int curY = g.translateY;
					setPosition(g, curX + buttons[state.tab][pageViews[state.tab].viewRef.selected][itemIndex].x, curY
							+ buttons[state.tab][pageViews[state.tab].viewRef.selected][itemIndex].y);
					// A slot's button can be pressed only while its entry is active (not yet claimed).
					buttons[state.tab][pageViews[state.tab].viewRef.selected][itemIndex].setDisabled(!view.active);
					buttons[state.tab][pageViews[state.tab].viewRef.selected][itemIndex].draw(g);
					setPosition(g, curX, curY);

				}
				if (++itemIndex >= buttons[state.tab][pageViews[state.tab].viewRef.selected].length) {
					break;
				}
			}

			if (itemIndex >= buttons[state.tab][pageViews[state.tab].viewRef.selected].length) {
				break;
			}
		}

		// The footer is drawn last so it sits above the grid.
		drawFooter(g);
	}

	@Override
	public final void selectTab(int i) {
		super.selectTab(i);
		// Selecting the current page again refreshes the list for the tab just chosen.
		pageViews[state.tab].select(pageViews[state.tab].viewRef.selected);
	}

	@Override
	public final void update() {
		pageViews[state.tab].update();
		cells[state.tab][pageViews[state.tab].viewRef.selected].update();
		// Each button shows as pressed exactly while its hit area reports a hit.
		for (int i = 0; i < buttons[state.tab][pageViews[state.tab].viewRef.selected].length; i++) {
			buttons[state.tab][pageViews[state.tab].viewRef.selected][i].update();
			slots[state.tab][pageViews[state.tab].viewRef.selected][i].animate();
			if (slots[state.tab][pageViews[state.tab].viewRef.selected][i].hitIndex != -1) {
				buttons[state.tab][pageViews[state.tab].viewRef.selected][i].pressed = true;
			} else {
				buttons[state.tab][pageViews[state.tab].viewRef.selected][i].pressed = false;
			}
		}

		boolean cached = regionCache;
	}

	@Override
	public final void onValueChanged(int i, Object data, Listener listener) {
	}

	@Override
	public final Vector getEvents() {
		Vector triggers = super.getEvents();
		// hit areas for every slot lying fully inside the grid: the slot itself and its info icon
		for (int i = 0; i < items[state.tab][pageViews[state.tab].viewRef.selected].length; i++) {
				// j and k are the button's on-screen top-left: the grid origin plus the button
				// offset, minus the scroll. For example, grid y 100, button y 48 and scrollOffset
				// 76 give k = 72.
				int j = cells[state.tab][pageViews[state.tab].viewRef.selected].x + buttons[state.tab][pageViews[state.tab].viewRef.selected][i].x;
				int k = cells[state.tab][pageViews[state.tab].viewRef.selected].y + buttons[state.tab][pageViews[state.tab].viewRef.selected][i].y - cells[state.tab][pageViews[state.tab].viewRef.selected].scrollOffset;
				// Both the top-left and the bottom-right corner must lie inside the grid, so a
				// slot partly scrolled out gets no hit area.
				if (Util.inRect(cells[state.tab][pageViews[state.tab].viewRef.selected].x, cells[state.tab][pageViews[state.tab].viewRef.selected].y, cells[state.tab][pageViews[state.tab].viewRef.selected].x + cells[state.tab][pageViews[state.tab].viewRef.selected].width, cells[state.tab][pageViews[state.tab].viewRef.selected].y + cells[state.tab][pageViews[state.tab].viewRef.selected].height, j, k)
						&& Util.inRect(cells[state.tab][pageViews[state.tab].viewRef.selected].x, cells[state.tab][pageViews[state.tab].viewRef.selected].y, cells[state.tab][pageViews[state.tab].viewRef.selected].x + cells[state.tab][pageViews[state.tab].viewRef.selected].width, cells[state.tab][pageViews[state.tab].viewRef.selected].y + cells[state.tab][pageViews[state.tab].viewRef.selected].height, j + buttons[state.tab][pageViews[state.tab].viewRef.selected][i].width, k + buttons[state.tab][pageViews[state.tab].viewRef.selected][i].height)) {

					slots[state.tab][pageViews[state.tab].viewRef.selected][i].x = (short) j;
					slots[state.tab][pageViews[state.tab].viewRef.selected][i].y = (short) k;
					triggers.addElement(new Event2(2000,
						slots[state.tab][pageViews[state.tab].viewRef.selected][i].x,
						slots[state.tab][pageViews[state.tab].viewRef.selected][i].y,
						slots[state.tab][pageViews[state.tab].viewRef.selected][i].x + slots[state.tab][pageViews[state.tab].viewRef.selected][i].width,
						slots[state.tab][pageViews[state.tab].viewRef.selected][i].y + slots[state.tab][pageViews[state.tab].viewRef.selected][i].height,
						slots[state.tab][pageViews[state.tab].viewRef.selected][i], this,
						items[state.tab][pageViews[state.tab].viewRef.selected][i]));

					// The info area is 28 by 28. Since a button sits 48 below its cell's top, k −
					// 32 lands 16 below it, the same row drawItemIcon uses; its data is the entry
					// index.
					triggers.addElement(new Event2(3000, j + 3, k - 32, j + 3 + 28, k - 32 + 28, cells[state.tab][pageViews[state.tab].viewRef.selected], this, Integer.valueOf(i)));
				}
		}
		boolean enabled = pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected).enabled;
		boolean visible = pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected).visible;
		triggers.addElement(pageViews[state.tab].makeTarget());
		// The area covering the whole grid is added after the per-slot areas.
		triggers.addElement(new Event2(1002, cells[state.tab][pageViews[state.tab].viewRef.selected].x, cells[state.tab][pageViews[state.tab].viewRef.selected].y, cells[state.tab][pageViews[state.tab].viewRef.selected].x + cells[state.tab][pageViews[state.tab].viewRef.selected].width, cells[state.tab][pageViews[state.tab].viewRef.selected].y + cells[state.tab][pageViews[state.tab].viewRef.selected].height, cells[state.tab][pageViews[state.tab].viewRef.selected], this));
		return triggers;
	}

	@Override
	public final void onAction(Event2 cmd, int i, int j) {
		boolean flag = regionCache;
		super.onAction(cmd, i, j);
		// Each action clears the highlighted cell; case 3000 sets it again.
		selectedCell = -1;
		switch (cmd.id) {
		default:
			break;

		case 2907:
			// The dialog answers through onAction with 2908 or 2909: 2908 sends the purchase, and
			// 2909 does nothing.
			MainCanvas.getInstance().dialogs.showConfirm(Strings.costPromptPrefix + Util.formatMoney(10000) + " v\u00e0ng " + Strings.costPromptSuffix, Strings.confirmCaption, 2908,
					2909, this);
			break;

		case 2909:
			break;

		case 2908:
			try {
				Packet p2 = Packet.createPacket((byte) -66);
				// The page's priority, read from the packet, is what identifies the page to the
				// server.
				p2.writeValue(pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected).priority);
				p2.send();
			} catch (Exception exception) {
			}
			break;

		case 1200:
			try {
				// These commands send packets with no body.
				Packet.createPacket((byte) -66).send();
			} catch (Exception exception) {
			}
			break;

		case 1201:
			try {
				Packet.createPacket((byte) -65).send();
			} catch (Exception exception) {
			}
			break;

		case 1202:
			try {
				Packet.createPacket((byte) -63).send();
			} catch (Exception exception) {
			}
			break;

		case 1203:
			try {
				Packet.createPacket((byte) -62).send();
			} catch (Exception exception) {
			}
			break;

		case 1204:
			// The help text and name dialogs open to the right of the page list, at different
			// heights.
			popup = showTitledDialog(pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected).helpText, this, pageViews[state.tab].width + 45, height - 124, 200);
			break;

		case 1205:
			break;

		case 1207:
			popup = showTitledDialog(pageGroups[state.tab].entries.get(pageViews[state.tab].viewRef.selected).name, this, pageViews[state.tab].width + 45, height - 160, 220);
			break;

		case 1001: // page list tapped
			// A negative hoveredIndex means no row was hit, so the selection is kept.
			if (cmd.source.hoveredIndex >= 0) {
				pageViews[state.tab].select(cmd.source.hoveredIndex);
			}
			break;

		case 2000: {
			// only an active entry sends its id to the server
			Entry view = (Entry) cmd.data;
			try {
				if (view.active) {
					Packet packet = Packet.createPacket((byte) -70);
					packet.writeId(view.id);
					packet.send();
				}
			} catch (Exception exception) {
			}
			break;
		}

		case 3000:
			// The index comes from the info area's data set in getEvents and also drives the icon
			// highlight in paint.
			selectedCell = ((Integer) cmd.data).intValue();
			popup = showItemInfo(this, i, j, 28, items[state.tab][pageViews[state.tab].viewRef.selected][selectedCell].source);
			break;

		case 1206: // close
			closeScreen();
			break;
		}
	}

	@Override
	public final void onKey(int i) {
	}

	/** Shows the tab shown again, with its widgets, once the tabs were rebuilt. */
	private void refreshLayout() {
		// Reselecting the tab numbered state.mode goes through selectTab, which also reselects
		// that tab's current page.
		selectTab(state.mode);
	}

	/** The world's name for buildItemGrid: the pages are built again from the packet. */
	public final void applyUpdate(Packet packet) {
		// The rebuilt pages get new purchase buttons: the old ones leave their tabs.
		for (int i = 0; i < pageGroups.length; i++) {
			// The null check skips group slots that the packet did not fill.
			for (int k = 0; pageGroups[i] != null && k < pageGroups[i].entries.size(); k++) {
				if (pageGroups[i].entries.get(k).owner != null) {
					removeFromTab(pageGroups[i].entries.get(k).owner, i);
				}
			}
		}
		// Rebuild order matters: buildItemGrid replaces the arrays, buildCells fills the new ones,
		// and refreshLayout shows the result.
		buildItemGrid(packet);
		buildCells();
		refreshLayout();
	}
}
