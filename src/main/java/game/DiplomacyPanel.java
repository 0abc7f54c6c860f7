/*
 * Runs a social window whose content depends on state.mode. Mode 0 shows a tab bar over three
 * lists: party members, pending requests and players. Mode 1 lists friends and mode 2 lists
 * enemies, each row with its own checkbox. The refresh methods copy world data into local vectors
 * and rebuild one ScrollBar layout per list; getEvents turns those layouts into click regions and
 * paint walks them row by row. A row click in onAction builds a popup of ListEntry kinds, and the
 * pick comes back through onValueChanged, which turns the row index into a name and sends a Packet
 * or a GameWorld request. In modes 1 and 2, rows can only be named once selectTab has set
 * currentList.
 */
package game;

import com.game.text.Strings;

import java.util.Collections;
import java.util.Vector;

public final class DiplomacyPanel extends Panel {
	/**
	 * Event ids for the per-row checkboxes in modes 1 and 2 are this base plus the row index.
	 * onAction maps ids 8000 to 8999 back to a row, so only the first 1000 rows get distinct ids.
	 */
	private static final int ALLIANCE_ROW_WIDGET_BASE = 8000;
	/**
	 * Id given to each list layout's event in getEvents, so a click anywhere in a list reaches
	 * onAction with the row in event.source.hoveredIndex.
	 */
	private static final int ROW_CLICKED = 1003;

	private Button2 btnDisband;
	private Button2 btnLeave;
	private ToggleButton btnCheck3;
	private ToggleButton btnCheck4;
	/**
	 * Indexed by mode, then by slot: mode 0 has one layout per tab and modes 1 and 2 have one
	 * each. The constructor fills all five slots, which update needs because it animates every
	 * one.
	 */
	private ScrollBar[][] rowLayouts;

	private ListPanel2 tabBar;
	private ToggleButton btnUnally;

	private ToggleButton showLeagueTab;
	private String[] labels = Strings.tabLabels;
	/**
	 * While true, paint draws the inherited frame and getEvents keeps the first inherited event.
	 * While false, paint draws a plain background titled with the create-party text and getEvents
	 * drops that first event.
	 */
	private boolean firstOpen = true;
	/**
	 * Set by the refresh button (id 103). refreshButtons shows the no-requests message and clears
	 * the flag only once pendingEntries is empty.
	 */
	private boolean pendingRefresh;
	/**
	 * Filtered and sorted copy of the world's buddies; click indexes in mode 1 refer to this
	 * order.
	 */
	private Vector friendList = new Vector();
	/**
	 * Filtered and sorted copy of the world's queue2; click indexes in mode 2 refer to this order.
	 */
	private Vector enemyList = new Vector();
	/**
	 * Filled from outside this class with RosterList objects. refreshPending must run after it
	 * changes so the requests layout's row count matches.
	 */
	public Vector pendingEntries = new Vector();
	/**
	 * Local player at index 0, then the world's actors2, in that order.
	 */
	private Vector menuEntries = new Vector();
	/**
	 * Static, so every instance shares it: a newly built panel reopens mode 0 on the tab last
	 * clicked, through selectTab.
	 */
	private static int selectedIndex;
	private int rowHeight;
	/**
	 * Outer index is mode minus one: [0] holds friend rows and [1] holds enemy rows.
	 */
	private ToggleButton[][] rowWidgets;
	private ScrollBar[][] rowCells;
	/**
	 * Points at friendList or enemyList once selectTab has run; it is null before that.
	 */
	private Vector currentList;
	/**
	 * View constants match state.mode values; the tab constants below match tabBar.model.selected.
	 */
	private static final int ALLIANCE_VIEW = 0;
	private static final int FRIENDS_VIEW = 1;
	private static final int ENEMIES_VIEW = 2;
	private static final int ALLIANCE_TAB = 0;
	private static final int REQUESTS_TAB = 1;
	private static final int PLAYERS_TAB = 2;

	/**
	 * The widgets are built in a fixed order. btnCheck3 and btnCheck4 must exist before
	 * refreshFriends and refreshEnemies read them. All five layouts must exist before
	 * onTabChanged(0). Buttons are placed from the bottom-right corner of the 300 by 220 panel:
	 * btnDisband sits at x = 300 - 8 - 56 = 236, y = 220 - 27 = 193.
	 */
	public DiplomacyPanel(GameWorld world) {
		super(world, 5, Strings.panelTitle);
		this.game = world;
		closing = false;
		setSize(300, 220);
		tabBar = new ListPanel2(new ListModel(1001, labels), 4,
				getTitleHeight(), width - 8, 66, this);
		btnDisband = addButton(width - 8 - 56, height - 27, Strings.partyLabels[2], this,
				101, 15);
		btnDisband.setSize(54, 20);
		btnLeave = addButton(width - 8 - 113, height - 27, Strings.leaveLabel, this,
				102, 15);
		btnLeave.setSize(54, 20);
		btnUnally = addToggle(9, height - 26, Strings.readyLabel, this, 104);
		showLeagueTab = addToggle(79, height - 26, Strings.leagueLabel, this,
				105);
		showLeagueTab.checked = GameWorld.getInstance().showLeague;
		// Shares btnDisband's position but is added to tab 1 below, while btnDisband goes to tab
		// 0; its id 103 asks for a fresh request list.
		Button2 btnAlly = addButton(width - 8 - 56, height - 27, Strings.refreshLabel, this,
				103, 15);
		btnAlly.setSize(54, 20);
		// The second argument to addItem is the tab index the widget belongs to.
		tabBar.addItem(btnDisband, 0);
		tabBar.addItem(btnLeave, 0);
		tabBar.addItem(btnUnally, 0);
		tabBar.addItem(showLeagueTab, 0);
		tabBar.addItem(btnAlly, 1);
		// Slot 0 gets three layouts, one per mode-0 tab; slots 1 and 2 get the single friend and
		// enemy layouts.
		rowLayouts = new ScrollBar[3][0];
		rowLayouts[0] = new ScrollBar[3];
		rowLayouts[1] = new ScrollBar[1];
		rowLayouts[2] = new ScrollBar[1];
		rowWidgets = new ToggleButton[2][];
		rowCells = new ScrollBar[2][];
		// The button with id 1004 is passed to addToRow for both list modes; the one with id 1005
		// only for mode 1.
		Button2 btnAcceptAll = addButton(width - 70, getTitleHeight()
				+ getContentHeight() - 23, Strings.acceptAllLabel, this, 1004, 7);
		btnAcceptAll.setSize(60, 20);
		addToRow(btnAcceptAll, 1);
		addToRow(btnAcceptAll, 2);
		Button2 btnRemoveAll = addButton(width - 134, getTitleHeight()
				+ getContentHeight() - 23, Strings.removeAllLabel, this, 1005, 7);
		btnRemoveAll.setSize(60, 20);
		addToRow(btnRemoveAll, 1);
		btnCheck3 = addToggle(34, getTitleHeight() + getContentHeight() - 20,
				Strings.filterLabel, 100);
		// Each filter toggle restores its state from Prefs under a word plus the local player's
		// index, the same keys the refresh methods write back. Both toggles use id 100, which
		// onValueChanged answers by rebuilding both lists.
		btnCheck3.checked = Prefs.getBool("friend"
				+ Unit.getLocalPlayer().index);
		addToRow(btnCheck3, 1);
		btnCheck4 = addToggle(9, getTitleHeight() + getContentHeight() - 20,
				Strings.filterLabel, 100);
		btnCheck4.checked = Prefs.getBool("enermy"
				+ Unit.getLocalPlayer().index);
		addToRow(btnCheck4, 2);
		// Unlabelled button with id 1002; onAction opens a TextInputDialog for it.
		addToRow(addButton(9, getTitleHeight() + getContentHeight() - 22,
				"", this, 1002, 65), 1);
		refreshAlliance();
		refreshPending();
		refreshPlayerList();
		tabBar.collectItems(getTabEntries());
		refreshFriends();
		refreshEnemies();
		onTabChanged(0);
		refreshButtons();
		// Sends an opcode-43 packet with no payload once the panel is fully built.
		new Packet((byte) 43).send();
	}

	/**
	 * With the filter on, keeps only buddies whose enabled flag is set; otherwise keeps them all.
	 * It then saves the filter, sorts with GameState.shared and rebuilds the layout: seven rows of
	 * 21 px, 147 px high.
	 */
	public final void refreshFriends() {
		friendList.clear();
		if (btnCheck3.checked) {
			for (int i = 0; i < GameWorld.getInstance().buddies.size(); i++) {
				GameState entry = (GameState) GameWorld
						.getInstance().buddies.elementAt(i);
				if (entry.enabled)
					friendList.add(entry);
			}
		} else {
			friendList.addAll(GameWorld.getInstance().buddies);
		}

		Prefs.putBool("friend" + Unit.getLocalPlayer().index,
				btnCheck3.checked);
		Collections.sort(friendList, GameState.shared);
		rowHeight = 21;
		rowLayouts[FRIENDS_VIEW][0] = new ScrollBar((byte) 1, 8, getTitleHeight() + 8, width - 8 - 10,
				rowHeight * 7, rowHeight, friendList.size());
		rowWidgets[0] = new ToggleButton[friendList.size()];
		rowCells[0] = new ScrollBar[friendList.size()];
		// Every rebuild creates fresh ToggleButtons, so earlier check marks are lost. Row i sits
		// at y = 2 + i * 21; row 3, for example, is at 65. Its Cell is sized to the toggle and is
		// positioned later by getEvents.
		for (int i = 0; i < friendList.size(); i++) {
			rowWidgets[0][i] = new ToggleButton(2,
					2 + i * rowLayouts[FRIENDS_VIEW][0].itemSize, "", this, 0);
			rowCells[0][i] = new Cell(0, 0, rowWidgets[0][i].width,
					rowWidgets[0][i].height, rowWidgets[0][i].height,
					rowLayouts[FRIENDS_VIEW][0]);
		}

	}

	/**
	 * Same steps as refreshFriends, on queue2 with each entry's visible flag and the
	 * Config.profile order, saved under the enemy key. It fills slot 1 of rowWidgets and rowCells.
	 */
	public final void refreshEnemies() {
		enemyList.clear();
		if (btnCheck4.checked) {
			for (int i = 0; i < GameWorld.getInstance().queue2.size(); i++) {
				Config entry = (Config) GameWorld
						.getInstance().queue2.elementAt(i);
				if (entry.visible)
					enemyList.add(entry);
			}
		} else {
			enemyList.addAll(GameWorld.getInstance().queue2);
		}

		Prefs.putBool("enermy" + Unit.getLocalPlayer().index,
				btnCheck4.checked);
		Collections.sort(enemyList, Config.profile);
		rowHeight = 21;
		rowLayouts[ENEMIES_VIEW][0] = new ScrollBar((byte) 1, 8, getTitleHeight() + 8,
				width - 8 - 10, rowHeight * 7, rowHeight, enemyList.size());
		rowWidgets[1] = new ToggleButton[enemyList.size()];
		rowCells[1] = new ScrollBar[enemyList.size()];
		for (int i = 0; i < enemyList.size(); i++) {
			rowWidgets[1][i] = new ToggleButton(2,
					2 + i * rowLayouts[2][0].itemSize, "", this, 0);
			rowCells[1][i] = new Cell(0, 0, rowWidgets[1][i].width,
					rowWidgets[1][i].height, rowWidgets[1][i].height,
					rowLayouts[2][0]);
		}
	}

	/**
	 * Rows are counted from the party's entries; a 132 px area with 22 px rows shows six rows at
	 * once. The ready toggle is also synced with the party's ready flag.
	 */
	private void refreshAlliance() {
		rowLayouts[ALLIANCE_VIEW][0] = new ScrollBar((byte) 1, 8,
				getTitleHeight() + 26, width - 18, 132, 22,
				GameWorld.getInstance().inventory2.entries.size());
		btnUnally.checked = GameWorld.getInstance().inventory2.ready;
	}

	/**
	 * Counts only pendingEntries, so its row count is as fresh as that vector.
	 */
	private void refreshPending() {
		rowLayouts[ALLIANCE_VIEW][1] = new ScrollBar((byte) 1, 8,
				getTitleHeight() + 26, width - 18, 132, 22,
				pendingEntries.size());
	}

	/**
	 * Rebuilt from scratch on each call: the local player goes first, so row 0 of the players tab
	 * is always self.
	 */
	private void refreshPlayerList() {
		menuEntries.clear();
		menuEntries.add(Unit.getLocalPlayer());
		menuEntries.addAll(GameWorld.getInstance().actors2);
		rowLayouts[ALLIANCE_VIEW][2] = new ScrollBar((byte) 1, 8,
				getTitleHeight() + 26, width - 8 - 10, 132, 22,
				menuEntries.size());
	}

	/**
	 * Rebuilds all three tab layouts, then relabels the buttons. A one-member party gets the
	 * disband label on btnLeave; a larger party gets the leave label. With no party, btnLeave is
	 * disabled and btnDisband offers to create one.
	 */
	public final void refreshButtons() {
		refreshAlliance();
		refreshPending();
		refreshPlayerList();
		if (GameWorld.getInstance().inventory2 != null
				&& !GameWorld.getInstance().inventory2.isEmpty()) {
			if (GameWorld.getInstance().inventory2.entries.size() == 1)
				btnLeave.label = Strings.disbandLabel;
			else
				btnLeave.label = Strings.leaveLabel;
			btnLeave.setDisabled(false);
			btnDisband.label = Strings.partyViewLabel;
		} else {
			btnLeave.setDisabled(true);
			btnDisband.label = Strings.createPartyLabel;
		}
		// The flag stays set while requests remain, so a later call that finds the list empty
		// still shows the message once.
		if (pendingRefresh && pendingEntries.size() == 0) {
			game.showStatusMessage(Strings.noRequestsText, -1);
			pendingRefresh = false;
		}
	}

	public final void refresh() {
		refreshButtons();
	}

	@Override
	public final void tick() {
		super.tick();
	}

	/**
	 * Popup picks arrive with id set to the chosen ListEntry kind and value a ListModel whose id
	 * is the clicked row. In mode 0, ids 51 to 57 and 2009 name party or request rows through
	 * findEntry, and ids 2002 to 2008 name rows of menuEntries. Ids 104 and 105 are the two
	 * toggles' own ids.
	 */
	@Override
	public final void onValueChanged(int id, Object value, Listener listener) {
		super.onValueChanged(id, value, listener);
		if (state.mode == 0) {
			switch (id) {
			case 51:
				try {
					// findEntry returns null for a negative id; the resulting exception is caught
					// and logged, like any other failure in these cases.
					Member member = findEntry(((ListModel) value).id);
					GameWorld.getInstance().sendChatCommand(member.name);
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			case 52:
				sendWhisperSelected((ListModel) value);
				break;
			case 53:
				openSelected((ListModel) value);
				break;
			case 54:
				setLeader((ListModel) value);
				break;
			case 55:
				try {
					Member member = findEntry(((ListModel) value).id);
					GameWorld.getInstance().sendLeave(member.name);
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			case 56:
				try {
					Member member = findEntry(((ListModel) value).id);
					Packet packet = new Packet((byte) 46);
					packet.writeString(member.name);
					packet.send();
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			case 57:
				try {
					Member member = findEntry(((ListModel) value).id);
					Packet packet = new Packet((byte) 47);
					packet.writeString(member.name);
					packet.send();
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			// Sends an empty opcode-42 packet; the toggle's checked state is not included.
			case 104:
				try {
					new Packet((byte) 42).send();
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			case 105:
				GameWorld.getInstance().showLeague = showLeagueTab.checked;
				break;
			case 106:
				refreshAlliance();
				refreshPending();
				refreshPlayerList();
				break;
			case 2002: {
				// Rows on the players tab index menuEntries directly, matching the order paint
				// draws them in.
				Unit unit = (Unit) menuEntries.get(((ListModel) value).id);
				try {
					GameWorld.getInstance().sendWhisper(unit.name);
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			}
			case 2003: {
				Unit unit = (Unit) menuEntries.get(((ListModel) value).id);
				try {
					// Sets firstOpen and resets state before returning to the current tab, then
					// asks the world to open a message to that player.
					firstOpen = true;
					resetState();
					onTabChanged(getCurrentTab());
					GameWorld.getInstance().sendMessage(unit.name, this);
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			}
			case 2004: {
				Unit unit = (Unit) menuEntries.get(((ListModel) value).id);
				try {
					GameWorld.getInstance().sendJoin(unit.name);
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			}
			case 2005:
				revokeSelected((ListModel) value);
				break;
			case 2006:
				proposeSelected((ListModel) value);
				break;
			case 2007:
				addSelected((ListModel) value);
				break;
			case 2008:
				removeSelected((ListModel) value);
				break;
			case 2009:
				GameWorld.getInstance().sendQuery(findEntry(((ListModel) value).id).name);
				break;
			}
			return;
		} else {
			// In modes 1 and 2, id 100 comes from either filter toggle and rebuilds both lists, so
			// the two filters stay applied together.
			switch (id) {
			case 100:
				refreshFriends();
				refreshEnemies();
				break;
			case 106:
				break;
			case 2000:
				try {
					Packet packet;
					if (state.mode != 1) {
						if (state.mode == 2) {
							Unit unit = (Unit) menuEntries
									.elementAt(((ListModel) value).id);
							packet = new Packet((byte) 79);
							packet.writeString(unit.name);
							packet.send();
						}
						break;
					}
					// Mode 1 sends opcode 79 carrying the friend's label; the break inside the try
					// leaves the switch.
					GameState state2 = (GameState) friendList
							.elementAt(((ListModel) value).id);
					packet = new Packet((byte) 79);
					packet.writeString(state2.label);
					packet.send();
				} catch (Exception exception) {
					Util.logError(exception);
				}
				break;
			// Sends the same packets notifyRow does: opcode 76 in mode 1 and -18 in mode 2, with
			// the name from getRowName.
			case 2001:
				try {
					Packet packet;
					if (state.mode != 1) {
						if (state.mode == 2) {
							packet = new Packet((byte) -18);
							packet.writeString(getRowName(((ListModel) value).id));
							packet.send();
						}
						break;
					}
					packet = new Packet((byte) 76);
					packet.writeString(getRowName(((ListModel) value).id));
					packet.send();
				} catch (Exception exception1) {
					Util.logError(exception1);
				}
				break;
			case 2002:
				sendWhisperSelected((ListModel) value);
				break;
			case 2003:
				openSelected((ListModel) value);
				break;
			case 2004:
				setLeader((ListModel) value);
				break;
			case 2005:
				revokeSelected((ListModel) value);
				break;
			case 2006:
				proposeSelected((ListModel) value);
				break;
			case 2007:
				addSelected((ListModel) value);
				break;
			case 2008:
				removeSelected((ListModel) value);
				break;
			}

		}
	}

	/**
	 * Mode 0 names a row of menuEntries; the list modes name a row of currentList. Either way the
	 * name goes to sendQuery.
	 */
	private void removeSelected(ListModel listModel) {
		if (state.mode == 0) {
			Unit unit = (Unit) menuEntries.elementAt(listModel.id);
			GameWorld.getInstance().sendQuery(unit.name);
			return;
		} else {
			GameWorld.getInstance().sendQuery(getRowName(listModel.id));
			return;
		}
	}

	/**
	 * Resolves the name the same way as removeSelected and passes it to sendAction.
	 */
	private void addSelected(ListModel listModel) {
		if (state.mode == 0) {
			Unit unit = (Unit) menuEntries.elementAt(listModel.id);
			GameWorld.getInstance().sendAction(unit.name);
			return;
		} else {
			GameWorld.getInstance().sendAction(getRowName(listModel.id));
			return;
		}

	}

	/**
	 * Resolves the name as removeSelected does and passes it to sendChatCommand; failures are
	 * logged.
	 */
	private void proposeSelected(ListModel x) {
		try {
			if (state.mode != 0) {
				GameWorld.getInstance().sendChatCommand(getRowName(x.id));
			} else {
				Unit unit = (Unit) menuEntries.elementAt(x.id);
				GameWorld.getInstance().sendChatCommand(unit.name);
			}
		} catch (Exception localException) {
			Util.logError(localException);
		}
	}

	/**
	 * Reached from popup kind 2005, the create or invite entry; the resolved name goes to
	 * sendDespawn.
	 */
	private void revokeSelected(ListModel x) {
		try {
			if (state.mode != 0) {
				GameWorld.getInstance().sendDespawn(getRowName(x.id));
			} else {
				Unit unit = (Unit) menuEntries.elementAt(x.id);
				GameWorld.getInstance().sendDespawn(unit.name);
			}
		} catch (Exception localException) {
			Util.logError(localException);
		}
	}

	@Override
	public final void onKey(int type) {
	}

	/**
	 * In mode 0, ids 101 to 103 are the bottom buttons, 1001 is the tab bar and ROW_CLICKED is a
	 * list row. In modes 1 and 2, checkbox ids are tested first, then 1001, 1002, ROW_CLICKED and
	 * the bulk buttons 1004 and 1005.
	 */
	@Override
	public final void onAction(Event2 event, int x, int y) {
		super.onAction(event, x, y);
		if (state.mode == 0) {
			switch (event.id) {
			case 101:
				// With a party, resets the panel and pushes the chat screen, returning at once;
				// without one, an opcode-41 packet is sent.
				if (GameWorld.getInstance().inventory2 != null
						&& !GameWorld.getInstance().inventory2.isEmpty()) {
					firstOpen = true;
					resetState();
					onTabChanged(getCurrentTab());
					// View 5 is the chat window on the party's channel 5, shown on its tab 3 (the pair the
					// world's chat input keeps: Chat(world, 5) selects both).
					game.pushScreen(new Chat(GameWorld.getInstance(), 5));
					Chance.setMode(3);
					restoreView();
					return;
				} else {
					try {
						new Packet((byte) 41).send();
					} catch (Exception exception) {
						Util.logError(exception);
					}
				}
				break;
			case 102:
				try {
					new Packet((byte) 44).send();
				} catch (Exception exception1) {
					Util.logError(exception1);
				}
				break;
			// Raises pendingRefresh first so refreshButtons can report an empty reply.
			case 103:
				pendingRefresh = true;
				sendRequest();
				break;
			// Stores the tab in the static selectedIndex so selectTab can restore it; picking the
			// requests tab also sends a fresh request.
			case 1001:
				if (event.source.hoveredIndex >= 0) {
					selectedIndex = event.source.hoveredIndex;
					tabBar.selectCategory(event.source.hoveredIndex);
					refreshSelection();
				}
				break;
			case ROW_CLICKED:
				if (event.source.hoveredIndex >= 0) {
					int index = event.source.hoveredIndex;
					Vector entries = new Vector();
					// Players tab: no popup is built for the local player's own row. Other players
					// get create-party when there is no party, or invite when the local player
					// leads a party lacking this name, followed by the fixed entries.
					if (tabBar.model.selected == PLAYERS_TAB) {
						Unit unit = (Unit) menuEntries.elementAt(index);
						if (!unit.equals(Unit.getLocalPlayer())) {
							if (GameWorld.getInstance().inventory2 == null
									|| GameWorld.getInstance().inventory2
											.isEmpty())
								entries.addElement(new ListEntry(2005,
										Strings.createPartyText));
							else if (GameWorld.getInstance().inventory2
									.isLocalPlayerFirst()
									&& !GameWorld.getInstance().inventory2
											.containsName(unit.name))
								entries.addElement(new ListEntry(2005,
										Strings.inviteMemberText));
							entries.addElement(new ListEntry(
									2006, Strings.proposeText));
							entries.addElement(new ListEntry(2002,
									Strings.whisperText));
							entries.addElement(new ListEntry(2003,
									Strings.messageText));
							entries.addElement(new ListEntry(2004,
									Strings.joinText));
							entries.addElement(new ListEntry(2008,
									Strings.queryText));
						}
					} else {
						// Party and request tabs use findEntry. Promote and expel appear only on
						// the alliance tab for the party's first member, and add-relation only
						// when the world has no relation with the name.
						Member member = findEntry(index);
						if (!member.name.equals(Unit.getLocalPlayer().name)) {
							if (tabBar.model.selected == ALLIANCE_TAB
									&& GameWorld.getInstance().inventory2 != null
									&& GameWorld.getInstance().inventory2
											.isLocalPlayerFirst()) {
								entries.addElement(new ListEntry(56,
										Strings.promoteText));
								entries.addElement(new ListEntry(57,
										Strings.expelText));
							}
							if (!GameWorld.getInstance().hasRelation(
									member.name))
								entries.addElement(new ListEntry(51,
										Strings.addRelationText));
							entries.addElement(new ListEntry(52,
									Strings.whisperText));
							entries.addElement(new ListEntry(53,
									Strings.messageText));
							entries.addElement(new ListEntry(54,
									Strings.joinText));
							entries.addElement(new ListEntry(2009,
									Strings.queryText));
							// A leave-request entry appears only on the requests tab, while the
							// local player is in no party, and only if that roster is neither full
							// nor ready.
							if (tabBar.model.selected == REQUESTS_TAB
									&& (GameWorld.getInstance().inventory2 == null || GameWorld
											.getInstance().inventory2
											.isEmpty())) {
								RosterList rosterList = (RosterList) pendingEntries
										.elementAt(index);
								if (!rosterList.isFull() && !rosterList.ready)
									entries.addElement(new ListEntry(55,
											Strings.leaveRequestText));
							}
						}
					}
					// Each entry's kind goes into the icons array and its text into items; the row
					// index becomes the model id. The pick therefore carries both back to
					// onValueChanged. The popup opens 25 px right of the click.
					if (entries.size() > 0) {
						String items[] = new String[entries.size()];
						short icons[] = new short[entries.size()];
						for (int j = 0; j < entries.size(); j++) {
							ListEntry entry = (ListEntry) entries
									.elementAt(j);
							items[j] = entry.text;
							icons[j] = (short) entry.kind;
						}
						popup = addPopupMenu(this, x + 25, y, new ListModel(index, icons, items));
					}
				}
				break;
			}

		} else {
			// checkbox of a single friend or enemy row
			if (event.id >= 8000 && event.id < 9000) {
				// For example, id 8003 flips the check mark on row 3 of the current mode's
				// toggles.
				int i = event.id - 8000;
				rowWidgets[state.mode - 1][i].checked = !rowWidgets[state.mode - 1][i].checked;
				return;
			}
			switch (event.id) {
			case 1001:
				if (event.source.hoveredIndex >= 0) {
					tabBar.selectCategory(event.source.hoveredIndex);
					refreshSelection();
				}
				break;
			case 1002:
				// The dialog gets this panel as its listener; onConfirm then rebuilds the friend
				// list.
				game.pushScreen(new TextInputDialog(game, this));
				break;
			case ROW_CLICKED:
				if (event.source.hoveredIndex >= 0) {
					int index = event.source.hoveredIndex;
					Vector entries = new Vector();
					// Accept and remove appear only for friends whose mode is 2, and cancel only
					// below 2. The invite test checks the friend's label against the party.
					if (state.mode == FRIENDS_VIEW) {
						GameState state2 = (GameState) friendList.elementAt(index);
						if (state2.mode == 2) {
							entries.addElement(new ListEntry(2000, Strings.friendAcceptText));
							entries.addElement(new ListEntry(2001, Strings.friendRemoveText));
						}
						if (state2.mode < 2)
							entries.addElement(new ListEntry(2001, Strings.friendCancelText));
						if (GameWorld.getInstance().inventory2 == null
								|| GameWorld.getInstance().inventory2.isEmpty())
							entries.addElement(new ListEntry(2005, Strings.friendInviteText));
						else if (GameWorld.getInstance().inventory2.isLocalPlayerFirst()
								&& !GameWorld.getInstance()
										.inventory2.containsName(state2.label))
							entries.addElement(new ListEntry(2005, Strings.inviteMemberText));
						entries.addElement(new ListEntry(2002,
								Strings.friendWhisperText));
						entries.addElement(new ListEntry(2003, Strings.messageText));
						entries.addElement(new ListEntry(2004, Strings.friendJoinText));
						entries.addElement(new ListEntry(2008, Strings.queryText));
					} else if (state.mode == ENEMIES_VIEW) {
						// Enemy rows are read through currentList and named by title.
						Config enemy = (Config) currentList.elementAt(index);
						entries.addElement(new ListEntry(2001, Strings.enemyRemoveText));
						if (GameWorld.getInstance().inventory2 == null
								|| GameWorld.getInstance().inventory2.isEmpty())
							entries.addElement(new ListEntry(2005, Strings.createPartyText));
						else if (GameWorld.getInstance().inventory2.isLocalPlayerFirst()
								&& !GameWorld.getInstance().inventory2.containsName(enemy.title))
							entries.addElement(new ListEntry(2005, Strings.inviteMemberText));
						entries.addElement(new ListEntry(2002, Strings.friendWhisperText));
						entries.addElement(new ListEntry(2003, Strings.messageText));
						entries.addElement(new ListEntry(2004, Strings.friendJoinText));
						entries.addElement(new ListEntry(2008, Strings.queryText));
					}

					if (entries.size() > 0) {
						String items[] = new String[entries.size()];
						short icons[] = new short[entries.size()];
						for (int j = 0; j < entries.size(); j++) {
							ListEntry entry = (ListEntry) entries.elementAt(j);
							items[j] = entry.text;
							icons[j] = (short) entry.kind;
						}

						popup = addPopupMenu(this, x + 25, y, new ListModel(index, icons, items));
					}
				}
				break;

			// Calls notifyRow for each checked row of the current mode; with none checked, a red
			// status message is shown instead.
			case 1004: {
				int selected = 0;
				for (int i = 0; i < rowWidgets[state.mode - 1].length; i++) {
					if (rowWidgets[state.mode - 1][i].checked) {
						notifyRow(i);
						selected++;
					}
				}
				if (selected == 0)
					Game.getInstance().screenManager.showStatusMessage(
							Strings.noneSelectedText, 0xffff0000);
				break;
			}

			// Passes each friend whose mode is 2 to notifyRow. getRowName reads currentList, which
			// equals friendList in mode 1, so the indexes agree. Two such rows, for example, show
			// a count of 2.
			case 1005: {
				int count = 0;
				for (int k = 0; k < friendList.size(); k++) {
					GameState state1 = (GameState) friendList.get(k);
					if (state1.mode == 2) {
						notifyRow(k);
						count++;
					}
				}

				Game.getInstance().screenManager.showStatusMessage(Util.format(
						Strings.removedCountFormat, String.valueOf(count)), 0xffffffff);
				break;
			}
			}
		}
	}

	/**
	 * Only modes 1 and 2 send anything; any other mode does nothing.
	 */
	private void notifyRow(int index) {
		try {
			if (state.mode != 1) {
				if (state.mode == 2) {
					Packet packet = new Packet((byte) -18);
					packet.writeString(getRowName(index));
					packet.send();
				}
			} else {
				Packet packet = new Packet((byte) 76);
				packet.writeString(getRowName(index));
				packet.send();
			}
		} catch (Exception exception) {
			Util.logError(exception);
		}
	}

	/**
	 * Returns "" outside modes 1 and 2. It also returns "" when the lookup throws, for example
	 * while currentList is still null or the index is out of range; the exception is logged first.
	 */
	private String getRowName(int id) {
		String labels = "";
		try {
			if (state.mode == 1) {
				GameState state2 = (GameState) currentList.elementAt(id);
				labels = state2.label;
			} else if (state.mode == 2) {
				Config enemy = (Config) currentList.elementAt(id);
				labels = enemy.title;
			}
		} catch (Exception exception) {
			Util.logError(exception);
		}
		return labels;
	}

	/**
	 * Only modes 0 and 1 can reach the final getCurrentTab check, since mode 2 returns right after
	 * pointing currentList at enemyList.
	 */
	@Override
	public final void selectTab(int oldTab) {
		super.selectTab(oldTab);
		// tabBar is unassigned until the constructor sets it, so an earlier call stops after the
		// superclass work.
		if (tabBar == null)
			return;
		if (state.mode == 0) {
			// Reapplies the static tab index, which on the requests tab also resends the request.
			tabBar.selectCategory(selectedIndex);
			refreshSelection();
		}
		if (state.mode == 1)
			currentList = friendList;
		if (state.mode == 2) {
			currentList = enemyList;
			return;
		}

		if (state.mode == getCurrentTab()) {
			Chance.setMode(3);
			restoreView();
		}

	}

	/**
	 * Only the requests tab needs server data on selection, so it alone sends a request.
	 */
	private void refreshSelection() {
		if (tabBar == null)
			return;
		switch (tabBar.model.selected) {
		case REQUESTS_TAB:
			sendRequest();
			break;
		}
	}

	/**
	 * Mode 0 adds the tab bar's region and the selected tab's list event. Modes 1 and 2 add one
	 * event per fully visible checkbox, placed before the list's own ROW_CLICKED event.
	 */
	@Override
	public final Vector getEvents() {
		Vector list = super.getEvents();
		if (!firstOpen)
			list.removeElementAt(0);
		if (state.mode == 0) {
			list.addElement(tabBar.hitRegion());
			list.addElement(rowLayouts[state.mode][tabBar.model.selected].newEvent(
					ROW_CLICKED, this));
		} else if (state.mode < 3) {
			for (int i = 0; i < rowCells[state.mode - 1].length; i++) {
				// Screen position is the layout origin plus the toggle's offset, minus the scroll
				// offset. With the layout at x 8 and the toggle at x 2, x is 10; row 3 at y 65
				// with offset 42 lands 23 px below the layout's top.
				int x = rowLayouts[state.mode][0].x
						+ rowWidgets[state.mode - 1][i].x;
				int y = rowLayouts[state.mode][0].y
						+ rowWidgets[state.mode - 1][i].y
						- rowLayouts[state.mode][0].offset;
				// Both the top-left and the bottom-right corner must lie inside the layout, so a
				// half-scrolled row gets no checkbox event.
				if (Util.contains(rowLayouts[state.mode][0].x,
						rowLayouts[state.mode][0].y,
						rowLayouts[state.mode][0].x
								+ rowLayouts[state.mode][0].width,
						rowLayouts[state.mode][0].y
								+ rowLayouts[state.mode][0].height, x, y)) {
					if (Util.contains(
							rowLayouts[state.mode][0].x,
							rowLayouts[state.mode][0].y,
							rowLayouts[state.mode][0].x
									+ rowLayouts[state.mode][0].width,
							rowLayouts[state.mode][0].y
									+ rowLayouts[state.mode][0].height, x
									+ rowWidgets[state.mode - 1][i].width, y
									+ rowWidgets[state.mode - 1][i].height)) {
						// The cell is moved to the computed spot each time events are built, so
						// hits follow scrolling.
						rowCells[state.mode - 1][i].x = (short) x;
						rowCells[state.mode - 1][i].y = (short) y;
						list.addElement(rowCells[state.mode - 1][i].newEvent(
								ALLIANCE_ROW_WIDGET_BASE + i, this));
					}
				}
			}

			list.addElement(rowLayouts[state.mode][0].newEvent(ROW_CLICKED,
					this));
		}
		return list;
	}

	@Override
	public final void paint(Graphics d) {
		// The graphics offsets are saved so they can be restored after the title is drawn.
		int offsetX = d.offsetX;
		int offsetY = d.offsetY;
		if (firstOpen)
			super.paint(d);
		else {
			drawBackground(d, x, y, width, height, "",
					(byte) 2, closing);
			setOffset(d, x, y);
			TextRenderer.drawText(TextRenderer.titleFont, d,
					Strings.createPartyText, width / 2, 15, 2, 0xfffff600, 0);
			setOffset(d, offsetX, offsetY);
		}
		if (state.mode == 0) {
			tabBar.drawContent(d);
			// Rows are drawn relative to this offset, 22 px below the title, so each row's y is
			// row * itemSize.
			setOffset(d, x + 4, y + getTitleHeight() + 22);
			drawPanel(d, 0xffffffff, 0, width - 8 + 1,
					getContentHeight() - 48, 4, 55, 56);
			drawList(d, rowLayouts[state.mode][tabBar.model.selected]);
			switch (tabBar.model.selected) {
			case ALLIANCE_TAB:
				// Each alliance row sits in its own try, so a row that throws is skipped and later
				// rows still draw.
				for (int row = 0; row < rowLayouts[state.mode][tabBar.model.selected].itemCount; row++)
					if (rowLayouts[state.mode][tabBar.model.selected].isVisibleIndex(row))
						try {
							if (row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex) {
								d.setColor(0xffc8722a);
								d.fillRect(
										1,
										row
												* rowLayouts[state.mode][tabBar.model.selected].itemSize + 1,
										rowLayouts[state.mode][tabBar.model.selected].width - 2,
										rowLayouts[state.mode][tabBar.model.selected].itemSize - 3);
							}
							Member member = (Member) GameWorld.getInstance().inventory2.entries
									.elementAt(row);
							drawBox(
									d,
									0,
									row
											* rowLayouts[state.mode][tabBar.model.selected].itemSize,
									rowLayouts[state.mode][tabBar.model.selected].width,
									rowLayouts[state.mode][tabBar.model.selected].itemSize - 2,
									0xfffffff3, 0x54, 5, 1, 1);
							Icon
									.draw(
											d,
											member.getIconId(),
											0,
											6,
											row
													* rowLayouts[state.mode][tabBar.model.selected].itemSize + 3,
											40);
							// The hovered row draws yellow text and others white. The row at
							// hitIndex shifts its text 1 px right and down, unless it is the local
							// player's row.
							int color = row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex ? 0xfffff600
									: 0xffffffff;
							int x = 25;
							int y = row
									* rowLayouts[state.mode][tabBar.model.selected].itemSize + 9;
							if (row == rowLayouts[state.mode][tabBar.model.selected].hitIndex
									&& !member.name
											.equals(Unit.getLocalPlayer().name)) {
								x++;
								y++;
							}
							TextRenderer.drawText(
									TextRenderer.font,
									d,
									Strings.partyLabels[3] + " " + member.name + ", "
											+ Strings.partyLabels[5] + " "
											+ member.level + ", "
											+ Strings.partyLabels[4] + " "
											+ Game.getInstance().classes[member.classIndex].name,
									x, y, 0, color);
							// Row 0 gets the leader tag, matching the first-member test that gates
							// promote and expel.
							if (row == 0) {
								TextRenderer
										.drawText(
												TextRenderer.font,
												d,
												"(" + Strings.leaderTag + ")",
												width - 8 - 18,
												row
														* rowLayouts[state.mode][tabBar.model.selected].itemSize + 10,
												1, 0xff88cc22);
							}
						} catch (Exception exception) {
						}

				break;

			case REQUESTS_TAB:
				for (int row = 0; row < rowLayouts[state.mode][tabBar.model.selected].itemCount; row++)
					if (rowLayouts[state.mode][tabBar.model.selected].isVisibleIndex(row))
						try {
							if (row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex) {
								d.setColor(0xffc8722a);
								d.fillRect(
										1,
										row
												* rowLayouts[state.mode][tabBar.model.selected].itemSize + 1,
										rowLayouts[state.mode][tabBar.model.selected].width - 2,
										rowLayouts[state.mode][tabBar.model.selected].itemSize - 3);
							}
							// Each request row shows the first member of its roster.
							RosterList rosterList = (RosterList) pendingEntries
									.elementAt(row);
							Member member = (Member) rosterList.entries
									.firstElement();
							drawBox(
									d,
									0,
									row
											* rowLayouts[state.mode][tabBar.model.selected].itemSize,
									rowLayouts[state.mode][tabBar.model.selected].width,
									rowLayouts[state.mode][tabBar.model.selected].itemSize - 2,
									0xfffffff3, 0x54, 5, 1, 1);
							Icon
									.draw(
											d,
											member.getIconId(),
											0,
											6,
											row
													* rowLayouts[state.mode][tabBar.model.selected].itemSize + 3,
											40);
							int color = row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex ? 0xfffff600
									: 0xffffffff;
							int x = 25;
							int y = row
									* rowLayouts[state.mode][tabBar.model.selected].itemSize + 9;
							if (row == rowLayouts[state.mode][tabBar.model.selected].hitIndex
									&& !member.name
											.equals(Unit.getLocalPlayer().name)) {
								x++;
								y++;
							}
							TextRenderer.drawText(
									TextRenderer.font,
									d,
									Strings.partyLabels[3] + " " + member.name + ", "
											+ Strings.partyLabels[5] + " "
											+ member.level + ", "
											+ Strings.partyLabels[4] + " "
											+ Game.getInstance().classes[member.classIndex].name,
									x, y, 0, color);
							// Right-aligned notes start at 300 - 8 - 18 = 274 and move left by the
							// width of what was drawn, so the ready icon sits 18 px further left.
							int right = width - 8 - 18;
							if (rosterList.isFull()) {
								TextRenderer.drawText(
										TextRenderer.font,
										d,
										Strings.fullText,
										right,
										row
												* rowLayouts[state.mode][tabBar.model.selected].itemSize + 10,
										1, 0xffff0000);
								right -= TextRenderer.measureWidth(
										TextRenderer.font, Strings.fullText);
							} else {
								TextRenderer.drawText(
										TextRenderer.font,
										d,
										"(" + rosterList.rank + Strings.membersSuffix,
										right,
										row
												* rowLayouts[state.mode][tabBar.model.selected].itemSize + 10,
										1, 0xffffffff);
								right -= TextRenderer.measureWidth(
										TextRenderer.font, Strings.membersSuffix);
							}
							if (rosterList.ready)
								Drawing.draw(d, 44, 0, right - 18, y - 4, 0);
						} catch (Exception exception1) {
						}

				break;

			case PLAYERS_TAB:
				// Unlike the other tabs, the try wraps the whole loop, so one failing row stops
				// the rest of the players from drawing.
				try {
					for (int row = 0; row < rowLayouts[state.mode][tabBar.model.selected].itemCount; row++)
						if (rowLayouts[state.mode][tabBar.model.selected].isVisibleIndex(row)) {
							if (row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex) {
								d.setColor(0xffc8722a);
								d.fillRect(
										1,
										row
												* rowLayouts[state.mode][tabBar.model.selected].itemSize + 1,
										rowLayouts[state.mode][tabBar.model.selected].width - 2,
										rowLayouts[state.mode][tabBar.model.selected].itemSize - 3);
							}
							Unit unit = (Unit) menuEntries.get(row);
							drawBox(
									d,
									0,
									row
											* rowLayouts[state.mode][tabBar.model.selected].itemSize,
									rowLayouts[state.mode][tabBar.model.selected].width,
									rowLayouts[state.mode][tabBar.model.selected].itemSize - 2,
									0xfffffff3, 0x54, 5, 1, 1);
							Icon
									.draw(
											d,
											Game.getInstance().classes[unit.classIndex].iconId,
											0,
											6,
											row
													* rowLayouts[state.mode][tabBar.model.selected].itemSize + 3,
											40);
							int color = row == rowLayouts[state.mode][tabBar.model.selected].hoveredIndex ? 0xfffff600
									: 0xffffffff;
							int x = 25;
							int y = row
									* rowLayouts[state.mode][tabBar.model.selected].itemSize + 9;
							if (row == rowLayouts[state.mode][tabBar.model.selected].hitIndex
									&& !unit.name
											.equals(Unit.getLocalPlayer().name)) {
								x++;
								y++;
							}
							TextRenderer.drawText(TextRenderer.font, d,
									Strings.partyLabels[3] + " " + unit.name + ", "
											+ Strings.partyLabels[5] + " "
											+ unit.getLevel() + ", "
											+ Strings.partyLabels[4] + " "
											+ Game.getInstance().classes[unit.classIndex].name,
									x, y, 0, color);
						}

				} catch (Exception exception) {
				}
				break;
			}
			drawFrame(d);
			setOffset(d, x + 4, y + getTitleHeight());
			// The player count includes the local player, since menuEntries starts with self.
			if (tabBar.model.selected == PLAYERS_TAB)
				TextRenderer.drawText(TextRenderer.font, d, Strings.playerCountPrefix
						+ menuEntries.size(), 10, getContentHeight() - 10, 0,
						0xffffffff);
		} else if (state.mode <= 2) {
			// The list modes draw their panel 26 px shorter than the content area, with one row
			// per visible index.
			setOffset(d, x + 4, y + getTitleHeight());
			drawPanel(d, 0xffffffff, 0, width - 8 + 1,
					getContentHeight() - 26, 4, 55, 56);
			drawList(d, rowLayouts[state.mode][0]);
			for (int i = 0; i < rowLayouts[state.mode][0].itemCount; i++) {
				int offset = 10;
				if (!rowLayouts[state.mode][0].isVisibleIndex(i))
					continue;
				if (i == rowLayouts[state.mode][0].hoveredIndex) {
					d.setColor(0xc8722a);
					d.fillRect(0, rowLayouts[state.mode][0].itemSize * i,
							rowLayouts[state.mode][0].width,
							rowLayouts[state.mode][0].itemSize - 1);
					d.fillRect(0, rowLayouts[state.mode][0].itemSize * i,
							rowLayouts[state.mode][0].width,
							rowLayouts[state.mode][0].itemSize - 1);
				}
				switch (state.mode) {
				case FRIENDS_VIEW:
					GameState state2 = (GameState) currentList.elementAt(i);
					int i2 = i;
					Graphics d2 = d;
					try {
						int gfx = 22;
						// The icon is chosen in order: 302 when enabled, otherwise 304 when mode
						// is 1, otherwise 303. Friends whose mode is 2 also get the pending
						// suffix.
						if (state2.enabled)
							Drawing.draw(d2, 302, 0, gfx, 6
									+ i2 * rowLayouts[state.mode][0].itemSize,
									20);
						else if (state2.mode == 1)
							Drawing.draw(d2, 304, 0, gfx, 6
									+ i2 * rowLayouts[state.mode][0].itemSize,
									20);
						else
							Drawing.draw(d2, 303, 0, gfx, 6
									+ i2 * rowLayouts[state.mode][0].itemSize,
									20);
						// The row at hitIndex draws its text 1 px right and 1 px up compared with
						// other rows.
						if (i2 == rowLayouts[state.mode][0].hitIndex)
							TextRenderer.drawTextShadowed(
									TextRenderer.font,
									d2,
									state2.label
											+ (state2.mode == 2 ? Strings.pendingSuffix : ""),
									gfx + 13, offset + i2
											* rowLayouts[state.mode][0].itemSize,
									0, 0xffd0d9de, 0xff000000);
						else
							TextRenderer.drawTextShadowed(
									TextRenderer.font,
									d2,
									state2.label
											+ (state2.mode == 2 ? Strings.pendingSuffix : ""),
									gfx + 12, offset + 1 + i2
											* rowLayouts[state.mode][0].itemSize,
									0, 0xffd0d9de, 0xff000000);
						// Each checkbox is painted at its own offset, and the offset is restored
						// so later rows keep the list origin.
						int x = d2.offsetX;
						int y = d2.offsetY;
						setOffset(d2, x + rowWidgets[0][i2].x, y
								+ rowWidgets[0][i2].y);
						rowWidgets[0][i2].paint(d2);
						setOffset(d2, x, y);
					} catch (Exception exception2) {
						Util.logError(exception2);
					}
					break;

				case 2:
					Config enemy = (Config) currentList.elementAt(i);
					// Enemy rows use icon 302 when visible and 304 otherwise, with the same 1 px
					// shift for the row at hitIndex.
					if (enemy.visible)
						Drawing.draw(d, 302, 0, 22, 6 + i
								* rowLayouts[state.mode][0].itemSize, 20);
					else
						Drawing.draw(d, 304, 0, 22, 6 + i
								* rowLayouts[state.mode][0].itemSize, 20);
					if (i == rowLayouts[state.mode][0].hitIndex)
						TextRenderer.drawTextShadowed(TextRenderer.font, d,
								enemy.title, 35, offset + i
										* rowLayouts[state.mode][0].itemSize,
								0, 0xffffffff, 0xff000000);
					else
						TextRenderer.drawTextShadowed(TextRenderer.font, d,
								enemy.title, 34, offset + 1 + i
										* rowLayouts[state.mode][0].itemSize,
								0, 0xffffffff, 0xff000000);

					int x = d.offsetX;
					int y = d.offsetY;
					setOffset(d, x + rowWidgets[1][i].x, y + rowWidgets[1][i].y);
					rowWidgets[1][i].paint(d);
					setOffset(d, x, y);

					break;
				}
			}

			drawFrame(d);
			setOffset(d, x + 4, y + getTitleHeight());
			switch (state.mode) {
			case FRIENDS_VIEW:
				TextRenderer.drawText(TextRenderer.font, d, Strings.listCountPrefix + currentList.size(),
						112, getContentHeight() - 13, 0, 0xffffffff);
				// The row count sits at x 112 near the bottom edge, and the layout is drawn again
				// shifted by -17, -40.
				rowLayouts[state.mode][0].drawWithOffset(d, -17, -40);
				break;

			case ENEMIES_VIEW:
				TextRenderer.drawText(TextRenderer.font, d, Strings.listCountPrefix + currentList.size(),
						112, getContentHeight() - 13, 0, 0xffffffff);
				rowLayouts[state.mode][0].drawWithOffset(d, -17, -40);
				break;
			}
		}
	}

	/**
	 * In mode 0, the two toggles are enabled only when the local player is first in a non-empty
	 * party, and they are disabled again on every update otherwise.
	 */
	@Override
	public final void update() {
		super.update();
		if (state.mode == 0) {
			tabBar.resetScroll();
			btnUnally.disabled = true;
			showLeagueTab.disabled = true;
			if (GameWorld.getInstance().inventory2 != null
					&& !GameWorld.getInstance().inventory2.isEmpty()
					&& GameWorld.getInstance().inventory2.isLocalPlayerFirst()) {
				btnUnally.disabled = false;
				showLeagueTab.disabled = false;
			}
		}
		// Animates all five layouts in every mode, so each slot must already hold a layout.
		for (int i = 0; i < rowLayouts.length; i++) {
			for (int j = 0; j < rowLayouts[i].length; j++)
				rowLayouts[i][j].animate();

		}
	}

	/**
	 * Returns null for a negative id. On the requests tab it returns the first member of that
	 * roster; otherwise it returns the party entry at the index.
	 */
	private Member findEntry(int id) {
		Member member = null;
		if (id >= 0) {
			if (tabBar.model.selected == REQUESTS_TAB) {
				RosterList rosterList = (RosterList) pendingEntries
						.elementAt(id);
				member = (Member) rosterList.entries.firstElement();
			} else {
				member = (Member) GameWorld.getInstance().inventory2.entries
						.elementAt(id);
			}
		}
		return member;
	}

	/**
	 * Static and stateless: it sends an empty opcode-45 packet and logs any failure.
	 */
	private static void sendRequest() {
		try {
			new Packet((byte) 45).send();
		} catch (Exception exception) {
			Util.logError(exception);
		}
	}

	/**
	 * Mode 0 names a party or request row through findEntry; the list modes use getRowName. The
	 * name is passed to sendJoin.
	 */
	private void setLeader(ListModel listModel) {
		try {
			if (state.mode != 0) {
				GameWorld.getInstance().sendJoin(getRowName(listModel.id));
			} else {
				Member localMember = findEntry(listModel.id);
				GameWorld.getInstance().sendJoin(localMember.name);
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Resolves the name the same way as setLeader and passes it to sendWhisper.
	 */
	private void sendWhisperSelected(ListModel listModel) {
		try {
			if (state.mode != 0) {
				GameWorld.getInstance().sendWhisper(getRowName(listModel.id));
			} else {
				Member localMember = findEntry(listModel.id);
				GameWorld.getInstance().sendWhisper(localMember.name);
			}
		} catch (Exception exception) {
			Util.logError(exception);
		}
	}

	/**
	 * Sets firstOpen and resets state before the name is resolved and sendMessage runs, then
	 * switches back to the current tab.
	 */
	private void openSelected(ListModel listModel) {
		try {
			firstOpen = true;
			resetState();
			if (state.mode == 0) {
				Member localMember = findEntry(listModel.id);
				GameWorld.getInstance().sendMessage(localMember.name, this);
			} else {
				GameWorld.getInstance().sendMessage(getRowName(listModel.id),
						this);
			}
			onTabChanged(getCurrentTab());
		} catch (Exception localException) {
			Util.logError(localException);
		}
	}

	/** The friend asked for by name is answered: the friend list is shown anew. */
	public final void onConfirm() {
		refreshFriends();
	}
}
