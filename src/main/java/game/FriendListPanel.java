/*
 * Shows a three-tab social window listing friends, enemies and players, with a check box per row
 * on the first two tabs, a context menu per row and two bulk-apply buttons. The constructor builds
 * the tab bar, toggles and buttons. The load methods then fill the friends, enemies and players
 * vectors and build one ScrollBar per tab. refreshCurrentList points currentItems at the vector of
 * the selected tab. getEvents publishes hit regions, and onAction turns clicks into box toggles,
 * tab switches, popup menus or bulk sends. onValueChanged carries out the chosen popup entry, ids
 * 2000 to 2008, by sending a Packet or calling GameWorld. tabBar.model.selected indexes listViews,
 * rowButtons and rowBoxes everywhere, so those arrays must be built before the first selectTab.
 */
package game;

import com.game.text.Strings;
import java.util.Collections;
import java.util.Vector;

public final class FriendListPanel extends Panel {
	private String[] tabTitles;
	private ListPanel2 tabBar;
	/**
	 * Refers to one of friends, enemies or players, not a copy; only refreshCurrentList assigns
	 * it.
	 */
	private Vector currentItems;
	/**
	 * One list view per tab, indexed by the selected tab; each load method replaces its own slot.
	 */
	private ScrollBar[] listViews;
	/**
	 * Hit boxes for the row check boxes, one inner array per tab for tabs 0 and 1 only; getEvents
	 * moves them to screen positions.
	 */
	private ScrollBar[][] rowBoxes;
	private Vector friends;
	private Vector enemies;
	private ToggleButton friendsOnlyBox;
	private ToggleButton enemiesOnlyBox;
	private Vector players;
	private ToggleButton showDetailsBox;
	/**
	 * Static, so the last tab chosen in the tab bar is shared across instances and restored by
	 * selectTab.
	 */
	private static int lastSelected;
	/**
	 * Check boxes per row for tabs 0 and 1, sized from the unfiltered source lists.
	 */
	private ToggleButton[][] rowButtons;
	private int rowHeight;
	/**
	 * Becomes true once inspect is requested; then the base class's first event is kept and the
	 * base paint runs instead of the custom frame.
	 */
	private boolean showingResult;

	@Override
	public final Vector getEvents() {
		final Vector vector = super.getEvents();
		if (!this.showingResult) {
			// Drops the first event the base class supplies unless an inspect result is showing.
			vector.removeElementAt(0);
		}
		if (this.state.mode == 0) {
			// Only the friends and enemies tabs have row check boxes.
			if (this.tabBar.model.selected < 2) {
				for (int i = 0; i < this.rowBoxes[this.tabBar.model.selected].length; ++i) {
					// Converts the list-local button position to panel coordinates and subtracts
					// the scroll offset, so with itemSize 21 and offset 42, row 2 at local y 44
					// lands on the list's top edge plus 2.
					final int b = this.listViews[this.tabBar.model.selected].x + this.rowButtons[this.tabBar.model.selected][i].x;
					final int b2 = this.listViews[this.tabBar.model.selected].y + this.rowButtons[this.tabBar.model.selected][i].y - this.listViews[this.tabBar.model.selected].offset;
					// only rows whose check box lies fully inside the visible list area can be hit
					if (Util.inRect(this.listViews[this.tabBar.model.selected].x, this.listViews[this.tabBar.model.selected].y, this.listViews[this.tabBar.model.selected].x + this.listViews[this.tabBar.model.selected].width, this.listViews[this.tabBar.model.selected].y + this.listViews[this.tabBar.model.selected].height, b, b2) && Util.inRect(this.listViews[this.tabBar.model.selected].x, this.listViews[this.tabBar.model.selected].y, this.listViews[this.tabBar.model.selected].x + this.listViews[this.tabBar.model.selected].width, this.listViews[this.tabBar.model.selected].y + this.listViews[this.tabBar.model.selected].height, b + this.rowButtons[this.tabBar.model.selected][i].width, b2 + this.rowButtons[this.tabBar.model.selected][i].height)) {
						// Moving the hit boxes on every call keeps them aligned with the scrolled
						// rows.
						this.rowBoxes[this.tabBar.model.selected][i].x = (short) b;
						this.rowBoxes[this.tabBar.model.selected][i].y = (short) b2;
						// The id 8000 + i carries the row index, which onAction decodes back by
						// subtracting 8000.
						vector.addElement(this.rowBoxes[this.tabBar.model.selected][i].newEvent(i + 8000, this));
					}
				}
			}
			// Tab bar and list regions are added after the row boxes; the list reports clicks as
			// id 1003.
			vector.addElement(this.tabBar.hitRegion());
			vector.addElement(this.listViews[this.tabBar.model.selected].newEvent(1003, this));
		}
		return vector;
	}

	@Override
	public final void selectTab(final int n) {
		// The window tab n goes to the base class, while the inner tab bar is reset to the shared
		// lastSelected index and currentItems is repointed to match.
		super.selectTab(n);
		// tabBar is null until the constructor assigns it, so earlier calls only reach the base
		// class.
		if (this.tabBar != null) {
			if (this.state.mode == 0) {
				this.tabBar.selectCategory(FriendListPanel.lastSelected);
				this.refreshCurrentList();
			}
		}
	}

	private void loadFriends() {
		this.friends.clear();
		// When the filter box is checked, only buddies whose enabled flag is set are listed.
		if (this.friendsOnlyBox.checked) {
			for (int i = 0; i < GameWorld.getInstance().buddies.size(); ++i) {
				final GameState gameState;
				if ((gameState = (GameState) GameWorld.getInstance().buddies.elementAt(i)).enabled) {
					this.friends.add(gameState);
				}
			}
		} else {
			this.friends.addAll(GameWorld.getInstance().buddies);
		}
		// The key adds the local player's index, so each character keeps its own filter choice;
		// the constructor reads the same key back.
		Prefs.putBool("friend" + Unit.getLocalPlayer().index, this.friendsOnlyBox.checked);
		Collections.sort(this.friends, GameState.ORDER);
		this.rowHeight = 21;
		// Six visible rows of 21 px make a 126 px view; the item count is the filtered size.
		this.listViews[0] = new ScrollBar((byte) 1, 8, this.contentTop() + 30, super.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.friends.size());
		// Row controls are sized from the full buddies list, not the filtered one.
		this.rowButtons[0] = new ToggleButton[GameWorld.getInstance().buddies.size()];
		this.rowBoxes[0] = new ScrollBar[GameWorld.getInstance().buddies.size()];
		for (int j = 0; j < GameWorld.getInstance().buddies.size(); ++j) {
			// Each button sits at y = 2 + j * itemSize, so row 3 lands at 2 + 63 = 65.
			this.rowButtons[0][j] = new ToggleButton(2, 2 + j * this.listViews[0].itemSize, "", this, 0);
			// The hit cell takes the button's size and is tied to this tab's list view for
			// scrolling.
			this.rowBoxes[0][j] = new Cell(0, 0, this.rowButtons[0][j].width, this.rowButtons[0][j].height, this.rowButtons[0][j].height, this.listViews[0]);
		}
	}

	private void loadEnemies() {
		this.enemies.clear();
		// Mirrors loadFriends: with the box checked, only entries whose visible flag is set are
		// kept.
		if (this.enemiesOnlyBox.checked) {
			for (int i = 0; i < GameWorld.getInstance().queue2.size(); ++i) {
				final Config config;
				if ((config = (Config) GameWorld.getInstance().queue2.elementAt(i)).visible) {
					this.enemies.add(config);
				}
			}
		} else {
			this.enemies.addAll(GameWorld.getInstance().queue2);
		}
		// The key text must match the one the constructor reads, or the stored choice is lost.
		Prefs.putBool("enermy" + Unit.getLocalPlayer().index, this.enemiesOnlyBox.checked);
		Collections.sort(this.enemies, Config.ORDER);
		this.rowHeight = 21;
		this.listViews[1] = new ScrollBar((byte) 1, 8, this.contentTop() + 30, super.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.enemies.size());
		this.rowButtons[1] = new ToggleButton[GameWorld.getInstance().queue2.size()];
		this.rowBoxes[1] = new ScrollBar[GameWorld.getInstance().queue2.size()];
		for (int j = 0; j < GameWorld.getInstance().queue2.size(); ++j) {
			this.rowButtons[1][j] = new ToggleButton(2, 2 + j * this.listViews[1].itemSize, "", this, 0);
			this.rowBoxes[1][j] = new Cell(0, 0, this.rowButtons[1][j].width, this.rowButtons[1][j].height, this.rowButtons[1][j].height, this.listViews[1]);
		}
	}

	private void loadPlayers() {
		this.players.clear();
		// The local player is always inserted first, so index 0 of the players tab is the user.
		this.players.add(Unit.getLocalPlayer());
		this.players.addAll(GameWorld.getInstance().actors2);
		// Compact view uses 22 px rows in 132 px (6 rows); the detailed view uses 42 px rows in
		// 126 px (3 rows).
		if (this.showDetailsBox.checked) {
			this.listViews[2] = new ScrollBar((byte) 1, 8, this.contentTop() + 26, super.width - 8 - 10, 132, 22, this.players.size());
			return;
		}
		this.listViews[2] = new ScrollBar((byte) 1, 8, this.contentTop() + 30, super.width - 8 - 10, 126, 42, this.players.size());
	}

	public FriendListPanel(final GameWorld game) {
		super(game, 0, new String[] { Strings.friendsTitle });
		this.tabTitles = Strings.friendTabTitles;
		this.friends = new Vector();
		this.enemies = new Vector();
		this.players = new Vector();
		this.game = game;
		super.closing = false;
		// The size must be set before tabBar and the buttons are placed, since their positions use
		// width and bodyHeight.
		super.setSize(300, 220);
		this.tabBar = new ListPanel2(new ListModel(1001, this.tabTitles), 4, this.contentTop(), super.width - 8, 66, this);
		this.friendsOnlyBox = super.addToggle(34, this.contentTop() + this.bodyHeight() - 20, Strings.filterToggleLabel, 100);
		final Button2 button;
		(button = super.addButton(super.width - 70, this.contentTop() + this.bodyHeight() - 23, Strings.applyCheckedLabel, this, 1004, 7)).resize(60, 20);
		// The same button is added to tabs 0 and 1, so it shows on both.
		this.tabBar.addItem(button, 0);
		this.tabBar.addItem(button, 1);
		final Button2 button1;
		(button1 = super.addButton(super.width - 134, this.contentTop() + this.bodyHeight() - 23, Strings.applyPendingLabel, this, 1005, 7)).resize(60, 20);
		// The pending-apply button is added to the friends tab only.
		this.tabBar.addItem(button1, 0);
		// Restores the stored filter before the first loadFriends reads it.
		this.friendsOnlyBox.checked = Prefs.getBool("friend" + Unit.getLocalPlayer().index);
		this.tabBar.addItem(this.friendsOnlyBox, 0);
		this.enemiesOnlyBox = super.addToggle(9, this.contentTop() + this.bodyHeight() - 20, Strings.filterToggleLabel, 100);
		this.enemiesOnlyBox.checked = Prefs.getBool("enermy" + Unit.getLocalPlayer().index);
		this.tabBar.addItem(this.enemiesOnlyBox, 1);
		// Id 1002 is accepted by onAction but does nothing there.
		this.tabBar.addItem(super.addButton(9, this.contentTop() + this.bodyHeight() - 22, "", this, 1002, 65), 0);
		this.showDetailsBox = super.addToggle(59, this.contentTop() + this.bodyHeight() - 20, Strings.compactViewLabel, 106);
		// Compact view starts from feature flag 24, which the 106 handler writes back.
		this.showDetailsBox.checked = Features.getInstance().get(24);
		this.tabBar.addItem(this.showDetailsBox, 2);
		// Only two tabs get row controls, while listViews has one slot per tab; all three must
		// exist before the load calls.
		this.rowButtons = new ToggleButton[2][];
		this.rowBoxes = new ScrollBar[2][];
		this.listViews = new ScrollBar[3];
		this.loadFriends();
		this.loadEnemies();
		this.loadPlayers();
		// Hands the panel's items to the tab bar, after every control has been added.
		this.tabBar.collectItems(this.getItems());
		// Runs refreshCurrentList through selectTab, so currentItems is set before the first
		// paint.
		this.selectTab(0);
	}

	@Override
	public final void onValueChanged(final int n, final Object o, final Listener listener) {
		super.onValueChanged(n, o, listener);
		if (this.state.mode == 0) {
			switch (n) {
				// Both filter toggles use id 100, so either one reloads both lists.
				case 100: {
					this.loadFriends();
					this.loadEnemies();
					return;
				}
				case 106: {
					// Saves the compact flag, then rebuilds the players view because its row
					// height changes.
					Features.getInstance().set(24, this.showDetailsBox.checked);
					this.loadPlayers();
					return;
				}
				// Accept entry; listModel.id is the row index that onAction gave the popup's
				// ListModel.
				case 2000: {
					final ListModel listModel = (ListModel) o;
					try {
						// Tab 0 sends the friend's label; tab 2 sends the player's name with the
						// same packet type; tab 1 sends nothing.
						if (this.tabBar.model.selected != 0) {
							if (this.tabBar.model.selected == 2) {
								final Unit unit = (Unit) this.players.elementAt(listModel.id);
								final Packet packet = new Packet((byte) 79);
								packet.write(unit.name);
								packet.send();
							}
							return;
						}
						final GameState gameState = (GameState) this.friends.elementAt(listModel.id);
						final Packet packet = new Packet((byte) 79);
						packet.write(gameState.label);
						packet.send();
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				// Uses the same packet types per tab as applyToRow: 76 on the friends tab and -18
				// on the enemies tab.
				case 2001: {
					final ListModel listModel = (ListModel) o;
					try {
						if (this.tabBar.model.selected == 0) {
							final Packet packet = new Packet((byte) 76);
							packet.write(this.nameAt(listModel.id));
							packet.send();
							return;
						}
						if (this.tabBar.model.selected == 1) {
							final Packet packet = new Packet((byte) (-18));
							packet.write(this.nameAt(listModel.id));
							packet.send();
						}
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2002: {
					final ListModel listModel = (ListModel) o;
					try {
						Game.getInstance();
						GameWorld.startChat(this.nameAt(listModel.id));
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2003: {
					final ListModel listModel = (ListModel) o;
					try {
						// Set before hiding the menu and reselecting, so the inspect result is
						// drawn and receives events from the base class.
						this.showingResult = true;
						this.hideMenu();
						// Reselecting the current tab also resets the inner tab bar to
						// lastSelected.
						this.selectTab(this.getCurrentTab());
						GameWorld.getInstance().inspect(this.nameAt(listModel.id), this);
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2004: {
					final ListModel listModel = (ListModel) o;
					try {
						Game.getInstance();
						GameWorld.showProfile(this.nameAt(listModel.id));
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2005: {
					final ListModel listModel = (ListModel) o;
					try {
						Game.getInstance();
						GameWorld.inviteToGroup(this.nameAt(listModel.id));
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2006: {
					final ListModel listModel = (ListModel) o;
					try {
						Game.getInstance();
						GameWorld.requestTrade(this.nameAt(listModel.id));
					} catch (Exception ex) {
						Util.logException(ex);
					}
					return;
				}
				case 2007: {
					final ListModel listModel = (ListModel) o;
					// 2007 and 2008 run without a try block, so an exception from these calls
					// leaves this method.
					Game.getInstance();
					GameWorld.sendAction(this.nameAt(listModel.id));
					return;
				}
				case 2008: {
					final ListModel listModel2 = (ListModel) o;
					Game.getInstance();
					GameWorld.sendQuery(this.nameAt(listModel2.id));
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override
	public final void tick() {
		super.tick();
	}

	@Override
	public final void update() {
		super.update();
		if (this.state.mode == 0) {
			// Runs every frame while the list mode is active.
			this.tabBar.resetScroll();
			for (int i = 0; i < this.listViews.length; ++i) {
				this.listViews[this.tabBar.model.selected].animate();
			}
		}
	}

	/**
	 * Tabs 0 and 1 read currentItems and tab 2 reads players; any other tab or any exception, such
	 * as a bad index, yields "" instead of throwing.
	 */
	private String nameAt(final int n) {
		try {
			if (this.tabBar.model.selected == 0) {
				return ((GameState) this.currentItems.elementAt(n)).label;
			}
			if (this.tabBar.model.selected == 1) {
				return ((Config) this.currentItems.elementAt(n)).title;
			}
			if (this.tabBar.model.selected != 2) {
				return "";
			}
			return ((Unit) this.players.elementAt(n)).name;
		}
		catch (Exception ex) {
			Util.logException(ex);
			return "";
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		// The incoming translation is saved so the origin can be restored after the title is
		// drawn.
		final int translateX = graphics.translateX;
		final int translateY = graphics.translateY;
		// While an inspect result is showing, the base class paints; otherwise a plain frame is
		// drawn with the title centered at width / 2.
		if (this.showingResult) {
			super.paint(graphics);
		}
		else {
			this.drawFrame(graphics, super.x, super.y, super.width, super.height, "", (byte) 2, super.closing);
			this.setOrigin(graphics, super.x, super.y);
			TextRenderer.drawText(TextRenderer.titleFont, graphics, Strings.friendsTitle, super.width / 2, 15, 2, -2560, 0);
			this.setOrigin(graphics, translateX, translateY);
		}
		if (this.state.mode == 0) {
			try {
				this.tabBar.drawContent(graphics);
				// Moves the origin into the list area, 22 px below the tab bar's top.
				this.setOrigin(graphics, super.x + 4, super.y + this.contentTop() + 22);
				this.drawInset(graphics, -1, 0, super.width - 8 + 1, this.bodyHeight() - 48, 4, 55, 56);
				this.drawScrollArea(graphics, this.listViews[this.tabBar.model.selected]);
				// Only visible rows are drawn, each at y = i * itemSize; with 21 px rows, row 4
				// starts at 84.
				for (int i = 0; i < this.listViews[this.tabBar.model.selected].itemCount; ++i) {
					if (this.listViews[this.tabBar.model.selected].isVisibleIndex(i)) {
						// The player tab is skipped here because drawPlayerRow paints its own
						// hover fill.
						if (i == this.listViews[this.tabBar.model.selected].hoveredIndex && this.tabBar.model.selected != 2) {
							graphics.setColor(13136426);
							graphics.fillRect(0, i * this.listViews[this.tabBar.model.selected].itemSize, this.listViews[this.tabBar.model.selected].width, this.listViews[this.tabBar.model.selected].itemSize - 1);
							graphics.fillRect(0, i * this.listViews[this.tabBar.model.selected].itemSize, this.listViews[this.tabBar.model.selected].width, this.listViews[this.tabBar.model.selected].itemSize - 1);
						}
						switch (this.tabBar.model.selected) {
							case 0: {
								this.drawFriendRow((GameState) this.currentItems.elementAt(i), i, graphics);
								break;
							}
							case 1: {
								final Config config;
								if ((config = (Config) this.currentItems.elementAt(i)).visible) {
									Drawing.drawIcon(graphics, 302, 0, 22, 6 + i * this.listViews[this.tabBar.model.selected].itemSize, 20);
								}
								else {
									Drawing.drawIcon(graphics, 304, 0, 22, 6 + i * this.listViews[this.tabBar.model.selected].itemSize, 20);
								}
								// The pressed row's text shifts 1 px right and 1 px up (35, 10
								// instead of 34, 11).
								if (i == this.listViews[this.tabBar.model.selected].hitIndex) {
									TextRenderer.drawTextOutlined(TextRenderer.bodyFont, graphics, config.title, 35, 10 + i * this.listViews[this.tabBar.model.selected].itemSize, 0, -1, -16777216);
								}
								else {
									TextRenderer.drawTextOutlined(TextRenderer.bodyFont, graphics, config.title, 34, 11 + i * this.listViews[this.tabBar.model.selected].itemSize, 0, -1, -16777216);
								}
								// Row buttons store row-local coordinates, so the origin is moved
								// around their paint and then restored.
								final int translateX2 = graphics.translateX;
								final int translateY2 = graphics.translateY;
								this.setOrigin(graphics, translateX2 + this.rowButtons[this.tabBar.model.selected][i].x, translateY2 + this.rowButtons[this.tabBar.model.selected][i].y);
								this.rowButtons[this.tabBar.model.selected][i].paint(graphics);
								this.setOrigin(graphics, translateX2, translateY2);
								break;
							}
							case 2: {
								this.drawPlayerRow((Unit) this.currentItems.elementAt(i), i, graphics);
								break;
							}
							default: {
								break;
							}
						}
					}
				}
			}
			catch (Exception ex) {
			}
			// Any exception during list drawing is swallowed above, so the border and footer are
			// still drawn.
			this.drawBorder(graphics);
			this.setOrigin(graphics, super.x + 4, super.y + this.contentTop());
			// The footer count sits at a different x on each tab; tabs 0 and 1 also draw their
			// scroll bar and return early.
			switch (this.tabBar.model.selected) {
				case 0: {
					TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.listCountLabel + this.currentItems.size(), 112, this.bodyHeight() - 13, 0, -1);
					this.listViews[this.tabBar.model.selected].drawWithOffset(graphics, -17, -40);
					return;
				}
				case 1: {
					TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.listCountLabel + this.currentItems.size(), 97, this.bodyHeight() - 13, 0, -1);
					this.listViews[this.tabBar.model.selected].drawWithOffset(graphics, -17, -40);
					return;
				}
				case 2: {
					TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.playerCountLabel + this.players.size(), 10, this.bodyHeight() - 10, 0, -1);
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	private void drawFriendRow(final GameState friend, final int n, final Graphics graphics) {
		try {
			// Icon choice: enabled gives 302, otherwise mode 1 gives 304 and any other mode gives
			// 303.
			if (friend.enabled) {
				Drawing.drawIcon(graphics, 302, 0, 22, 6 + n * this.listViews[this.tabBar.model.selected].itemSize, 20);
			}
			else if (friend.mode == 1) {
				Drawing.drawIcon(graphics, 304, 0, 22, 6 + n * this.listViews[this.tabBar.model.selected].itemSize, 20);
			}
			else {
				Drawing.drawIcon(graphics, 303, 0, 22, 6 + n * this.listViews[this.tabBar.model.selected].itemSize, 20);
			}
			if (n == this.listViews[this.tabBar.model.selected].hitIndex) {
				// Friends in mode 2 get the pending suffix after their label.
				TextRenderer.drawTextOutlined(TextRenderer.bodyFont, graphics, friend.label + (friend.mode == 2 ? Strings.pendingSuffix : ""), 35, 10 + n * this.listViews[this.tabBar.model.selected].itemSize, 0, -3089954, -16777216);
			}
			else {
				TextRenderer.drawTextOutlined(TextRenderer.bodyFont, graphics, friend.label + (friend.mode == 2 ? Strings.pendingSuffix : ""), 34, 11 + n * this.listViews[this.tabBar.model.selected].itemSize, 0, -3089954, -16777216);
			}
			final int translateX = graphics.translateX;
			final int translateY = graphics.translateY;
			this.setOrigin(graphics, translateX + this.rowButtons[this.tabBar.model.selected][n].x, translateY + this.rowButtons[this.tabBar.model.selected][n].y);
			this.rowButtons[this.tabBar.model.selected][n].paint(graphics);
			this.setOrigin(graphics, translateX, translateY);
		}
		catch (Exception ex) {
			Util.logException(ex);
		}
	}

	private void drawPlayerRow(final Unit unit, final int n, final Graphics graphics) {
		// The hovered row gets a filled background inset by 1 px on each side.
		final boolean b = n == this.listViews[this.tabBar.model.selected].hoveredIndex;
		final Unit unit2 = unit;
		if (b) {
			graphics.setColor(-3640790);
			graphics.fillRect(1, 1 + n * this.listViews[this.tabBar.model.selected].itemSize, this.listViews[this.tabBar.model.selected].width - 2, this.listViews[this.tabBar.model.selected].itemSize - 2);
		}
		this.drawTile(graphics, 0, n * this.listViews[this.tabBar.model.selected].itemSize, this.listViews[this.tabBar.model.selected].width, this.listViews[this.tabBar.model.selected].itemSize - 2, -13, 84, 5, 1, 1);
		// The detailed view draws three text lines at +0, +10 and +20 px; compact view puts them
		// on one line.
		if (!this.showDetailsBox.checked) {
			final int y = n * this.listViews[this.tabBar.model.selected].itemSize;
			Icon.draw(graphics, Game.getInstance().classes[unit2.classIndex].iconId, 0, 10, y + 5, 83);
			// Text colour switches when the row is hovered.
			final int n2 = n == this.listViews[this.tabBar.model.selected].hoveredIndex ? -2560 : -1;
			int n3 = 46;
			int n4 = n * this.listViews[this.tabBar.model.selected].itemSize + 10;
			// The pressed row's text moves 1 px right and down, except on the user's own row.
			if (n == this.listViews[this.tabBar.model.selected].hitIndex && !unit2.name.equals(Unit.getLocalPlayer().name)) {
				++n3;
				++n4;
			}
			TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.playerInfoLabels[3] + " " + unit2.name, n3, n4, 0, n2);
			TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.playerInfoLabels[5] + " " + unit2.getDescription(), n3, n4 + 10, 0, n2);
			TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.playerInfoLabels[4] + " " + Game.getInstance().classes[unit2.classIndex].name, n3, n4 + 20, 0, n2);
			return;
		}
		final int y2 = n * this.listViews[this.tabBar.model.selected].itemSize;
		Icon.draw(graphics, Game.getInstance().classes[unit2.classIndex].iconId, 0, 6, y2 + 3, 40);
		final int n5 = n == this.listViews[this.tabBar.model.selected].hoveredIndex ? -2560 : -1;
		int n6 = 25;
		int n7 = n * this.listViews[this.tabBar.model.selected].itemSize + 10;
		if (n == this.listViews[this.tabBar.model.selected].hitIndex && !unit2.name.equals(Unit.getLocalPlayer().name)) {
			++n6;
			++n7;
		}
		TextRenderer.drawText(TextRenderer.bodyFont, graphics, Strings.playerInfoLabels[3] + " " + unit2.name + ", " + Strings.playerInfoLabels[5] + " " + unit2.getDescription() + ", " + Strings.playerInfoLabels[4] + " " + Game.getInstance().classes[unit2.classIndex].name, n6, n7, 0, n5);
	}

	/**
	 * Sends the same requests as popup entry 2001; on tab 2 nothing is sent.
	 */
	private void applyToRow(final int n) {
		try {
			if (this.tabBar.model.selected != 0) {
				if (this.tabBar.model.selected == 1) {
					final Packet packet = new Packet((byte) (-18));
					packet.write(this.nameAt(n));
					packet.send();
				}
				return;
			}
			final Packet packet2 = new Packet((byte) 76);
			packet2.write(this.nameAt(n));
			packet2.send();
		}
		catch (Exception ex) {
			Util.logException(ex);
		}
	}

	private void refreshCurrentList() {
		if (this.tabBar != null) {
			// Any other tab value leaves currentItems unchanged.
			switch (this.tabBar.model.selected) {
				case 0: {
					this.currentItems = this.friends;
					break;
				}
				case 1: {
					this.currentItems = this.enemies;
					break;
				}
				case 2: {
					this.currentItems = this.players;
					break;
				}
			}
		}
	}

	@Override
	public final void onKey(final int n) {
	}

	@Override
	public final void onAction(final Event2 event2, final int px, final int py) {
		// Check-box ids return before the mode test below, so they toggle in any mode.
		super.onAction(event2, px, py);
		// ids 8000..8999 are the per-row check boxes
		if (event2.id >= 8000 && event2.id < 9000) {
			final int n4 = event2.id - 8000;
			// Only flips the local flag; nothing is sent until 1004 runs.
			this.rowButtons[this.tabBar.model.selected][n4].checked = !this.rowButtons[this.tabBar.model.selected][n4].checked;
			return;
		}
		if (this.state.mode == 0) {
			switch (event2.id) {
				case 1001: {
					if (event2.source.hoveredIndex >= 0) {
						// Stores the tab so that later selectTab calls restore it.
						FriendListPanel.lastSelected = event2.source.hoveredIndex;
						this.tabBar.selectCategory(event2.source.hoveredIndex);
						this.refreshCurrentList();
						return;
					}
					break;
				}
				case 1002: {
					return;
				}
				case 1003: {
					if (event2.source.hoveredIndex >= 0) {
						final int index = event2.source.hoveredIndex;
						final Vector list = new Vector();
						if (this.tabBar.model.selected == 0) {
							final GameState gameState;
							// Mode 2 rows get accept and decline; modes below 2 get remove.
							if ((gameState = (GameState) this.friends.elementAt(index)).mode == 2) {
								list.addElement(new ListEntry(2000, Strings.acceptRequestLabel));
								list.addElement(new ListEntry(2001, Strings.declineRequestLabel));
							}
							if (gameState.mode < 2) {
								list.addElement(new ListEntry(2001, Strings.removeFriendLabel));
							}
							// The group entry is an invite when inventory2 is null or idle, and a
							// join when it is busy with a target other than this name.
							if (GameWorld.getInstance().inventory2 == null || GameWorld.getInstance().inventory2.isIdle()) {
								list.addElement(new ListEntry(2005, Strings.groupInviteLabel));
							}
							else if (GameWorld.getInstance().inventory2.isBusy() && !GameWorld.getInstance().inventory2.isTarget(gameState.label)) {
								list.addElement(new ListEntry(2005, Strings.groupJoinLabel));
							}
							list.addElement(new ListEntry(2002, Strings.chatLabel));
							list.addElement(new ListEntry(2003, Strings.inspectLabel));
							list.addElement(new ListEntry(2004, Strings.profileLabel));
							list.addElement(new ListEntry(2008, Strings.reportLabel));
						}
						else if (this.tabBar.model.selected == 1) {
							final Config config = (Config) this.currentItems.elementAt(index);
							list.addElement(new ListEntry(2001, Strings.removeEnemyLabel));
							if (GameWorld.getInstance().inventory2 == null || GameWorld.getInstance().inventory2.isIdle()) {
								list.addElement(new ListEntry(2005, Strings.groupInviteOtherLabel));
							}
							else if (GameWorld.getInstance().inventory2.isBusy() && !GameWorld.getInstance().inventory2.isTarget(config.title)) {
								list.addElement(new ListEntry(2005, Strings.groupJoinLabel));
							}
							list.addElement(new ListEntry(2002, Strings.chatLabel));
							list.addElement(new ListEntry(2003, Strings.inspectLabel));
							list.addElement(new ListEntry(2004, Strings.profileLabel));
							list.addElement(new ListEntry(2008, Strings.reportLabel));
						}
						else {
							final Unit unit;
							// The user's own row, index 0, gets no menu entries.
							if (this.tabBar.model.selected == 2 && !(unit = (Unit) this.currentItems.elementAt(index)).equals(Unit.getLocalPlayer())) {
								if (GameWorld.getInstance().inventory2 == null || GameWorld.getInstance().inventory2.isIdle()) {
									list.addElement(new ListEntry(2005, Strings.groupInviteOtherLabel));
								}
								else if (GameWorld.getInstance().inventory2.isBusy() && !GameWorld.getInstance().inventory2.isTarget(unit.name)) {
									list.addElement(new ListEntry(2005, Strings.groupJoinLabel));
								}
								list.addElement(new ListEntry(2006, Strings.tradeLabel));
								list.addElement(new ListEntry(2002, Strings.chatLabel));
								list.addElement(new ListEntry(2003, Strings.inspectLabel));
								list.addElement(new ListEntry(2004, Strings.profileLabel));
								list.addElement(new ListEntry(2008, Strings.reportLabel));
							}
						}
						// With no entries, as on the user's own row, no popup is opened.
						if (list.size() > 0) {
							final String[] array = new String[list.size()];
							final short[] array2 = new short[list.size()];
							for (int k = 0; k < list.size(); ++k) {
								final ListEntry listEntry = (ListEntry) list.elementAt(k);
								array[k] = listEntry.text;
								array2[k] = (short) listEntry.kind;
							}
							// The popup opens 25 px right of the click, and its ListModel id is
							// the row index that onValueChanged reads back. Each entry's kind
							// becomes the value id (2000 to 2008).
							this.popup = this.showPopup(this, px + 25, py, new ListModel(index, array2, array));
						}
						return;
					}
					break;
				}
				case 1004: {
					int count = 0;
					// Sends one request per checked box on the current tab; with none checked, a
					// status message is shown instead.
					for (int i = 0; i < this.rowButtons[this.tabBar.model.selected].length; ++i) {
						if (this.rowButtons[this.tabBar.model.selected][i].checked) {
							this.applyToRow(i);
							count++;
						}
					}
					if (count == 0) {
						Game.getInstance().screens.showStatusMessage(Strings.noSelectionMessage, -65536);
					}
					return;
				}
				case 1005: {
					int count = 0;
					// Walks friends by index and sends a request for each friend in mode 2.
					// applyToRow resolves the name through currentItems, which is the friends
					// vector while tab 0 is selected. The number sent is reported through the
					// format string.
					for (int j = 0; j < this.friends.size(); ++j) {
						if (((GameState) this.friends.get(j)).mode == 2) {
							this.applyToRow(j);
							count++;
						}
					}
					Game.getInstance().screens.showStatusMessage(Util.format(Strings.appliedCountFormat, String.valueOf(count)), -1);
					break;
				}
				default: {
					break;
				}
			}
		}
	}
}
