/*
 * A dropdown that shows the selected entry's icon while collapsed and, when expanded, a scrolling
 * list of icon and label rows. Event -1000 expands it and builds listPanel on first use, -1002
 * picks a row, and -1001 collapses. While pendingTicks is above zero every event is ignored, and a
 * pick sets it to 4. getFrame maps the selection to a frame number that shifts from entry 7 on.
 */
package game;

public final class PuzzleScreen extends DropdownList {
	public PuzzleScreen(final int left, final int top,
			final int pageSize, final ListModel model,
			final Screen owner) {
		super(left, top, 20, pageSize, model, owner, 1, true);
		this.labels = new String[model.labels.length];
		this.setPosition(left, top);
		this.contentWidth = 100;
		// The expanded height is one itemHeight row per page entry.
		this.contentHeight = pageSize * this.itemHeight;
		// Each label gets an empty labels slot and is passed to TextRenderer.prepare once at
		// construction rather than on every frame.
		for (int i = 0; i < this.labels.length; i++) {
			this.labels[i] = "";
			TextRenderer.prepare(TextRenderer.font, model.labels[i]);
		}
	}

	public final void paint(final Graphics g) {
		// An out-of-range selection is reset to 0, so the icons lookup below stays in bounds.
		if (this.listData.selected < 0
				|| this.listData.selected >= this.listData.icons.length) {
			this.listData.selected = 0;
		}
		final short frame = this.listData.icons[this.listData.selected];
		// The collapsed icon is drawn between save and restore only while hovered.
		if (this.isHovered()) {
			g.save();
		}
		Drawing.drawIcon(g, frame, 0, this.visibleWidth() - 1, 2, 24);
		if (this.isHovered()) {
			g.restore();
		}
		if (this.expanded) {
			Icon.draw(g, -16, 0, this.listPanel.x, this.listPanel.y,
					this.listPanel.width, this.listPanel.height);
			this.drawListPanel(g, this.listPanel);
			int i = 0;
			try {
				for (; i < this.listData.labels.length; ++i) {
					if (this.listPanel.isVisibleIndex(i)) {
						if (i == this.listPanel.hoveredIndex) {
							Icon.draw(g, -7, 0, 0, i
									* this.listPanel.itemSize,
									this.listPanel.width, this.listPanel.itemSize);
						}
						// The hit row is drawn one pixel right and lower than other rows: icon at
						// x 11 instead of 10, text at x 26 instead of 25.
						if (i == this.listPanel.hitIndex) {
							Drawing.drawIcon(g, this.listData.icons[i], 0, 11,
									1 + i * this.listPanel.itemSize
											+ this.listPanel.itemSize / 2, 3);
							TextRenderer.drawTextLine(TextRenderer.font, g,
									this.listData.labels[i], 26, 0 + i
											* this.listPanel.itemSize
											+ this.listPanel.itemSize / 2, 0,
									-1, -11184811);
						} else {
							Drawing.drawIcon(g, this.listData.icons[i], 0, 10,
									i * this.listPanel.itemSize
											+ this.listPanel.itemSize / 2, 3);
							TextRenderer.drawTextLine(TextRenderer.font, g,
									this.listData.labels[i], 25, -1 + i
											* this.listPanel.itemSize
											+ this.listPanel.itemSize / 2, 0,
									-1, -11184811);
						}
						// entry 8 gets an extra animated marker at the right edge
						if (i == 8) {
							// The marker cycles four frames, 752 to 755, moving on every 10 ticks.
							Drawing.drawIcon(g, 752 + Game.getWorld().tick / 10
									% 4, 0, this.listPanel.width - 3,
									2 + i * this.listPanel.itemSize
											+ this.listPanel.itemSize / 2 - 3,
									10);
						}
					}
				}
			} catch (Exception ex) {
				// Logs both array lengths, since a mismatch between icons and labels makes the row
				// loop fail.
				Util.log(new StringBuilder("loiiii: ")
						.append(this.listData.icons.length).append(", ")
						.append(this.listData.labels.length).append(", iii: ")
						.append(0).toString());
				Util.log(ex);
			}
			this.drawOverlay(g);
		}
	}

	public final void onAction(final Event2 ev, final int pointerX,
			final int pointerY) {
		// Input is ignored while pendingTicks is positive after a pick.
		if (this.pendingTicks <= 0) {
			try {
				switch (ev.id) {
				case -1000: {
					this.expanded = true;
					this.setSize(this.contentWidth, this.contentHeight);
					if (this.listPanel == null) {
						// Alignment 0 opens the list below the box at y 21; alignment 1 opens it
						// above at 21 minus the height.
						if (this.alignment == 0) {
							this.listPanel = new ScrollBar((byte) 1, 0,
									21, this.width, this.height - this.itemHeight,
									this.itemHeight, this.listData.labels.length);
						} else if (this.alignment == 1) {
							this.listPanel = new ScrollBar((byte) 1, 0,
									21 - this.height, this.width, this.height
											- this.itemHeight, this.itemHeight,
									this.listData.labels.length);
						}
					}
					// re-centre the page when the selection is out of view
					if (this.listPanel.page < 0
							|| this.listPanel.page >= this.listData.labels.length
							|| this.listPanel.page > this.listData.selected
									+ this.itemsPerView / 2 + 1
							|| this.listPanel.page < this.listData.selected
									- (this.itemsPerView / 2 + 1)) {
						this.listPanel.setPage(this.listData.selected);
					}
					// Opening highlights the current selection.
					this.listPanel.hoveredIndex = this.listData.selected;
				}
					break;
				case -1002:
					// A negative hovered index means no row was hit, so nothing is chosen.
					if (ev.source.hoveredIndex >= 0) {
						this.pendingTicks = 4;
						if (this.listPanel.hoveredIndex == 7) {
							GameClient.getInstance().showStatusMessage(
									com.game.text.Strings.entrySevenNotice, -3407617);
						} else if (this.listPanel.hoveredIndex == 8) {
							GameClient.getInstance().showStatusMessage(
									com.game.text.Strings.entryEightNotice, -7812062);
						}
					}
					break;
				case -1001:
					this.collapse();
					break;
				default:
				}
			} catch (Exception ex) {
			}
		}
	}

	public final void setCursor(final byte index) {
		// No range check is made here; paint resets an invalid selection to 0.
		this.listData.selected = index;
	}

	public final byte getFrame() {
		// Selections 8 and above give 9 and selection 7 gives 8; for example, 3 stays 3 and 8
		// becomes 9.
		if (this.listData.selected >= 8) {
			return 9;
		}
		if (this.listData.selected >= 7) {
			return 8;
		}
		return (byte) this.listData.selected;
	}
}
