/*
 * Holds up to 16 chosen items in a 4-column grid and, on accept, sends the inventory index of each
 * filled slot in one packet. loadItems copies only items of a fixed set of type ids from the
 * unit's inventory into items, and returnItems puts every slot back into the unit's inventory at
 * its stored index. Mode 0 of state is the grid view; in other modes items are reloaded on every
 * update. While the cursor stage is 12 or less and this window is on top, update also moves the
 * shared hint arrow.
 */
package game;

import java.util.Vector;
import com.game.text.Strings;

public final class InventoryPanel extends Screen2 {

	private Cursor grid;

	private Button2 closeButton;

	public Item[] slots = new Item[16];

	/** The item menu's name for slots (the same array). */
	public final Item[] entries = this.slots;

	/** The window's corner and size under the tutorial hints' names (the window does not move). */
	private final int left = this.x, top = this.y, boxWidth = this.width, boxHeight = this.height;

	public InventoryPanel(GameWorld world) {
		super(world, Strings.inventoryTitle);
		closeButton = addButton(boxWidth / 2 - 35, boxHeight - 33, Strings.acceptLabel, this, 5002, -8);
		registerButton(closeButton, 0);
		// initialize cursor with 4 columns and as much rows as can take every slot
		grid = new Cursor((byte) 1, 7, getHeaderHeight() + 3, 128, 128, 32, Util.ceilDiv(slots.length, 4), 4);
	}

	@Override
	public final void loadItems() {
		// items is as long as the inventory; matches are packed to the front and the rest stays
		// null, e.g. [A(171), null, B(5), C(360)] becomes [A, C, null, null].
		items = new Item[Unit.getInstance().inventory.length];
		int index = 0;
		for (int i = 0; i < Unit.getInstance().inventory.length; i++) {
			Item item = Unit.getInstance().inventory[i];
			if (item == null || item.typeId != 171 && item.typeId != 172 && item.typeId != 173 && item.typeId != 355 && item.typeId != 356 && item.typeId != 357 && item.typeId != 358 && item.typeId != 359 && item.typeId != 360 && item.typeId != 361 && item.typeId != 362 && item.typeId != 363) {
				continue;
			}
			items[index] = Unit.getInstance().inventory[i];
			index++;
		}
	}

	@Override
	public final void onAction(Event2 event, int x, int y) {
		// Runs before the base class handles the event, only for action 0 in the last tab's mode.
		if (state.mode == lastTabIndex() && event.actionId == 0) {
			flushSlots();
		}
		super.onAction(event, x, y);
		if (state.mode != 0) {
			return;
		}
		switch (event.actionId) {
		case 5001:
			popup = openItemMenu(event, this, slots[event.source.hoveredIndex]);
			break;

		case 5002: // accept changes
			try {
				Packet p = Packet.create((byte) -53);

				// first count how many NON-NULL slots we have
				int nonNull = 0;
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null) {
						nonNull++;
					}
				}

				// write it to a packet
				p.writeInt(nonNull);
				// Written in slot order; e.g. slots 0 and 5 holding inventory indices 3 and 9 give
				// int 2, short 3, short 9.
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null) {
						p.writeShort(slots[i].slot);
					}
				}

				p.send();
			} catch (Exception e) {
				Util.logError(e);
			}

			break;
		}
	}

	@Override
	public final void onKey(int index) {
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		if (state.mode != 0) {
			return;
		}
		// draw description lines
		TextRenderer.drawOutlined(TextRenderer.textFont, g, Strings.slotHelpFirst, 144, getHeaderHeight() + 20, 0, -1, -16777216);
		TextRenderer.drawOutlined(TextRenderer.textFont, g, Strings.slotHelpSecond, 144, getHeaderHeight() + 36, 0, -1, -16777216);
		TextRenderer.drawOutlined(TextRenderer.textFont, g, Strings.slotHelpThird, 144, getHeaderHeight() + 52, 0, -1, -16777216);
		TextRenderer.drawOutlined(TextRenderer.textFont, g, Strings.slotHelpFourth, 144, getHeaderHeight() + 68, 0, -1, -16777216);
		// draw frame
		drawGridFrame(g, grid);
		// draw slots
		for (int row = 0; row < grid.rows; row++) {
			for (int column = 0; column < grid.columns; column++) {
				// Only visible rows are drawn; the slot index is row * columns + column,
				// highlighted when it equals the cursor's hovered index.
				if (grid.isRowVisible(row)) {
					drawSlot(g, column * grid.itemSize, row * grid.itemSize, slots[row * grid.columns + column], row * grid.columns + column == grid.hoveredIndex);
				}
			}
		}
		// draw buttons
		drawControls(g);
	}

	@Override
	public final void update() {
		super.update();
		if (state.mode == 0) {
			grid.update();
		} else {
			refresh();
		}
		if (GameWorld.getInstance().cursorX > 12 || !game.screenStack.lastElement().equals(this)) {
			return;
		}
		if (GameWorld.getInstance().cursorX == 1 && GameWorld.getInstance().cursorY == 1) {
			showHint(378);
		} else if (GameWorld.getInstance().cursorX == 2 && GameWorld.getInstance().cursorY == 1) {
			showHint(194);
		} else if (GameWorld.getInstance().cursorX == 3 && GameWorld.getInstance().cursorY == 4) {
			showHint(379);
		} else if (GameWorld.getInstance().cursorX == 6 && GameWorld.getInstance().cursorY == 3) {
			showHint(201);
		} else if (GameWorld.getInstance().cursorX == 7 && GameWorld.getInstance().cursorY == 3) {
			// Like showHint(207), except that outside mode 0 it falls back to type 208 before the
			// default spot, and in mode 0 it checks only 207.
			if (state.mode != 0) {
				if (popup != null) {
					return;
				}
				if (Unit.getInstance().countItems(207) > 0) {
					int xy[] = Unit.getInstance().findSlotPosition(207);
					if (xy != null) {
						int x = left + xy[0] + 15;
						Game.getInstance().hintArrow.moveTo(x, top + 25 + xy[1] + 15);
					}
				} else if (Unit.getInstance().countItems(208) > 0) {
					int xy[] = Unit.getInstance().findSlotPosition(208);
					if (xy != null) {
						int x = left + xy[0] + 15;
						Game.getInstance().hintArrow.moveTo(x, top + 25 + xy[1] + 15);
					}
				} else {
					int x = left + 70;
					Game.getInstance().hintArrow.moveTo(x, top + 10);
				}
				Game.getInstance().hintArrow.visible = true;
				return;
			}

			if (countItems(207) > 0) {
				int x = left + boxWidth / 2;
				int y = top + boxHeight;
				Game.getInstance().hintArrow.moveTo(x, y - 20);
			} else {
				int x = left + 160;
				Game.getInstance().hintArrow.moveTo(x, top + 10);
			}
			Game.getInstance().hintArrow.visible = true;
		} else if (GameWorld.getInstance().cursorX == 10 && GameWorld.getInstance().cursorY == 5) {
			showHint(381);
		} else if (GameWorld.getInstance().cursorX == 11 && GameWorld.getInstance().cursorY == 5) {
			// Outside mode 0 this stage always points at the top, 70 px in; in mode 0 it points
			// low on the left while no 382 is in the slots, else at the bottom center.
			if (state.mode != 0) {
				int x = left + 70;
				Game.getInstance().hintArrow.moveTo(x, top + 10);
				Game.getInstance().hintArrow.visible = true;
				return;
			}

			if (countItems(382) == 0) {
				int x = left + 40;
				int y = top + boxHeight;
				Game.getInstance().hintArrow.moveTo(x, y - 35);
			} else {
				int x = left + boxWidth / 2;
				int y = top + boxHeight;
				Game.getInstance().hintArrow.moveTo(x, y - 20);
			}
			Game.getInstance().hintArrow.visible = true;
		}
	}

	private void showHint(int id) {
		// Mode 0 checks the slots: an item already placed moves the arrow to the bottom center,
		// else to the top 160 px in.
		if (state.mode == 0) {
			if (countItems(id) > 0) {
				int x = left + boxWidth / 2;
				int y = top + boxHeight;
				Game.getInstance().hintArrow.moveTo(x, y - 20);
			} else {
				int x = left + 160;
				Game.getInstance().hintArrow.moveTo(x, top + 10);
			}
			Game.getInstance().hintArrow.visible = true;
		} else {
			if (popup != null) {
				return;
			}
			// Points at the item's slot in the unit's inventory, offset 15 px plus a 25 px header;
			// if no position is found the arrow keeps its last place but still turns visible.
			if (Unit.getInstance().countItems(id) > 0) {
				int xy[] = Unit.getInstance().findSlotPosition(id);
				if (xy != null) {
					int x = left + xy[0] + 15;
					Game.getInstance().hintArrow.moveTo(x, top + 25 + xy[1] + 15);
				}
			} else {
				int x = left + 70;
				Game.getInstance().hintArrow.moveTo(x, top + 10);
			}
			Game.getInstance().hintArrow.visible = true;
		}
	}

	/**
	 * Sums stack counts, not slots: two slots of the same type holding 3 and 2 give 5.
	 */
	private int countItems(int id) {
		int chance = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].typeId == id) {
				chance += slots[i].getCount();
			}
		}
		return chance;
	}

	@Override
	public final Vector getEvents() {
		Vector v = super.getEvents();
		if (state.mode == 0) {
			v.addElement(grid.newEvent(5001, this));
		}
		return v;
	}

	@Override
	public final void returnItems() {
		super.returnItems();
		// place all slots back to unit
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				int id = slots[i].slot;
				Unit.getInstance().inventory[id] = slots[i];
				slots[i] = null;
			}
		}
	}

	public final void refresh() {
		loadItems();
	}
}
