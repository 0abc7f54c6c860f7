/*
 * A popup owned by a MailInbox that shows one MailEntry: sender, subject, the wrapped description
 * in a scrolling list and, when the entry has stats, its non-zero stat lines, an icon box and a
 * request button. Its height grows by 15 pixels per non-zero stat, and paint lays the stat lines
 * out with the same 15-pixel step. Buttons carry action ids 1000 to 1003 that come back through
 * getEvents to onAction. 1011 opens an item menu from the icon box, and 2002 is the confirm
 * callback of the delete dialog. Closing always goes through the owner's close.
 */
package game;

import java.util.Vector;

public final class ItemDialog extends ScrollPage {
	private int padding;
	private MailEntry item;
	/**
	 * Index 3, the request button, exists only for entries with stats; the other methods skip null
	 * slots.
	 */
	private Button2[] buttons;
	private ScrollBar[] slotRows;
	private ScrollBar listBox;
	private ScrollBar actionBox;
	private String[] lines;

	public ItemDialog(final int left, final int top, final int count,
			final MailInbox screen, final MailEntry info) {
		this.padding = 0;
		this.owner = screen;
		this.item = info;
		this.setPosition(left, top);
		if (info.hasStats()) {
			// one extra row of 15 pixels for each non-zero stat
			int n = 0;
			if (info.stat1 > 0) {
				n += 15;
			}
			if (info.stat2 > 0) {
				n += 15;
			}
			if (info.stat3 > 0) {
				n += 15;
			}
			if (info.stat4 > 0) {
				n += 15;
			}
			if (info.stat5 > 0L) {
				n += 15;
			}
			// At least one stat row is reserved even when every stat is zero: two non-zero stats
			// give height 190, none gives 175.
			if (n < 15) {
				n = 15;
			}
			this.setSize(230, n + 160);
		} else {
			// Entries without stats get a fixed 165-pixel height.
			this.setSize(230, 165);
		}
		(this.buttons = new Button2[4])[0] = new Button2(this.width - 53,
				this.height - 26, com.game.text.Strings.replyLabel, screen, 1000, 7);
		this.buttons[0].setSize(49, 22);
		// Close button at the top right with no label, sending 1001.
		this.buttons[1] = new Button2(this.width - 17, 3, "", screen,
				1001, 52);
		this.buttons[2] = new Button2(this.width - 104, this.height - 26,
				com.game.text.Strings.deleteLabel, screen, 1002, 7);
		this.buttons[2].setSize(49, 22);
		if (info.hasStats()) {
			this.buttons[3] = new Button2(8, 148, com.game.text.Strings.requestLabel,
					screen, 1003, 7);
			this.buttons[3].setSize(41, 18);
		}
		// slotRows is index-aligned with buttons; getEvents pairs slotRows[i] with buttons[i].
		this.slotRows = createScrollBars(this.buttons);
		this.lines = TextRenderer.wrapText(TextRenderer.font, info.description,
				this.width - 18);
		// A list 84 pixels tall with 14-pixel rows, one per wrapped description line.
		this.listBox = new ScrollBar((byte) 1, 2, 40, this.width - 4, 84,
				14, this.lines.length);
		// A single 28 by 28 cell that holds the item icon and reports code 1011.
		this.actionBox = new ScrollBar((byte) 1, 54, 137, 28, 28, 28, 1);
	}

	public final void paint(final Graphics graphics) {
		// The incoming offsets are saved so restoreOffset can reset them before the buttons are
		// drawn in the caller's coordinates.
		final int translateX = graphics.offsetX;
		final int translateY = graphics.offsetY;
		drawPanel(graphics, 0, 0, this.width, this.height, -11, 55, 56);
		TextRenderer.drawText(TextRenderer.font, graphics,
				com.game.text.Strings.categoryCaption, 50, 12, 1, -6488,
				-10275328);
		TextRenderer.drawText(TextRenderer.font, graphics, this.item.sender,
				55, 12, 0, -1, -10275328);
		TextRenderer.drawText(TextRenderer.font, graphics,
				com.game.text.Strings.nameCaption, 50, 26, 1, -6488,
				-10275328);
		TextRenderer.drawText(TextRenderer.font, graphics, this.item.subject, 55,
				26, 0, -22360, -10275328);
		if (this.item.hasStats()) {
			TextRenderer.drawText(TextRenderer.font, graphics,
					com.game.text.Strings.statsCaption, 8, 140, 0, -10831436, 0);
			// y is pre-incremented, so the first stat shown lands at 140; stats that are zero or
			// below are skipped, so rows pack without gaps, e.g. a zero stat1 puts stat2 at 140.
			int y = 125;
			if (this.item.stat1 > 0) {
				TextRenderer.drawText(TextRenderer.font, graphics,
						Util.formatValue(this.item.stat1), 90, y += 15, 0, -1,
						0);
				this.drawStatLine(graphics, 90, y - 2,
						Util.formatValue(this.item.stat1), (byte) 0);
			}
			if (this.item.stat2 > 0) {
				TextRenderer.drawText(TextRenderer.font, graphics,
						Util.formatValue(this.item.stat2), 90, y += 15, 0, -1,
						0);
				this.drawStatLine(graphics, 90, y - 2,
						Util.formatValue(this.item.stat2), (byte) 1);
			}
			if (this.item.stat3 > 0) {
				TextRenderer.drawText(TextRenderer.font, graphics,
						Util.formatValue(this.item.stat3), 90, y += 15, 0, -1,
						0);
				this.drawStatLine(graphics, 90, y - 2,
						Util.formatValue(this.item.stat3), (byte) 2);
			}
			if (this.item.stat4 > 0) {
				TextRenderer.drawText(TextRenderer.font, graphics,
						Util.formatValue(this.item.stat4), 90, y += 15, 0, -1,
						0);
				this.drawStatLine(graphics, 90, y - 2,
						Util.formatValue(this.item.stat4), (byte) 3);
			}
			if (this.item.stat5 > 0L) {
				TextRenderer.drawText(TextRenderer.font, graphics,
						Util.formatValue(this.item.stat5), 90, y += 15, 0, -1,
						0);
				this.drawStatLine(graphics, 90, y - 2,
						Util.formatValue(this.item.stat5), (byte) 6);
			}
			drawItemIcon(graphics, this.actionBox.x, this.actionBox.y,
					this.item.icon, false);
		}
		drawPanel(graphics, 2, this.listBox.y - 5, this.width - 4,
				this.listBox.height + 10, 3, 55, 56);
		drawScrollBar(graphics, this.listBox);
		for (int i = 0; i < this.lines.length; ++i) {
			// Only lines inside the list's visible window are drawn.
			if (this.listBox.isVisibleIndex(i)) {
				TextRenderer.drawText(TextRenderer.font, graphics, this.lines[i],
						10, 7 + i * this.listBox.itemSize, 0, -1, 0);
			}
		}
		this.drawOverlay(graphics);
		restoreOffset(graphics, translateX, translateY);
		drawButtons(graphics, this.buttons, translateX, translateY);
	}

	public final void update() {
		this.listBox.animate();
		this.actionBox.animate();
		// Keeps the request slot empty for entries without stats, so layoutButtons and getEvents
		// skip it.
		if (!this.item.hasStats()) {
			this.buttons[3] = null;
		}
		layoutButtons(this.buttons, this.slotRows);
	}

	public final Vector getEvents() {
		final Vector buttonList = new Vector();
		for (int i = 0; i < this.slotRows.length; ++i) {
			if (this.slotRows[i] != null && this.buttons[i] != null) {
				buttonList.addElement(this.slotRows[i].newEvent(
						this.buttons[i].actionId, this));
			}
		}
		buttonList.addElement(this.listBox.newEvent(1010, this));
		buttonList.addElement(this.actionBox.newEvent(1011, this));
		// Added last, this event spans the whole dialog and carries no source.
		buttonList.addElement(new Event2(1500, 0, 0, this.width, this.height,
				null, this));
		return buttonList;
	}

	public final void onAction(final Event2 ev, final int pointerX,
			final int pointerY) {
		switch (ev.code) {
		case 1000: {
			// The dialog closes before the owner opens the reply.
			this.close();
			((MailInbox) this.owner).replyTo(this.item);
			break;
		}
		case 1001: {
			this.close();
			break;
		}
		case 1002: {
			this.close();
			this.confirmPurchase(true);
			break;
		}
		case 1003: {
			this.close();
			final MailEntry localItemInfo = this.item;
			try {
				// Only entries with stats send a request; packet type 95 carries the entry id.
				if (localItemInfo.hasStats()) {
					final Packet pk;
					(pk = new Packet((byte) 95)).writeId(localItemInfo.id);
					pk.send();
				}
			} catch (Exception ex) {
			}
			break;
		}
		case 1011: {
			((MailInbox) this.owner).popup = ((MailInbox) this.owner).openItemMenu((MailInbox) this.owner, ev.source.x,
					ev.source.y - 68, 28, this.item.icon);
			break;
		}
		case 2002: {
			// 2002 is the code given to showDialog in confirmPurchase, so confirming re-enters
			// with false and sends the delete.
			this.confirmPurchase(false);
			break;
		}
		}
	}

	// true asks for confirmation first, false sends the delete request
	private void confirmPurchase(final boolean flag) {
		try {
			// Entries with stats are never deleted; a message in red (0xFFFF0000 as ARGB) is shown
			// instead.
			if (this.item.hasStats()) {
				Game.getWorld().inventory.showStatusMessage(
						com.game.text.Strings.deleteBlockedMessage,
						-65536);
				return;
			}
			if (flag) {
				Game.getWorld().inventory.showDialog(com.game.text.Strings.deleteConfirmMessage,
						2002, this);
				return;
			}
			final Vector ids;
			(ids = new Vector()).add(this.item);
			MailInbox.sendDeleteRequest(ids);
		} catch (Exception ex) {
		}
	}

	public final void close() {
		((MailInbox) this.owner).close(this);
	}
}
