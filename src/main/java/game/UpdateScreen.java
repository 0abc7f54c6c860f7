/*
 * Builds a fixed weekly timetable of TimeSlot entries once and shows a tabbed panel whose scroll
 * bars live in slots, indexed by the panel's mode. The constructor wraps slot names, fetches
 * update notes and the current version from the update site, and compares that version with
 * Chance.version. tick animates every bar and decides whether the check button shows. onAction
 * routes clicks by id to day selection, slot use, version checks, the download link and the detail
 * lists. Menu choices come back through onValueChanged and go to openPurchase, which gates on
 * slots kept in static fields.
 */
package game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.text.Strings;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Check update
 */
public final class UpdateScreen extends Panel {

  private static Vector events;
  /**
   * Each loop pass reassigns these, so after the static block they hold the day-6 instances, and
   * later activity checks use only those.
   */
  private static TimeSlot firstEvent, secondEvent, thirdEvent, fourthEvent;

  /**
   * Where the notes, the version and the downloads are: the setting game.updates
   * (-Dgame.updates=http://host:port/ or GAME_UPDATES), this machine by default.
   */
  private static final String UPDATE_SITE = updateSite();

  private String[][] modInfo;
  private ScrollBar[][] slots;
  private Cursor scrollList;
  private Button2 checkButton;
  private Item eventPanel;
  private int selectedDay, selectedInfo, selectedVersion, itemWidth, listHeight, rowHeight, gridRows;
  private int footerY;

  private String[][] modVersions;
  private Vector modNotes = new Vector();
  private Vector checkNotes = new Vector();
  private boolean listHeld;
  private Vector otherNotes = new Vector();
  private boolean infoHeld;

  static {
    // Every day gets the same nine entries; days 0 to 5 get two more that alternate between even
    // and odd days, and days 2 and 6 get extra ones, 78 in all. The list is then sorted by
    // TimeSlot.ORDER.
    events = new Vector();
    for (int i = 0; i < 7; i++) {
      events.add(firstEvent = new TimeSlot(i, Strings.eventNames[0], 64800, 67500, -1, 30));
      events.add(secondEvent = new TimeSlot(i, Strings.eventNames[1], 32400, 36000, 57, -1));
      events.add(thirdEvent = new TimeSlot(i, Strings.eventNames[1], 50400, 54000, 57, -1));
      events.add(fourthEvent = new TimeSlot(i, Strings.eventNames[1], 68400, 72000, 57, -1));
      events.add(new TimeSlot(i, Strings.eventNames[2], 24600, 25200, -1, 99));
      events.add(new TimeSlot(i, Strings.eventNames[2], 35400, 36000, -1, 99));
      events.add(new TimeSlot(i, Strings.eventNames[2], 46200, 46800, -1, 99));
      events.add(new TimeSlot(i, Strings.eventNames[2], 57000, 57600, -1, 99));
      events.add(new TimeSlot(i, Strings.eventNames[2], 67800, 68400, -1, 99));
      if (i < 6) {
        if (i % 2 == 0) {
          events.add(new TimeSlot(i, Strings.eventNames[3], 73200, 73800, -1, 32));
          events.add(new TimeSlot(i, Strings.eventNames[7], 77400, 78000, -1, 105));
          if (i == 2) {
            events.add(new TimeSlot(i, Strings.eventNames[5], 61200, 63000, -1, -2));
          }
        } else {
          events.add(new TimeSlot(i, Strings.eventNames[4], 72000, 72600, -1, 32));
          events.add(new TimeSlot(i, Strings.eventNames[8], 75600, 76200, -1, 93));
        }
      }
      if (i == 6) {
        events.add(new TimeSlot(i, Strings.eventNames[6], 39600, 41400, 85, 57));
        events.add(new TimeSlot(i, Strings.eventNames[5], 61200, 63000, -1, -2));
      }
    }
    Collections.sort(events, TimeSlot.ORDER);
  }

  private static String updateSite() {
    return Prefs.serviceUrl();
  }

  /**
   * Returns the first slot of today, in sorted order, whose isActive is true, or null when none
   * is.
   */
  private static TimeSlot findCurrentEvent() {
    Vector vector = eventsForDay(Util.currentDay());
    for (int i = 0; i < vector.size(); i++) {
      TimeSlot timeSlot = (TimeSlot)vector.get(i);
      if (timeSlot.isActive()) {
        return timeSlot;
      }
    }
    return null;
  }

  /**
   * Copies the day's slots out of the shared list, keeping its sorted order; a day with none gives
   * an empty vector.
   */
  private static Vector eventsForDay(int i) {
    Vector vector = new Vector();
    for (int i2 = 0; i2 < events.size(); i2++) {
      TimeSlot timeSlot = (TimeSlot)events.get(i2);
      if (timeSlot.day == i) {
        vector.add(events.get(i2));
      }
    }
    return vector;
  }

  public UpdateScreen(Base screenManager, Packet packet) {
    super(screenManager);
    
    try {
	    ListModel listModel = new ListModel(5000);
	    listModel.labels = new String[]{"Cập nhật mới"};
	    setTitle(listModel, 74, 4);
	    this.closing = false;
	    setSize(348, 216);

	    this.selectedDay = Util.currentDay();
	    // With width 348, itemWidth is 338 / 7 = 48 and i is 338 / 6 = 56, so slot names wrap at
	    // 44 pixels.
	    this.itemWidth = (this.width - 10) / 7;
	    int i = (this.width - 10) / 6;
	    this.listHeight = getBodyHeight() - 30;
	    this.rowHeight = 35;
	    this.gridRows = 6;

	    this.footerY = getHeaderHeight() + 2;

	    this.slots = new ScrollBar[4][];
	    this.slots[0] = new ScrollBar[1];
	    this.slots[0][0] = new ScrollBar((byte)0, gridRows, this.footerY, itemWidth * 7, 18, itemWidth, 7);

	    for (int i2 = 0; i2 < 7; i2++) {
	    		Vector vector = eventsForDay(i2);
	      Iterator it = vector.iterator();
	      while (it.hasNext()) {
	        TimeSlot timeSlot = (TimeSlot) it.next();
	        timeSlot.lines = TextRenderer.wrap(TextRenderer.smallFont, timeSlot.name, i - 12);
	      }
	    }

	    Collections.sort(events, TimeSlot.ORDER);
	    this.createScrollList();
	    
	    // If the fetch or wrapping throws, the notes hold the heading alone and the constructor
	    // continues.
	    	this.modNotes.clear();
	    	// The heading and each fetched line wrap at width - 54, which is 294 pixels here; each
	    	// wrapped line becomes one row of the notes bar.
	    	modNotes.addAll(TextRenderer.wrapLines(TextRenderer.font, "Phiên bản Mod " + Chance.version + " có gì mới?", width - 8 - 46));
	    try {
	    	String desc = Prefs.fetchText(UPDATE_SITE + "text_mod.txt", 2);
	    	String[] infos = Util.split(desc, "\n");
	    		for (int i1 = 0; i1 < infos.length; i1++) {
	    			String s = infos[i1];
	    			this.modNotes.addAll(TextRenderer.wrapLines(TextRenderer.font, s, width - 8 - 46));
	    		}
	    	} catch (Exception localException1) {
	    	}
	    		// Built after the fetch so its row count matches however many note lines were
	    		// gathered, replacing the day bar set above.
	    		this.slots[0] = new ScrollBar[1];
	        this.slots[0][0] = new ScrollBar((byte) 1, 14, getHeaderHeight() + 14, width - 8 - 20, 154, 14,
	            modNotes.size());
	    
	    modVersions = new String[2][0];
	    for (String bm: modVersions[0]) {
	    	
	    }
	    
	    // The second tab has nothing of its own: an empty list, so the tab shows blank.
	    this.slots[1] = new ScrollBar[1];
	    this.slots[1][0] = new ScrollBar((byte)1, 13, getHeaderHeight() + 11, width - 8 - 18, 162, 27, 0);
	    this.slots[2] = new ScrollBar[3];
	    // modVersions is empty, so this version list has no rows.
	    this.slots[2][0] = new ScrollBar((byte)1, 13, getHeaderHeight() + 11, width - 8 - 18, 162, 27, modVersions[0].length);
	    this.slots[2][1] = new ScrollBar((byte)1, 13, getHeaderHeight() + 45, width - 8 - 18, 105, 15, 0);
	    this.slots[2][2] = new ScrollBar((byte)1, 13, getHeaderHeight() + 11, width - 8 - 18, 27, 27, 1);

	    this.modInfo = Strings.modInfoTable;
	    this.slots[3] = new ScrollBar[3];
	    this.slots[3][0] = new ScrollBar((byte)1, 13, getHeaderHeight() + 11, width - 8 - 18, 162, 27, modInfo[0].length);
	    this.slots[3][1] = new ScrollBar((byte)1, 13, getHeaderHeight() + 45, width - 8 - 18, 120, 15, 0);
	    this.slots[3][2] = new ScrollBar((byte)1, 13, getHeaderHeight() + 11, width - 8 - 18, 27, 27, 1);

	    // The world is enabled only while no slot of today is active.
	    GameWorld.instance().enabled = findCurrentEvent() == null;
	    checkButton = createButton(width - 75, height - 37, "Check Update", this, 1011, -8);
	    addWidget(checkButton, 0);
	    addWidget(createButton(width - 75 - 65, height - 37, "Tải bản mới", this, 2907, -8), 0);
	    // Tab 0 is selected before the second fetch, so if that fetch throws, the outer catch logs
	    // it and the screen is already set up.
	    selectTab(0);
	
	    String ver = Prefs.fetchText(UPDATE_SITE + "checkmod.txt", 2);
	    // A matching version, after trimming spaces, shows nothing; any other reply is announced
	    // as a new version.
	    if (ver.trim().equals(Chance.version)) {
	    } else {
	    	Game game = Game.instance();
		    game.screens.showStatusMessage("Đã có phiên bản Mod mới " + ver + " hãy cập nhật bản mới nha.", -2560);
	    }
    } catch (Exception e) {
    	Util.logError(e);
    }
  }

  @Override
  public final Vector getEvents() {
    Vector components = super.getEvents();
    // Each bar of the current tab adds one area with id 1030.
    for (int i = 0; i < this.slots[this.state.mode].length; i++) {
      ScrollBar scrollbar = this.slots[this.state.mode][i];
      components.addElement(scrollbar.newEvent(1030, this));
    }
    return components;
  }

  @Override
  public final void paint(Graphics g) {
    super.paint(g);
    int panelX = 5 + 4;
    int panelY = getHeaderHeight() + 5;
    int panelWidth = this.width - 8 - 10;
    int panelHeight = getBodyHeight() - 10;
    drawPanel(g, panelX, panelY, panelWidth, panelHeight, 4, 55, 56);
    ScrollBar notesBar = this.slots[this.state.mode][0];
    drawScrollbar(g, notesBar);
    int i = 0;
    // Rows come from modNotes and are drawn at y 6 + index × row size; only rows that the tab's
    // first bar reports visible are drawn.
    while (i < this.slots[this.state.mode][0].itemCount) {
      if (this.slots[this.state.mode][0].isVisibleIndex(i)) {
        String str = ((String)this.modNotes.get(i));
        TextRenderer.drawString(g, str, 5, 6 + i * this.slots[this.state.mode][0].itemSize, 0,
            -1);
      }
      i++;
    }

    paintOverlay(g);
  }

  @Override
  public final void tick() {
    // Bars of every tab animate, not just the shown one; null tabs and bars are skipped.
    for (int i = 0; i < this.slots.length; i++) {
      for (int i2 = 0; this.slots[i] != null && i2 < this.slots[i].length; i2++) {
        if (this.slots[i][i2] != null) {
          this.slots[i][i2].animate();
        }
      }
    }

    if (this.scrollList != null) {
      this.scrollList.animate();
    }
    
    // The check button shows only while a version row is held and that row's index is 2 to 11.
    if (listHeld && (selectedVersion > 1 && selectedVersion < 12)) {
        this.checkButton.setHidden(false);
      } else {
        this.checkButton.setHidden(true);
      }
  }

  @Override
  public final void onAction(Event2 we, int x, int y) {
    super.onAction(we, x, y);
    // Ids 1020 to 1029 pick a day from the source's hovered index and rebuild the slot list for
    // it.
    if (we.id >= 1020 && we.id < 1030 && we.source.hoveredIndex >= 0) {
      this.selectedDay = we.source.hoveredIndex;
      this.createScrollList();
    }

    // Computed for every id, since 1010 and 2001 index into it by the list's hovered row.
    Vector vector = eventsForDay(this.selectedDay);
    switch (we.id) {
    
    case 1010:
      // Refuses when gold is zero or below, or when the slot's action is -2. Kind 57 opens a menu
      // of five choices that return through onValueChanged with ids 2001 to 2005; other kinds ask
      // for confirmation with id 2001.
      if (this.scrollList.hoveredIndex >= 0 && this.scrollList.hoveredIndex < vector.size()) {
        if (World.instance().gold <= 0) {
          this.popup = openDialog(Strings.msgNoCandidates, this, x, y, 180);
          return;
        }
        TimeSlot timeSlot = (TimeSlot)vector.get(this.scrollList.hoveredIndex);
        if (timeSlot.action == -2) {
          this.popup = openDialog(Strings.msgLocked, this, x, y, 180);
          return;
        }
        if (timeSlot.kind != 57) {
          Game gb = Game.instance();
          gb.screens.showDialog(Util.format(Strings.msgConfirmUse, timeSlot.name), 2001, this);
        } else {
          Vector vector2 = new Vector();
          vector2.addElement(new ListEntry(2001, Strings.actionLabels[0]));
          vector2.addElement(new ListEntry(2002, Strings.actionLabels[1]));
          vector2.addElement(new ListEntry(2003, Strings.actionLabels[2]));
          vector2.addElement(new ListEntry(2004, Strings.actionLabels[3]));
          vector2.addElement(new ListEntry(2005, Strings.actionLabels[4]));
          if (vector2.size() > 0) {
            String[] strings = new String[vector2.size()];
            short[] shorts = new short[vector2.size()];
            for (int i2 = 0; i2 < vector2.size(); i2++) {
              ListEntry entry = (ListEntry)vector2.elementAt(i2);
              strings[i2] = entry.text;
              shorts[i2] = (short) entry.kind;
            }
            this.popup = openMenu(this, x, y, new ListModel(3000, shorts, strings));
          }
        }
      }
      return;
      
    case 1011: {
	      String ver;
	      // Only an IOException ends the check early; the reply is trimmed before it is compared
	      // with Chance.version.
	      try {
	        ver = Prefs.fetchText(UPDATE_SITE + "checkmod.txt", 2);
	      } catch (java.io.IOException e) {
	        // Offline: the check reports the failure instead of a version.
	        Game.instance().screens.showStatusMessage(Strings.errorMessage, -2560);
	        return;
	      }
	      if (ver.trim().equals(Chance.version)) {
	      	Game game = Game.instance();
	  	    game.screens.showStatusMessage("Hông có gì mới :D", -2560);
	      } else {
	      	Game game = Game.instance();
	    	game.screens.showStatusMessage("Đã có phiên bản Mod mới " + ver + " hãy cập nhật bản mới nha.", -2560);
	      }
	      return;
	    }
      
    case 2001:
      // Relies on the list's hovered row still being the confirmed one. Kind 0 or above starts an
      // Input scene; otherwise action 30 leads to level 86 only while firstEvent is active and the
      // level is not already 86, and other non-negative actions become the pending selection.
      TimeSlot timeSlot = (TimeSlot)vector.get(this.scrollList.hoveredIndex);
      if (timeSlot.kind >= 0) {
          GameWorld.instance().currentScene = new Input(timeSlot.action, -1, -1, timeSlot.kind, 0, 0);
      } else if (timeSlot.action >= 0) {
        if (timeSlot.action == 30) {
          if (!firstEvent.isActive()) {
              GameWorld.instance().showMessage(Strings.msgNotAvailable, -1);
              return;
          } else if (GameWorld.instance().levelId == 86) {
            GameWorld.instance().showMessage(Strings.msgAlreadyHere, -2560);
          } else {
              GameWorld.instance().currentScene = new Input(86,  0, 0);
          }
        } else {
          GameWorld.instance().setPendingSelection(timeSlot.action);
        }
      }
      // Reached by every outcome except the inactive action-30 case, which returns without
      // closing.
      close();
      return;

    case 2907:
      // Android gets the .apk and desktop gets the .zip; on any other platform no link opens, but
      // the message still shows.
      if(Gdx.app.getType() == ApplicationType.Android) {
        Gdx.net.openURI(UPDATE_SITE + "download/GameClient.apk");
      }else if(Gdx.app.getType() == ApplicationType.Desktop) {
    	  Gdx.net.openURI(UPDATE_SITE + "download/GameClient.zip");
      } 
      Game gb = Game.instance();
      gb.screens.showStatusMessage("Hãy truy cập đường dẫn và tải phiên bản mới.", -2560);
      return;

    case 3000:
      // The event's data is kept as the chosen Item before its menu opens.
      this.eventPanel = (Item)we.data;
      Item item = this.eventPanel;
      this.popup = openItemMenu(this, we.y + 2, we.x, 32, item);
      SoundManager.instance().playClick();
      break;

    case 8980:
    	// Picks an info row, splits its text from modInfo[1], wraps each part at 300 pixels and
    	// rebuilds tab 3's detail bar with that many rows; infoHeld stays true until id 8981.
    	if (we.source.hoveredIndex >= 0) {
        this.selectedInfo = we.source.hoveredIndex;
        String m = this.modInfo[1][this.selectedInfo];
        String[] inf = Util.split(m, "\\n");
        this.otherNotes.clear();
        for (int i = 0; i < inf.length; i++) {
          this.otherNotes.addAll(TextRenderer.wrapLines(TextRenderer.font, inf[i], width - 8 - 40));
        }
        this.slots[3][1] = new ScrollBar((byte)1, 13, getHeaderHeight() + 45, width - 8 - 18, 120, 15,
            otherNotes.size());
        infoHeld = true;
      }
      return;
    case 8981:
      infoHeld = false;
      return;
    
    case 9980: 
      if (we.source.hoveredIndex >= 0) {
    	  // Same for versions: modVersions[1] fills checkNotes and tab 2's detail bar, and
    	  // listHeld drives the check button in tick until id 9981.
    	  this.selectedVersion = we.source.hoveredIndex;
          String c = this.modVersions[1][this.selectedVersion];
          String[] nota = Util.split(c, "\\n");
          this.checkNotes.clear();
          for (int i = 0; i < nota.length; i++) {
            this.checkNotes.addAll(TextRenderer.wrapLines(TextRenderer.font, nota[i], width - 8 - 40));
          }
          this.slots[2][1] = new ScrollBar((byte)1, 13, getHeaderHeight() + 45, width - 8 - 18, 105, 15,
              checkNotes.size());
          listHeld = true;
        }
      return;
      
    case 9981:
      listHeld = false;
      return;
      
    }
  }

  private void createScrollList() {
    // The slot cursor spans seven columns of itemWidth and three rows, with its count from
    // Util.pageCount over the day's slots in groups of 7.
    this.scrollList = new Cursor((byte)1, 6, getHeaderHeight() + 25, 
    		this.itemWidth * 7, this.itemWidth * 3, this.itemWidth, Util.pageCount(eventsForDay(this.selectedDay).size(), 7), 7);
  }
  
  @Override
  public final void onValueChanged(int id, Object payload, Listener listener) {
    // Each of the five menu ids maps to one level and position for openPurchase; the screen closes
    // even when openPurchase refuses.
    switch (id) {
    case 2001:
      openPurchase(57, 958, 443);
      close();
      return;
    case 2002:
      openPurchase(65, 906, 137);
      close();
      return;
    case 2003:
      openPurchase(87, 969, 150);
      close();
      return;
    case 2004:
      openPurchase(79, 1036, 141);
      close();
      return;
    case 2005:
      openPurchase(73, 751, 178);
      close();
      break;

    default:
      break;
  }
}

@Override
public final void onKey(int oldIndex) {
	
}
  private static void openPurchase(int level, int x, int y) {
    // Gates on the three day-6 slot instances kept in static fields: it refuses if none is active,
    // and also refuses when the world is already at that level.
    if (!secondEvent.isActive() && !thirdEvent.isActive() && !fourthEvent.isActive()) {
      GameWorld.instance().showMessage(Strings.msgNoOpenTime, -1);
      return;
    }
    if (GameWorld.instance().levelId == level) {
        GameWorld.instance().showMessage(Strings.msgAlreadyActive, -2560);
        return;
    } else {
        GameWorld.instance().currentScene = new Input(level, x, y);
    }
  }
}
