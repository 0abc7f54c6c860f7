/*
 * Shows ranking lists and event records in one panel, with two display paths chosen by state.mode.
 * In modes 0 to 2, selectTab builds a tab bar, refreshTab empties the rows and sendRequest sends
 * the category and filter as a request packet; paint then draws entries as ranked columns whose
 * headers and contents depend on mode and category. Clicking a row opens a popup whose choice
 * returns through onValueChanged with the row index. In mode 3, selectTab sends one request,
 * readRecords fills records once, and getEvents, paint and onAction share records, selectedRecord,
 * lines and firstRow to switch between a record list and one record's item groups.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class MarketPanel extends Panel {
   /**
    * When false, paint shows an inactive message instead of rows, getEvents adds no row region and
    * tick collapses the filter dropdown.
    */
   public boolean active = true;
   /**
    * Rows of the current list; the row number from entryList and from the popup's id indexes it,
    * and paint reads one element per entryList item.
    */
   public SaveSlot[] entries = new SaveSlot[0];
   private ListPanel2 tabBar;
   private ScrollBar entryList;
   /**
    * Static, so the tab last chosen outside mode 3 is what the next panel's constructor opens.
    */
   private static int lastTab = 0;
   /**
    * Last category picked per slot, also static; selectTab reads it by tab index while onAction
    * writes it by state.mode.
    */
   private static int[] lastSelected = new int[3];
   /**
    * Filter dropdown with id 1002; its selection is the second int of every list request, and
    * changing it resends the request.
    */
   private DropdownList parentScreen;
   /**
    * Text rows of the detail view, rebuilt by action 9980; paint draws one per widgets[1] row.
    */
   private Vector lines = new Vector();
   /**
    * Stays null until readRecords runs, and while null selectTab in mode 3 sends its request.
    */
   private EventRecord[] records;
   /**
    * Switches mode 3 between the record list (false) and one record's details (true); actions 9980
    * and 9981 set it.
    */
   private boolean showingDetails;
   private int selectedRecord;
   /**
    * Slot 0 scrolls the record list, slot 1 the detail text and item cells, slot 2 is the one-row
    * detail heading; readRecords and action 9980 replace slots so their row counts match the data.
    */
   private ScrollBar[] widgets = new ScrollBar[3];
   /**
    * Index in lines of the first group name row; group i's name is at row firstRow + i*3 and its
    * item cells start one row lower.
    */
   private int firstRow;
   /**
    * Item whose popup is open; paint highlights the equal cell, and every action clears it before
    * case 6000 may set it again.
    */
   private Item selectedItem;

   /**
    * Builds the widgets with zero records (slot 2 always has one row), the button and the filter
    * dropdown, and only then calls selectTab, because selectTab and sendRequest read the dropdown.
    */
   public MarketPanel(Base view) {
      super(view);
      this.selectedItem = null;
      this.widgets[0] = new ScrollBar((byte)1, 13, this.getContentX() + 11, width - 8 - 18, 162, 27, 0);
      this.widgets[1] = new ScrollBar((byte)1, 13, this.getContentX() + 45, width - 8 - 18, 120, 15, 0);
      this.widgets[2] = new ScrollBar((byte)1, 13, this.getContentX() + 11, width - 8 - 18, 27, 27, 1);
      ListModel data = new ListModel(5000);
      data.labels = Strings.buttonLabels;
      this.addButton(data, 72, 4);
      this.columns = 4;
      this.setSize(315, 213);
      this.closing = false;
      this.parentScreen = this.addDropdown(173, 56, 80, 6, new ListModel(1002, Strings.filterOptions), this, 0);
      this.selectTab(lastTab);
   }

   /**
    * Recreates the row list sized to the current entries; refreshTab calls it right after emptying
    * entries, so the list starts with zero rows. The 28-pixel gap under the tab bar holds the
    * header strip paint draws at y -28.
    */
   public final void createList() {
      this.entryList = new ScrollBar((byte)1, 4, this.tabBar.getBottom() + 28, width - 8, 126, 18, this.entries.length);
   }

   /**
    * Reads the records reply: a count byte, then per record two strings, start and end times as
    * longs, and a count byte followed by that many name-and-item pairs.
    */
   public final void readRecords(Packet reader) {
      try {
         // Since records is assigned before its entries are read, any later call skips reading
         // once the array exists.
         if(this.records == null) {
            this.records = new EventRecord[reader.reader.input.readByte()];

            for(int i = 0; i < this.records.length; ++i) {
               this.records[i] = new EventRecord();
               this.records[i].names[0] = reader.reader.readString();
               this.records[i].names[1] = reader.reader.readString();
               this.records[i].startTime = reader.reader.in.readLong();
               this.records[i].endTime = reader.reader.in.readLong();
               this.records[i].itemNames = new String[reader.reader.in.readByte()];
               Vector group = new Vector();

               // Items are grouped by name; a new name opens a new group
               for(int j = 0; j < this.records[i].itemNames.length; ++j) {
                  // Example: names A, B, A give groupNames [A, B] and groups [[item0, item2],
                  // [item1]], because the add below finds the group by indexOf rather than using
                  // the newest group.
                  this.records[i].itemNames[j] = reader.reader.readString().trim();
                  Item item = new Item();
                  item.read(reader);
                  // The first item always opens a group, reusing the Vector made before this loop.
                  if(j == 0) {
                     this.records[i].groupNames.add(this.records[i].itemNames[j]);
                     this.records[i].groups.add(group);
                  } else if(!this.records[i].groupNames.contains(this.records[i].itemNames[j])) {
                     this.records[i].groupNames.add(this.records[i].itemNames[j]);
                     group = new Vector();
                     this.records[i].groups.add(group);
                  }

                  ((Vector)this.records[i].groups.get(this.records[i].groupNames.indexOf(this.records[i].itemNames[j]))).add(item);
               }
            }

            // Replaces the widgets so slot 0 has one row per record; slots 1 and 2 keep their
            // constructor sizes.
            ScrollBar[] rebuilt = new ScrollBar[3];
            rebuilt[0] = new ScrollBar((byte)1, 13, this.getContentX() + 11, width - 8 - 18, 162, 27, this.records.length);
            rebuilt[1] = new ScrollBar((byte)1, 13, this.getContentX() + 45, width - 8 - 18, 120, 15, 0);
            rebuilt[2] = new ScrollBar((byte)1, 13, this.getContentX() + 11, width - 8 - 18, 27, 27, 1);
            this.widgets = rebuilt;
         }
      } catch (Exception ignored) {
      }

   }

   @Override
   public final void selectTab(int index) {
      super.selectTab(index);
      // Mode 3 uses no tab bar; the request is sent only while no records have been read, so
      // reselecting the tab sends nothing.
      if(this.state.mode == 3) {
         if(this.records != null) {
            return;
         }

         try {
            // Packet -57 is sent with no payload.
            Packet request = Packet.of((byte)-57);
            request.send();
         } catch (Exception e) {
            Util.logException(e);
         }

      } else {
         lastTab = index;
         switch(index) {
         case 0:
            // The tab index only picks which label set the tab bar shows; the constructor
            // arguments are the same for all three.
            this.tabBar = new ListPanel2(new ListModel(1001, Strings.firstModeTabs), 3, this.getContentX(), width - 8 + 2, 61, this);
            break;
         case 1:
            this.tabBar = new ListPanel2(new ListModel(1001, Strings.secondModeTabs), 3, this.getContentX(), width - 8 + 2, 61, this);
            break;
         case 2:
            this.tabBar = new ListPanel2(new ListModel(1001, Strings.thirdModeTabs), 3, this.getContentX(), width - 8 + 2, 61, this);
         }

         // Restores the category last picked for this tab index, which also sends a fresh request
         // through refreshTab.
         this.refreshTab(lastSelected[index]);
      }
   }

   /**
    * Order matters: entries and entryList are emptied before the request so old rows never show
    * under new headers, and the category is selected before sendRequest reads
    * tabBar.model.selected.
    */
   private void refreshTab(int index) {
      this.entries = new SaveSlot[0];
      this.createList();
      this.tabBar.selectCategory(index);
      this.sendRequest();
      // Categories above 3 pass the label count as the grid page; categories 0 to 3 pass page 0.
      if(index > 3) {
         this.tabBar.grid.setPage(this.tabBar.model.labels.length);
      } else {
         this.tabBar.grid.setPage(0);
      }

   }

   /**
    * Request -22 holds a category code, then the dropdown filter. The code is the tab selection
    * plus an offset per mode: 0 for mode 0, 6 for mode 1, 20 for mode 2, so mode 1 category 2
    * sends 8. In any other mode only the filter int is written.
    */
   private void sendRequest() {
      try {
         Packet request = new Packet((byte)-22);
         switch(this.state.mode) {
         case 0:
            request.writeInt(this.tabBar.model.selected);
            break;
         case 1:
            request.writeInt(this.tabBar.model.selected + 6);
            break;
         case 2:
            request.writeInt(this.tabBar.model.selected + 20);
         }

         request.writeInt(this.parentScreen.listData.selected);
         request.send();
      } catch (Exception e) {
         Util.logException(e);
      }

   }

   @Override
   public final void tick() {
      // Advances every list's scroll animation each frame; null widget slots are skipped.
      this.tabBar.resetScroll();
      this.entryList.animate();

      for(int i = 0; i < this.widgets.length; ++i) {
         if(this.widgets[i] != null) {
            this.widgets[i].animate();
         }
      }

      // The dropdown is hidden for mode 0 category 0 and shown otherwise; while inactive it is
      // collapsed instead and its visibility is left as it was.
      if(!this.active) {
         this.parentScreen.setCollapsed(true);
      } else if(this.state.mode != 0 || this.tabBar.model.selected != 0) {
         this.parentScreen.visible = true;
      } else {
         this.parentScreen.visible = false;
      }

   }

   @Override
   public final void onValueChanged(int id, Object data, Listener listener) {
      switch(id) {
      // Filter change: resend the request with the new dropdown selection.
      case 1002:
         this.sendRequest();
         break;
      case 2002: {
         // info.id is the row index stored by onAction case 1003 when it built the popup; any
         // exception, such as an index outside entries, is ignored.
         ListModel info = (ListModel)data;

         try {
            GameWorld.getConnection();
            GameWorld.inspectPlayer(this.entries[info.id].title);
         } catch (Exception ignored) {
         }
         break;
      }
      case 2003: {
         ListModel info = (ListModel)data;

         try {
            GameWorld.getConnection();
            GameWorld.invitePlayer(this.entries[info.id].title);
         } catch (Exception ignored) {
         }
         break;
      }
      case 2004: {
         ListModel info = (ListModel)data;

         try {
            // Sets the chat target to the row's title, then sends a chat of type 6 to that name.
            ChatState.target = this.entries[info.id].title;
            Chat chat = new Chat(GameWorld.getConnection(), 6);
            GameWorld.getConnection().send(this.entries[info.id].title, chat);
         } catch (Exception ignored) {
         }
         break;
      }
      }

   }

   /**
    * Key input has no effect on this panel.
    */
   @Override
   public final void onKey(int index) {
   }

   @Override
   public final Vector getEvents() {
      // Builds this frame's clickable regions from the same state paint uses, so both must agree
      // on layout.
      Vector regions = super.getEvents();
      if(this.state.mode == 3) {
         if(!this.showingDetails) {
            // List view: pressing a record row raises 9980, which opens its details.
            regions.addElement(this.widgets[0].onPress(9980, this));
         } else {
            // Details view: the heading row raises 9981, which returns to the list.
            regions.addElement(this.widgets[2].onPress(9981, this));
            // Two 1030 regions border the text list: one from just above the heading down to the
            // list's top, and a 50-pixel strip below it.
            regions.addElement(new Event2(1030, this.widgets[2].x, this.widgets[2].y - 12, this.widgets[2].x + this.widgets[2].width, this.widgets[1].y, null, this));
            regions.addElement(new Event2(1030, this.widgets[1].x, this.widgets[1].y + this.widgets[1].height, this.widgets[1].x + this.widgets[1].width, this.widgets[1].y + this.widgets[1].height + 50, null, this));

            for(int i = 0; i < this.records[this.selectedRecord].groups.size(); ++i) {
               for(int j = 0; j < ((Vector)this.records[this.selectedRecord].groups.get(i)).size(); ++j) {
                  Item item = (Item)((Vector)this.records[this.selectedRecord].groups.get(i)).get(j);
                  // Cells are 28 pixels square and 35 apart in one row per group, placed one row
                  // below the group name and shifted by the scroll offset. Example: firstRow 4,
                  // itemSize 15, group 1 gives (4 + 3) * 15 + 15 = 120, so y = widgets[1].y -
                  // offset + 120.
                  int cellX = this.widgets[1].x + 4 + j * 35;
                  int cellY = this.widgets[1].y - this.widgets[1].offset + (this.firstRow + i * 3) * this.widgets[1].itemSize + 15;
                  // A cell gets a region only while row firstRow + i*3 + 3 of widgets[1] is
                  // visible.
                  if(this.widgets[1].isVisibleIndex(this.firstRow + i * 3 + 3)) {
                     regions.addElement(new Event2(6000, cellX, cellY, cellX + 28, cellY + 28, this.widgets[1], this, item));
                  }
               }
            }

            // The list's own press region is added after all item cells.
            regions.addElement(this.widgets[1].onPress(1030, this));
         }
      } else {
         // Tab bar clicks come back as action 1001, its model's id; row clicks raise 1003, only
         // while active.
         regions.addElement(this.tabBar.hitRegion());
         if(this.active) {
            regions.addElement(this.entryList.onPress(1003, this));
         }

         int cat = this.tabBar.model.selected;
      }

      return regions;
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      // Mode 3 drawing runs inside a try; an exception silently ends the frame's drawing.
      if(this.state.mode == 3) {
         try {
            this.drawPanelPart(g, 7, this.getContentX() + 5, width - 8 - 6, this.getBodyHeight() - 10, 4, 55, 56);
            if(this.showingDetails) {
               this.drawList(g, this.widgets[2]);
               this.drawPanelPart(g, 0, 0 * this.widgets[2].itemSize, this.widgets[2].width, 26, -17, 84, 5, 1, 1);
               // While widgets[2].hitIndex is 0 the name is drawn one pixel lower and the icon one
               // pixel lower and to the right.
               if(this.widgets[2].hitIndex == 0) {
                  TextRenderer.drawLabel(g, this.records[this.selectedRecord].names[0], 22, 13, 0, -1);
                  g.saveState();
                  Drawing.draw(g, 398, 0, this.widgets[2].width - 21, 5, 20);
                  g.restoreState();
               } else {
                  TextRenderer.drawLabel(g, this.records[this.selectedRecord].names[0], 22, 12, 0, -1);
                  Drawing.draw(g, 398, 0, this.widgets[2].width - 22, 4, 20);
               }

               Drawing.draw(g, 396, 0, 6, 0 * this.widgets[2].itemSize + 8, 20);
               this.drawHeader(g);
               this.drawList(g, this.widgets[1]);

               // One text line per widgets[1] row; action 9980 sized that list to lines.size(),
               // keeping get(i) in range.
               for(int i = 0; i < this.widgets[1].itemCount; ++i) {
                  TextRenderer.drawText(TextRenderer.font, g, (String)this.lines.get(i), 2, 6 + i * this.widgets[1].itemSize, 0, -1, 0);
               }

               for(int i = 0; i < this.records[this.selectedRecord].groups.size(); ++i) {
                  for(int j = 0; j < ((Vector)this.records[this.selectedRecord].groups.get(i)).size(); ++j) {
                     Item item = (Item)((Vector)this.records[this.selectedRecord].groups.get(i)).get(j);
                     boolean selected = false;
                     if(this.selectedItem != null && this.selectedItem.equals(item)) {
                        selected = true;
                     }

                     // Uses the same 35-pixel step and row formula as getEvents but without the
                     // widget's x, y and offset; change both together or cells and click areas
                     // drift apart.
                     this.drawItemCell(g, 4 + j * 35, (this.firstRow + i * 3) * this.widgets[1].itemSize + 15, item, selected);
                  }
               }

               this.drawHeader(g);
               this.widgets[1].drawWithOffset(g, -14, -11);
               return;
            }

            this.drawList(g, this.widgets[0]);

            for(int i = 0; i < this.widgets[0].itemCount; ++i) {
               if(this.widgets[0].isVisibleIndex(i)) {
                  this.drawPanelPart(g, 0, i * this.widgets[0].itemSize, this.widgets[0].width, 26, -17, 84, 5, 1, 1);
                  Drawing.draw(g, 395, 0, 6, i * this.widgets[0].itemSize + 8, 20);
                  // The name of the row under hitIndex is drawn one pixel lower.
                  int name = this.widgets[0].hitIndex == i?13 + i * this.widgets[0].itemSize:12 + i * this.widgets[0].itemSize;
                  TextRenderer.drawLabel(g, this.records[i].names[0], 22, name, 0, -1);
                  EventRecord record = this.records[i];
                  // Example for the status below: start 100 and end 200 give not started at now
                  // 50, running at 150 and ended at 200; with both bounds -1 the label is empty.
                  long now = Util.now();
                  // Status of the record's time window; -1 marks an unset bound
                  String time = record.startTime != -1L && now < record.startTime ? Strings.notStartedLabel
                        : record.endTime != -1L && now >= record.endTime ? Strings.endedLabel
                        : record.startTime != -1L && record.startTime <= now && record.endTime != -1L && now < record.endTime ? Strings.runningLabel : "";
                  TextRenderer.drawText(TextRenderer.font, g, time, this.width - 35, name, 1, -1, -16777216);
               }
            }

            this.drawHeader(g);
            return;
         } catch (Exception ignored) {
            return;
         }
      }

      // Other modes draw the tab bar, then either the inactive message centred in the panel or the
      // ranked list.
      this.tabBar.draw(g);
      if(!this.active) {
         TextRenderer.draw(TextRenderer.headerFont, g, Strings.inactiveMessage, width / 2, height / 2 + 10);
      } else {
         this.drawFrame(g, this.entryList);
         // The header strip sits in the 28-pixel gap createList leaves above the list.
         this.drawPanelPart(g, 0, -28, this.entryList.width, 28, -11, 55, 56);
         TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.rankHeader, 20, -15, 2, -6488, -10275328);
         // Every layout uses columns at x 20 (rank), 70, 140, 208 and 274; mode and category only
         // change what each column shows.
         switch(this.state.mode) {
         case 0: {
            int centerX = 70;
            // Mode 0 category 4 shows savedAt, level joined to playerName with "+",
            // timestamp/score and title instead of the usual columns.
            if(this.tabBar.model.selected == 4) {
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.alternateFirstHeader, centerX, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.levelHeader, centerX + 70, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.alternateThirdHeader, 208, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.alternateLastHeader, 274, -15, 2, -6488, -10275328);
               this.drawList(g, this.entryList);

               for(int i = 0; i < this.entryList.itemCount; ++i) {
                  if(this.entryList.isVisibleIndex(i)) {
                     // The hovered row gets a filled background before its text is drawn over it.
                     if(i == this.entryList.hoveredIndex) {
                        g.setColor(13136426);
                        g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
                     }

                     SaveSlot slot = this.entries[i];
                     // Rank is the 1-based row index, so the order of entries is the displayed
                     // rank.
                     TextRenderer.drawShadowed(TextRenderer.font, g, "" + (i + 1), 20, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.savedAt, centerX, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.level + "+" + slot.playerName, centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.timestamp + "/" + slot.score, 208, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.title, 274, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  }
               }

               this.drawHeader(g);
            } else {
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.titleHeader, centerX, -15, 2, -6488, -10275328);
               if(this.tabBar.model.selected == 0) {
                  TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.levelHeader, centerX + 70, -15, 2, -6488, -10275328);
               } else if(this.tabBar.model.selected == 1) {
                  TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.firstModeTabs[1], centerX + 70, -15, 2, -6488, -10275328);
               } else if(this.tabBar.model.selected == 2) {
                  TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.categoryTwoHeader, centerX + 70, -15, 2, -6488, -10275328);
               } else if(this.tabBar.model.selected == 3) {
                  TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.categoryThreeHeader, centerX + 70, -15, 2, -6488, -10275328);
               }

               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.definitionHeader, 208, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.savedAtHeader, 274, -15, 2, -6488, -10275328);
               this.drawList(g, this.entryList);

               for(int i = 0; i < this.entryList.itemCount; ++i) {
                  if(this.entryList.isVisibleIndex(i)) {
                     if(i == this.entryList.hoveredIndex) {
                        g.setColor(13136426);
                        g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
                     }

                     SaveSlot slot = this.entries[i];
                     TextRenderer.drawShadowed(TextRenderer.font, g, "" + (i + 1), 20, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.title, centerX, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     // Category 0 shows the level; every other category shows the formatted
                     // timestamp.
                     if(this.tabBar.model.selected == 0) {
                        TextRenderer.drawShadowed(TextRenderer.font, g, slot.level + "", centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     } else {
                        TextRenderer.drawShadowed(TextRenderer.font, g, Util.format(slot.timestamp), centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     }

                     // slot.score indexes Game.instance().classes here, so in this layout it has
                     // to be a valid class index.
                     TextRenderer.drawShadowed(TextRenderer.font, g, Game.instance().classes[slot.score].name, 208, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.savedAt, 274, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  }
               }

               this.drawHeader(g);
               this.entryList.drawWithOffset(g, -14, -11);
            }
            break;
         }
         // Same rows as mode 0's usual layout; only the column-2 header changes with the category.
         case 1: {
            int centerX = 70;
            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.titleHeader, centerX, -15, 2, -6488, -10275328);
            switch(this.tabBar.model.selected) {
            case 0:
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.levelHeader, centerX + 70, -15, 2, -6488, -10275328);
               break;
            case 1:
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.categoryOneHeader, centerX + 70, -15, 2, -6488, -10275328);
               break;
            case 2:
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.secondModeTabs[2], centerX + 70, -15, 2, -6488, -10275328);
               break;
            case 3:
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.secondModeTabs[3], centerX + 70, -15, 2, -6488, -10275328);
            }

            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.definitionHeader, 208, -15, 2, -6488, -10275328);
            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.savedAtHeader, 274, -15, 2, -6488, -10275328);
            this.drawList(g, this.entryList);

            for(int i = 0; i < this.entryList.itemCount; ++i) {
               if(this.entryList.isVisibleIndex(i)) {
                  if(i == this.entryList.hoveredIndex) {
                     g.setColor(13136426);
                     g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
                  }

                  SaveSlot slot = this.entries[i];
                  TextRenderer.drawShadowed(TextRenderer.font, g, "" + (i + 1), 20, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  TextRenderer.drawShadowed(TextRenderer.font, g, slot.title, centerX, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  if(this.tabBar.model.selected == 0) {
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.level + "", centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  } else {
                     TextRenderer.drawShadowed(TextRenderer.font, g, Util.format(slot.timestamp), centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  }

                  TextRenderer.drawShadowed(TextRenderer.font, g, Game.instance().classes[slot.score].name, 208, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  TextRenderer.drawShadowed(TextRenderer.font, g, slot.savedAt, 274, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
               }
            }

            this.drawHeader(g);
            this.entryList.drawWithOffset(g, -14, -11);
            break;
         }
         // The column-2 header comes from thirdModeValueHeaders by category; category 3 uses its
         // own columns and returns early.
         case 2: {
            int centerX = 70;
            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.thirdModeValueHeaders[this.tabBar.model.selected], centerX + 70, -15, 2, -6488, -10275328);
            if(this.tabBar.model.selected == 3) {
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.summaryFirstHeader, centerX, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.levelHeader, 208, -15, 2, -6488, -10275328);
               TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.alternateLastHeader, 274, -15, 2, -6488, -10275328);
               this.drawList(g, this.entryList);

               for(int i = 0; i < this.entryList.itemCount; ++i) {
                  if(this.entryList.isVisibleIndex(i)) {
                     if(i == this.entryList.hoveredIndex) {
                        g.setColor(13136426);
                        g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
                     }

                     SaveSlot slot = this.entries[i];
                     TextRenderer.drawShadowed(TextRenderer.font, g, "" + (i + 1), 20, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.savedAt, centerX, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, Util.format(slot.timestamp), centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, Util.format(slot.level), 208, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                     TextRenderer.drawShadowed(TextRenderer.font, g, slot.title, 274, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  }
               }

               this.drawHeader(g);
               this.entryList.drawWithOffset(g, -14, -11);
               return;
            }

            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.titleHeader, centerX, -15, 2, -6488, -10275328);
            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.definitionHeader, 208, -15, 2, -6488, -10275328);
            TextRenderer.drawShadowed(TextRenderer.headerFont, g, Strings.savedAtHeader, 274, -15, 2, -6488, -10275328);
            this.drawList(g, this.entryList);

            for(int i = 0; i < this.entryList.itemCount; ++i) {
               if(this.entryList.isVisibleIndex(i)) {
                  if(i == this.entryList.hoveredIndex) {
                     g.setColor(13136426);
                     g.fillRect(0, i * this.entryList.itemSize, this.entryList.width, this.entryList.itemSize);
                  }

                  SaveSlot slot = this.entries[i];
                  TextRenderer.drawShadowed(TextRenderer.font, g, "" + (i + 1), 20, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  TextRenderer.drawShadowed(TextRenderer.font, g, slot.title, centerX, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  // In mode 2 column 2 always shows the formatted timestamp.
                  TextRenderer.drawShadowed(TextRenderer.font, g, Util.format(slot.timestamp), centerX + 70, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  TextRenderer.drawShadowed(TextRenderer.font, g, Game.instance().classes[slot.score].name, 208, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
                  TextRenderer.drawShadowed(TextRenderer.font, g, slot.savedAt, 274, 8 + i * this.entryList.itemSize, 2, -3604601, -16777216);
               }
            }

            this.drawHeader(g);
            this.entryList.drawWithOffset(g, -14, -11);
         }
         }

      }
   }

   @Override
   public final void onAction(Event2 gui, int x, int y) {
      // Every action first clears selectedItem, so a cell highlight lasts only until the next
      // action other than 6000.
      super.onAction(gui, x, y);
      this.selectedItem = null;
      switch(gui.id) {
      case 1001:
         if(gui.source.hoveredIndex >= 0) {
            // Keyed by state.mode here but by tab index in selectTab.
            lastSelected[this.state.mode] = gui.source.hoveredIndex;
            this.refreshTab(gui.source.hoveredIndex);
         }
         break;
      case 1003:
         if(gui.source.hoveredIndex >= 0) {
            // The clicked row index travels in the popup model, and onEvent reads it back as
            // info.id.
            int savedScroll = gui.source.hoveredIndex;
            Vector menu = new Vector();
            menu.addElement(new ListEntry(2002, Strings.inspectOption));
            menu.addElement(new ListEntry(2003, Strings.inviteOption));
            menu.addElement(new ListEntry(2004, Strings.chatOption));

            if(menu.size() > 0) {
               String[] str = new String[menu.size()];
               short[] id2 = new short[menu.size()];

               for(int i = 0; i < menu.size(); ++i) {
                  ListEntry e = (ListEntry)menu.elementAt(i);
                  str[i] = e.text;
                  // Labels and action ids are parallel arrays in menu order; ids 2002 to 2004 are
                  // handled in onValueChanged.
                  id2[i] = (short)e.kind;
               }

               // The popup opens 25 pixels right of the click.
               this.popup = this.createPopup(this, x + 25, y, new ListModel(savedScroll, id2, str));
            }
         }
         break;
      case 6000:
         this.selectedItem = (Item)gui.data;
         // Opens a popup for the clicked item; selectedItem stays set so paint highlights its
         // cell.
         this.popup = this.createPopup(this, x, y, 28, this.selectedItem);
         break;
      case 9980:
         if(gui.source.hoveredIndex >= 0) {
            // Rebuilds lines in order: an optional yellow title, wrapped description paragraphs, a
            // blue heading, then three rows per group.
            this.selectedRecord = gui.source.hoveredIndex;
            // names[1] is the description split into paragraphs; names[0] is the name shown in the
            // list and heading.
            String[] paragraphs = Util.split(this.records[this.selectedRecord].names[1], "\\n");
            this.lines.clear();
            String title;
            if((title = this.records[this.selectedRecord].getTitle()).length() > 0) {
               this.lines.add("c#yellow" + title);
            }

            for(int i = 0; i < paragraphs.length; ++i) {
               // Each paragraph wraps to width - 48 pixels.
               this.lines.addAll(TextRenderer.wrapLines(TextRenderer.font, paragraphs[i], this.width - 8 - 40));
            }

            this.lines.add("c#blue" + Strings.itemGroupsHeading);
            // Example: a title, one paragraph wrapping to two lines and the heading give firstRow
            // 4.
            this.firstRow = this.lines.size();

            // Each group takes three rows: its name and two rows for item cells
            for(int i = 0; i < this.records[this.selectedRecord].groupNames.size(); ++i) {
               this.lines.add("c#cyan- " + (String)this.records[this.selectedRecord].groupNames.get(i));
               this.lines.add("");
               this.lines.add("");
            }

            // A new widgets[1] with one row per line lets paint index lines up to its item count,
            // and it starts at the top.
            this.widgets[1] = new ScrollBar((byte)1, 13, this.getContentX() + 45, width - 8 - 18, 120, 15, this.lines.size());
            this.showingDetails = true;
         }
         break;
      case 9981:
         // Back to the record list; records stay loaded, and the next 9980 rebuilds lines from
         // scratch.
         this.showingDetails = false;
      }

   }
}
