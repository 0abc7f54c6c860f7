/*
 * Drives the game client end to end through the headless harness: each test enters the world as
 * its own named player and opens a window, either by a toolbar command or by asking the server for
 * a window code. It then switches the window to its inventory tab, fires the item popup's action
 * by id, and polls frames until client state and the server's record of the hero agree. All screen
 * changes run through Headless.onAppThread, and waiting goes through until, which advances a frame
 * and updates the one shared input handler before each check. Tests share the GameWorld singleton,
 * so helpers such as claim close every window before opening their own.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import org.junit.Test;

/**
 * Items: the item popup on the character screen and the panels' inventory tabs, storage, the
 * forge, fusion, the token submit, the reward pages, the ranking list and a monster's details,
 * as the player reaches them, against the stand-in; then the rules the popup rests on; then
 * taking off and what closing a window gives back.
 */
public class ItemsTest {

    /**
     * One handler for every test: tap feeds it gestures and until feeds it frame updates, so both
     * go through the same input state.
     */
    private static final GameInputHandler input = new GameInputHandler();

    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    /**
     * The server's record of the current player, found by the client player's name; tests set gold
     * or experience here and read it back to check what the server settled.
     */
    private static stub.World.Hero hero() throws Exception {
        return Headless.server().world.find(Unit.getPlayer().name);
    }

    private static void tap(int x, int y) {
        // A frame is advanced and input updated before the gesture, which is then sent as drag,
        // press and release at one point.
        Game.getInstance().advanceFrame();
        input.updateGame();
        input.dragAt(x, y);
        input.pressAt(x, y);
        input.releaseAt(x, y);
    }

    private static <T> T awaitTop(Class<T> kind) throws Exception {
        // The cast below reads topScreen again, so it returns whatever is on top once the check
        // has passed.
        until("a " + kind.getSimpleName() + " on top", () -> kind.isInstance(world().topScreen));
        return kind.cast(world().topScreen);
    }

    /** Frames of the game (the packets that arrived are handled between them) until the condition holds. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        // Each poll advances one frame and updates input before the condition runs, so packets
        // that arrived are handled before it is checked; Headless.await decides how long to retry
        // and reports failure with the given description.
        Headless.await(what, () -> {
            Game.getInstance().advanceFrame();
            input.updateGame();
            return condition.call();
        });
    }

    private static void enter(String name) throws Exception {
        Headless.enterWorld(name);
        // Frames run until the world reports ready, so later commands act on a loaded map.
        until("the world ready", () -> world().isReady());
    }

    /** The world's toolbar command, or the server window of that UI code asked for. */
    private static void command(int id) throws Exception {
        // The world is passed as its own sender with a null payload; the ids used here are toolbar
        // commands from 1032 to 1063.
        Headless.onAppThread(() -> world().handleMessage(id, null, world()));
    }

    private static void window(int code) throws Exception {
        // The code names a server window; the tests pair them by the class they await, for example
        // 106 with ForgePanel, 50 with StatsWindow and 81 with ArmyRecruitScreen.
        Headless.onAppThread(() -> GameWorld.sendCode122(code));
    }

    /** The tab of a window tapped. */
    private static void tab(Panel p, int tab) throws Exception {
        Headless.onAppThread(() -> {
            // The first registered event is taken as the tab strip; setting its hoveredIndex and
            // passing it to onAction acts as a tap on that tab.
            Event2 strip = (Event2) p.getEvents().firstElement();
            strip.source.hoveredIndex = tab;
            p.onAction(strip, 0, 0);
        });
    }

    /** A window's own button (or a region) of that id pressed. */
    private static void press(Listener s, int id) throws Exception {
        // The condition is always true, so exactly one frame runs first and the window has been
        // updated at least once before the action.
        until("a frame", () -> true);
        Headless.onAppThread(() -> s.onAction(new Event2(id, 0, 0, 0, 0, null, s), 0, 0));
    }

    /** The yes of the confirm box on top (its left button; the close mark is -7). */
    private static void yes() throws Exception {
        Dialog d = awaitTop(Dialog.class);
        Headless.onAppThread(() -> {
            // The first Button2 child with a positive action id is tapped at its centre, and the
            // return stops the loop, so only one button is pressed; negative ids such as the close
            // mark are skipped.
            for (Object c : d.children) {
                if (c instanceof Button2 && ((Button2) c).actionId > 0) {
                    Button2 b = (Button2) c;
                    tap(b.getX() + b.width / 2, b.getY() + b.height / 2);
                    return;
                }
            }
        });
    }

    /** The player's first bag item of that type, or null. */
    private static Item bag(int type) {
        // Slots are scanned in order and empty (null) ones skipped, so with two items of one type
        // the lower slot's item is returned.
        for (Item it : Unit.getPlayer().inventory) {
            if (it != null && it.typeId == type) {
                return it;
            }
        }
        return null;
    }

    /** The action ids the item's popup offers on that host. */
    private static String offered(BaseScreen host, Item item) throws Exception {
        // The leading space and one after each id let callers search for " 104 " without also
        // matching 1040 or 2104.
        StringBuilder ids = new StringBuilder(" ");
        Headless.onAppThread(() -> {
            // The menu built here is only read for its buttons; it is not set as the host's popup,
            // so nothing is shown.
            for (Button2 b : ((ItemMenu) host.openItemMenu(host, 10, 10, 32, item)).buttons) {
                ids.append(b.actionId).append(' ');
            }
        });
        return ids.toString();
    }

    /** The item tapped on the host and its popup's button id pressed (the popup must offer it). */
    private static void act(BaseScreen host, Item item, int id) throws Exception {
        assertNotNull("the item", item);
        // Fails early if the item is missing or the popup does not offer the action, rather than
        // firing an id the menu would not handle.
        assertTrue(id + " offered", offered(host, item).contains(" " + id + " "));
        Headless.onAppThread(() -> {
            ItemMenu menu = (ItemMenu) host.openItemMenu(host, 10, 10, 32, item);
            // The new menu becomes the host's popup before its action fires, so the action runs as
            // it would from a visible popup.
            host.popup = menu;
            menu.onAction(new Event2(id, 0, 0, 0, 0, null, menu), 0, 0);
        });
    }

    /** Entries of a reward page claimed (toolbar 1033, the page's tab and row, the entries' cells). */
    private static InventoryScreen claim(int tab, int page, int... entries) throws Exception {
        // Other windows are closed first so the reward screen opened by 1033 is the one on top.
        Headless.onAppThread(() -> world().closeAll());
        command(1033);
        InventoryScreen r = awaitTop(InventoryScreen.class);
        tab(r, tab);
        Headless.onAppThread(() -> {
            // The scroll bar exists only to carry the row index; event 1001 with it as source
            // selects that page's row.
            ScrollBar rows = new ScrollBar((byte) 0, 0, 0, 60, 100, 20, 5);
            rows.hoveredIndex = page;
            r.onAction(new Event2(1001, 0, 0, 0, 0, rows, r), 0, 0);
        });
        for (int e : entries) {
            Entry entry = r.items[tab][page][e];
            // The entry's type is taken before the claim, because the wait below looks for that
            // type in the bag.
            int type = entry.source.typeId;
            // Event 2000 with the entry as its extra argument claims it; each claim is awaited
            // before the next is sent.
            Headless.onAppThread(() -> r.onAction(new Event2(2000, 0, 0, 0, 0, null, r, entry), 0, 0));
            until("claimed " + type, () -> bag(type) != null);
        }
        return r;
    }

    /** The character screen (the portrait tapped), on its bag page once its stats came. */
    private static Layout sheet() throws Exception {
        // Action 1001 on the world is the portrait tap; the stats must have loaded before tab 0
        // (the bag page) is chosen.
        press(world(), 1001);
        Layout sheet = awaitTop(Layout.class);
        until("the stats", () -> sheet.loaded);
        tab(sheet, 0);
        return sheet;
    }

    /** A number typed into the field and Enter pressed. */
    private static void type(Banner2 field, int n) throws Exception {
        Headless.onAppThread(() -> {
            // Text and Enter are set in one app-thread task, so no frame runs with the text typed
            // but not yet submitted.
            field.setText(Integer.toString(n));
            field.pressKey(com.badlogic.gdx.Input.Keys.ENTER);
        });
    }

    private static String lastNotice() {
        // An empty log gives an empty string, so endsWith checks fail instead of throwing.
        return ChatLog.lines.isEmpty() ? "" : ((ChatLog.Line) ChatLog.lines.lastElement()).text;
    }

    // ---- the jobs

    @Test
    public void rewardPagesClaimAndBuy() throws Exception {
        enter("rewards");
        claim(0, 0, 0);
        until("five more potions", () -> bag(70).getCount() == 7);
        // With 12000 set on the server, buying the page must leave exactly 2000, so the page costs
        // 10000.
        hero().gold = 12000;
        // No entries are given, so this only opens tab 1 on page 0 for the buy button 2907.
        InventoryScreen r = claim(1, 0);
        press(r, 2907);
        yes();
        until("the page bought", () -> hero().gold == 2000);
        claim(1, 0, 1);
        // The page just bought lets entry 1 be claimed, giving twelve of type 160.
        assertEquals(12, bag(160).getCount());
    }

    @Test
    public void theCharacterScreenWearsTheChosenItem() throws Exception {
        enter("wearer");
        claim(2, 1, 0);
        Layout sheet = sheet();
        // Of the two type 28 swords claimed, the one in the lower slot is chosen; the wait checks
        // that this exact object sits in equipment slot 1 and that a type 41 item is in the bag.
        Item chosen = bag(28);
        act(sheet, chosen, 105);
        until("the chosen of two swords worn", () -> bag(28) == null && Unit.getPlayer().equipment[1] == chosen && bag(41) != null);
    }

    @Test
    public void aPanelsInventoryTabUsesAndDiscards() throws Exception {
        enter("opener");
        claim(0, 0, 2);
        claim(3, 0, 2, 3);
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        // Action 104 uses an item: the pack 789 leaves seven of type 72, and the pouches 269 and
        // 270 raise coins to 100 and then 300, so the second one gives 200.
        act(forge, bag(789), 104);
        until("the pack opened", () -> bag(789) == null && bag(72).getCount() == 7);
        act(forge, bag(269), 104);
        until("a pouch's coins told", () -> bag(269) == null && Unit.getPlayer().coins == 100);
        act(forge, bag(270), 104);
        until("the bigger pouch's", () -> bag(270) == null && Unit.getPlayer().coins == 300);
        // Action 109 discards; a confirm box may or may not appear, so Yes is pressed only if a
        // Dialog is on top.
        act(forge, bag(70), 109);
        if (world().topScreen instanceof Dialog) {
            yes();
        }
        // The server's bag for the hero must drop to two items, showing the discard reached the
        // server.
        until("dropped", () -> bag(70) == null && Headless.server().world.find("opener").bag.size() == 2);
    }

    @Test
    public void storagePutInAndTakeOut() throws Exception {
        enter("keeper");
        window(50);
        StatsWindow st = awaitTop(StatsWindow.class);
        // Tab 1 shows the bag, where action 106 stores an item; tab 0 shows storage, where 107
        // takes it back.
        tab(st, 1);
        act(st, bag(41), 106);
        until("stored", () -> bag(41) == null && Unit.getPlayer().storage[0] != null);
        tab(st, 0);
        act(st, Unit.getPlayer().storage[0], 107);
        until("back in the bag", () -> bag(41) != null && Unit.getPlayer().storage[0] == null);
    }

    @Test
    public void theForgeSpendsGoldAndMaterials() throws Exception {
        enter("smith");
        claim(0, 1, 0, 1, 2);
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        Item sword = bag(41);
        // Action 112 places each item into the forge; the asserts show the sword going to special
        // slot 0, stone 162 to special slot 2 and material 8 to item slot 1.
        act(forge, sword, 112);
        act(forge, bag(7), 112);
        act(forge, bag(8), 112);
        act(forge, bag(162), 112);
        assertEquals(sword, forge.specialSlots[0]);
        assertEquals(162, forge.specialSlots[2].typeId);
        assertEquals(8, forge.itemSlots[1].typeId);
        tab(forge, 0);
        press(forge, 0);
        // The cost is read from the game's own table (goldCostsA[1]) rather than written here,
        // starting from 1000 gold.
        until("forged for the table's cost", () -> hero().gold == 1000 - Game.getInstance().goldCostsA[1]);
        until("the result shown", () -> forge.forgeSlots[0].refineLevel == 1);
        // One of each material is spent: seven ores are left with two, eight with one, and the
        // stone 162 is gone.
        until("one of each spent", () -> bag(7) != null && bag(7).getCount() == 2 && bag(8).getCount() == 1 && bag(162) == null);
    }

    @Test
    public void tokensSubmittedForGold() throws Exception {
        enter("submitter");
        claim(3, 0, 0, 1);
        window(96);
        InventoryPanel panel = awaitTop(InventoryPanel.class);
        tab(panel, panel.getInventoryTab());
        // Action 129 adds each token to the submit; button 5002 sends them and the server pays,
        // bringing gold to 1200.
        act(panel, bag(171), 129);
        act(panel, bag(355), 129);
        tab(panel, 0);
        press(panel, 5002);
        until("paid", () -> hero().gold == 1200);
    }

    @Test
    public void theRankingListByTabOnItsMap() throws Exception {
        enter("ranked");
        // Gold is set high so that this hero leads the gold list checked at the end.
        hero().gold = 999999;
        for (int map : new int[] {2, 4}) {
            // Touching near the right edge walks to the next map; the loop expects map 2 and then
            // map 4, each loaded and not disabled.
            Headless.onAppThread(() -> world().onTouchEdge(Game.getInstance().screenWidth - 10));
            until("on map " + map, () -> world().levelId == map && world().isReady() && !world().disabled);
        }
        command(1036);
        FilteredItemDialog list = awaitTop(FilteredItemDialog.class);
        Headless.onAppThread(() -> {
            // Event 1001 with a scroll bar hovered on index 1 selects the list's second tab, the
            // gold ranking.
            ScrollBar tabs = new ScrollBar((byte) 0, 0, 0, 300, 20, 60, 5);
            tabs.hoveredIndex = 1;
            list.onAction(new Event2(1001, 0, 0, 0, 0, tabs, list), 0, 0);
        });
        until("the gold list, the richest first", () -> list.allItems.length > 0 && "ranked".equals(list.allItems[0].title));
    }

    @Test
    public void aMonstersDetailsArrive() throws Exception {
        enter("watcher");
        until("monsters", () -> world().effects2.size() > 0);
        Monster m = (Monster) world().effects2.firstElement();
        // The first monster in view becomes the target, so button 1002 asks for its details, which
        // count as arrived once statValues is set.
        Headless.onAppThread(() -> world().target = m);
        press(world(), 1002);
        until("its details", () -> world().popup instanceof ItemDetailPanel
                && ((ItemDetailPanel) world().popup).statValues != null);
    }

    @Test
    public void aPetEggHatchesAndThePetEvolves() throws Exception {
        enter("breeder");
        claim(2, 1, 2);
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        // Using the egg asks to confirm; once hatched it becomes type 78, which action 131 evolves
        // for 100 of the hero's 1000 gold.
        act(forge, bag(791), 104);
        yes();
        until("the egg hatched", () -> bag(791) == null && bag(78) != null);
        act(forge, bag(78), 131);
        until("evolved for 100 gold", () -> bag(78).refineLevel == 1 && hero().gold == 900);
    }

    @Test
    public void aPanelsInventoryTabHatchesEquipment() throws Exception {
        enter("hatcher");
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        Item sword = bag(41);
        // Action 127 on the forge's inventory tab wears the sword after the confirm, taking it out
        // of the bag into equipment slot 1.
        act(forge, sword, 127);
        yes();
        until("worn", () -> bag(41) == null && Unit.getPlayer().equipment[1] == sword);
    }

    @Test
    public void theRefineLevelIsTransferred() throws Exception {
        enter("refiner");
        claim(2, 1, 0, 3);
        window(85);
        CombineDialog panel = awaitTop(CombineDialog.class);
        tab(panel, panel.getInventoryTab());
        // Action 116 places the donor 28, the target 41 and the gem 76; after the confirm the
        // target holds level 2, the donor drops to 0 and the gem is spent.
        act(panel, bag(28), 116);
        act(panel, bag(41), 116);
        act(panel, bag(76), 116);
        tab(panel, 0);
        press(panel, 0);
        yes();
        until("moved, the gem spent", () -> bag(41) != null && bag(41).refineLevel == 2
                && bag(28).refineLevel == 0 && bag(76) == null && panel.combined);
    }

    @Test
    public void aStatIsUpgradedWithEssence() throws Exception {
        enter("upgrader");
        claim(2, 1, 1, 4);
        window(107);
        ItemCombineWindow panel = awaitTop(ItemCombineWindow.class);
        tab(panel, panel.getInventoryTab());
        // Action 118 places the item 81 and the essence 160 (twelve of them, per the wait); button
        // 0 upgrades its first stat to 2.
        act(panel, bag(81), 118);
        act(panel, bag(160), 118);
        tab(panel, 0);
        press(panel, 0);
        until("twelve essence: one more point", () -> panel.items[0] != null && panel.items[0].getStats()[0].values[1] == 2
                && bag(160) == null && panel.flashTimer > 0);
    }

    @Test
    public void fusionRollsAStatWithTheStone() throws Exception {
        enter("fuser");
        claim(2, 1, 0, 5);
        window(108);
        ItemFusionWindow panel = awaitTop(ItemFusionWindow.class);
        tab(panel, panel.getInventoryTab());
        act(panel, bag(28), 165);
        act(panel, bag(658), 165);
        until("its stats listed", () -> panel.selectedItem != null);
        tab(panel, 0);
        press(panel, 100);
        yes();
        // Fusion counts as done when the window awaits a target, its second fusion slot holds the
        // type 28 item, and the stone 658 is gone on the client and in the server's bag.
        until("fused, the stone spent", () -> panel.awaitingTarget && panel.fusionItems[1].typeId == 28
                && bag(658) == null && hero().bag.stream().noneMatch(b -> b.typeId == 658));
    }

    @Test
    public void attributePointsBoughtFromLevel18AndSpentOnTheStatsPage() throws Exception {
        enter("trainer");
        long exp = 0;
        // The sum of the first eighteen entries of the experience table, so setting it puts the
        // hero at the level where points can be bought.
        for (int i = 0; i < 18; ++i) {
            exp += Game.getInstance().levelExperience[i];
        }
        hero().experience = exp;
        Layout sheet = sheet();
        // Action 168 buys a stat point after the confirm: the first costs 100 of the 1000 gold;
        // the bag tab is chosen again before the second purchase.
        act(sheet, bag(70), 168);
        yes();
        until("a point for 100 gold", () -> sheet.statPoints == 1 && hero().gold == 900);
        tab(sheet, 0);
        act(sheet, bag(70), 168);
        yes();
        until("a second point", () -> sheet.statPoints == 2);
        int strength = sheet.strength, dexterity = sheet.dexterity;
        // Typing strength plus two spends both free points; the later dexterity entry finds none
        // and is refused with a chat notice, leaving dexterity unchanged.
        type(sheet.statFields[0], strength + 2);
        until("two points on strength", () -> sheet.strength == strength + 2 && sheet.statPoints == 0);
        type(sheet.statFields[1], dexterity + 1);
        until("a third refused", () -> lastNotice().endsWith("0 free points"));
        assertEquals(dexterity, sheet.dexterity);
    }

    @Test
    public void aLevelGainedInAFightGivesItsPoints() throws Exception {
        enter("fighter");
        Unit p = Unit.getPlayer();
        // Only monsters with hp above zero are chosen; the server's copy of that mob is set to 5
        // hp so that one skill use is expected to kill it.
        Monster m = (Monster) world().effects2.stream().filter(o -> ((Monster) o).hp > 0).findFirst().get();
        Headless.server().world.mobs(1).stream().filter(b -> b.id == m.id).forEach(b -> b.hp = 5);
        hero().experience = 99; // one short of level 2
        Headless.onAppThread(() -> {
            // Clearing readyAt makes the selected skill usable at once.
            p.selectedSkill.readyAt = 0;
            p.perform(p.selectedSkill, m);
        });
        until("level 2 from the fight", () -> p.getLevel() == 2);
        // Reaching level 2 in the fight leaves five stat points on the character screen.
        assertEquals(5, sheet().statPoints);
    }

    @Test
    public void aMailedItemIsClaimedFromTheMail() throws Exception {
        enter("mailer");
        command(1032);
        MailInbox box = awaitTop(MailInbox.class);
        // Button 1003 opens the compose form; action 123 attaches the sword, and the form's fields
        // are on the last tab.
        press(box, 1003);
        tab(box, box.getInventoryTab());
        act(box, bag(41), 123);
        tab(box, box.getTabCount() - 1);
        Headless.onAppThread(() -> {
            box.subjectField.setText("mailer");
            box.toField.setText("A sword");
            box.amountField.setText("0");
        });
        press(box, 1);
        // Sending with 1 removes the sword from the bag and puts one mail in the world's list.
        until("the mail with the sword", () -> bag(41) == null && world().items.size() == 1);
        tab(box, 0);
        Headless.onAppThread(() -> {
            // Event 1005 with row 0 opens that mail as an ItemDialog popup, whose 1003 claims the
            // sword back.
            ScrollBar rows = new ScrollBar((byte) 1, 0, 0, 10, 10, 10, 1);
            rows.hoveredIndex = 0;
            box.onAction(new Event2(1005, 0, 0, 0, 0, rows, box), 0, 0);
        });
        ItemDialog mail = (ItemDialog) box.popup;
        press(mail, 1003);
        until("the sword back", () -> bag(41) != null);
    }

    // ---- the rules

    /** An item above the player's level: the popup offers no use, and wearing it is refused. */
    @Test
    public void anItemAboveThePlayersLevel() throws Exception {
        enter("novice");
        claim(2, 0, 2);
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        // The level 10 wings (type 80) are checked on the forge, where the popup must not offer
        // use (104); wearing them from the sheet is then refused with a notice and slot 11 stays
        // empty.
        assertFalse(offered(forge, bag(80)).contains(" 104 "));
        act(sheet(), bag(80), 105);
        until("refused", () -> lastNotice().endsWith("Level 10 needed for Feather Wings"));
        assertNull(Unit.getPlayer().equipment[11]);
    }

    /** The timetable's Close (1011) asks for the chosen option's window: 2 the worn items (32), 3 the arena record (102), 5 the news (59). */
    @Test
    public void theTimetablesCloseOpensTheOptionsWindow() throws Exception {
        enter("planner");
        Item sword = bag(41);
        act(sheet(), sword, 105);
        until("worn", () -> Unit.getPlayer().equipment[1] == sword);
        // Each call reopens the timetable, picks option 2, 3 or 5 and taps Close; the worn sword
        // is expected as the first entry of the worn-items window.
        closeOn(2);
        assertEquals(32, awaitTop(DialogMenu.class).code);
        assertEquals(41, ((Item) world().effects.get(0)).typeId);
        closeOn(3);
        assertEquals("Arena: 0 wins in 0 fights; bets placed 0 gold, won 0 gold.", awaitTop(Dialog.class).message);
        closeOn(5);
        awaitTop(MessageDialog2.class);
    }

    /** The timetable's option chosen and Close tapped in its detail. */
    private static void closeOn(int option) throws Exception {
        // All windows are closed first, so each call starts from the toolbar's 1063.
        Headless.onAppThread(() -> world().closeAll());
        command(1063);
        TimetableScreen t = awaitTop(TimetableScreen.class);
        tab(t, 2);
        Headless.onAppThread(() -> {
            // The last registered event is taken as the options list; its hovered index selects
            // the option.
            Event2 options = (Event2) t.getEvents().lastElement();
            options.source.hoveredIndex = option;
            t.onAction(options, 0, 0);
        });
        until("a frame", () -> true);
        Headless.onAppThread(() -> {
            // The loop has no break, so every Button2 with action 1011 is tapped.
            for (Object c : t.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == 1011) {
                    Button2 b = (Button2) c;
                    tap(b.getX() + b.width / 2, b.getY() + b.height / 2);
                }
            }
        });
    }

    /** The top-left panel's Menu 2 tapped where it is drawn (-15, 2): the bag as the stand-in holds it, on tab 2. */
    @Test
    public void thePanelsButtonBringsTheBagOnItsTab() throws Exception {
        enter("viewer");
        int slot = bag(41).slot;
        Headless.onAppThread(() -> {
            // The sword is removed from the client's bag only, so its return after the bag is sent
            // shows the bag came from the server.
            Unit.getPlayer().inventory[slot] = null;
            world().closeAll(); // a window left open takes all taps
            world().cursor.setAutoSize(false); // the panel closed
        });
        Button2 menu2 = (Button2) world().cursor.children.stream().filter(c -> ((Button2) c).actionId == 7002).findFirst().get();
        int[] marks = new int[2];
        until("a frame", () -> true);
        Headless.onAppThread(() -> {
            // Press and release are sent in one app-thread task with no frame between, and the
            // count of world bullets is read before and after, so one new entry means the world
            // handled the tap.
            marks[0] = world().bullets.size();
            input.pressAt(menu2.getX() + menu2.width / 2, menu2.getY() + menu2.height / 2);
            input.releaseAt(menu2.getX() + menu2.width / 2, menu2.getY() + menu2.height / 2);
            marks[1] = world().bullets.size();
        });
        assertEquals("closed, where it stands the world's tap (the walk) leaves its mark", marks[0] + 1, marks[1]);
        // The panel's top child is its toggle; tapping it opens the panel before Menu 2 is tapped
        // at the same centre.
        Button2 toggle = (Button2) world().cursor.getTopChild();
        tap(toggle.getX() + toggle.width / 2, toggle.getY() + toggle.height / 2); // 7000 opens it
        until("the panel open", () -> world().cursor.isReady());
        tap(menu2.getX() + menu2.width / 2, menu2.getY() + menu2.height / 2); // the middle of what is drawn for it
        // The bag must arrive on tab 2 with the sword back in the slot it had.
        until("the bag sent", () -> world().inventory.tab == 2 && bag(41) != null && bag(41).slot == slot);
    }

    // ---- taking off, closing windows

    @Test
    public void theEquipmentPageTakesAWornItemOff() throws Exception {
        enter("undresser");
        Layout sheet = sheet();
        Item sword = bag(41);
        act(sheet, sword, 105);
        until("worn", () -> Unit.getPlayer().equipment[1] == sword);
        // Tab 2 is the equipment page, where action 128 takes the worn sword off into the bag.
        tab(sheet, 2);
        act(sheet, sword, 128);
        until("back in the bag", () -> Unit.getPlayer().equipment[1] == null && bag(41) == sword);
    }

    /** A window closed by its close mark or a tap outside gives its placed items back, as its close button does. */
    @Test
    public void placedItemsComeBackHoweverAWindowIsClosed() throws Exception {
        enter("closer");
        window(106);
        ForgePanel forge = awaitTop(ForgePanel.class);
        tab(forge, forge.getInventoryTab());
        act(forge, bag(41), 112);
        // -7 is the close mark; closing must return the sword placed by action 112.
        press(forge, -7);
        until("the sword back from the forge", () -> bag(41) != null && !(world().topScreen instanceof ForgePanel));
        command(1035);
        QueueScreen sell = awaitTop(QueueScreen.class);
        tab(sell, sell.getInventoryTab());
        act(sell, bag(41), 120);
        // A tap at (2, 2) lands outside the sell form, closing it with the placed item.
        Headless.onAppThread(() -> tap(2, 2));
        until("the sword back from the sell form", () -> bag(41) != null && !(world().topScreen instanceof QueueScreen));
    }

    /** Refill (2002) with the sixteen places taken leaves in the bag what it could not place. */
    @Test
    public void refillKeepsWhatDoesNotFit() throws Exception {
        enter("filler");
        claim(0, 1, 0);
        // Feature 7 holds the slider's choice; 5 is its last.
        Features.getInstance().setInt(7, 5); // the level slider at its last choice
        window(81);
        ArmyRecruitScreen r = awaitTop(ArmyRecruitScreen.class);
        Headless.onAppThread(() -> {
            // Every empty bag slot is filled with a locked copy of the ore, so the bag is full
            // before refill.
            Item[] bag = Unit.getPlayer().inventory;
            Item ore = bag(7);
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] == null) {
                    bag[i] = ore.copy();
                    bag[i].slot = i;
                    bag[i].locked = true; // bound, as the mode toggle starts
                }
            }
        });
        // Two refills fill all sixteen places; the bag keeps its length minus sixteen items, the
        // ones that did not fit.
        press(r, 2002);
        press(r, 2002);
        until("sixteen placed", () -> java.util.Arrays.stream(r.units).allMatch(u -> u != null));
        assertEquals(Unit.getPlayer().inventory.length - 16, java.util.Arrays.stream(Unit.getPlayer().inventory).filter(u -> u != null).count());
    }

    /** After a merge the recruit window holds none of the used items, so closing it gives none back. */
    @Test
    public void usedItemsStayUsedWhenTheRecruitWindowCloses() throws Exception {
        enter("merger");
        // Gems are set so the merge can be paid; action 110 places the two ores, and button 0 with
        // the confirm merges them into type 10.
        hero().gems = 7000;
        claim(0, 1, 0, 1);
        window(81);
        ArmyRecruitScreen r = awaitTop(ArmyRecruitScreen.class);
        tab(r, r.getInventoryTab());
        act(r, bag(7), 110);
        act(r, bag(8), 110);
        tab(r, 0);
        press(r, 0);
        yes();
        until("merged", () -> r.selectedUnit != null && bag(10) != null);
        press(r, -7);
        until("closed", () -> !(world().topScreen instanceof ArmyRecruitScreen));
        // After closing with -7, neither ore comes back, since the merge used them.
        assertNull(bag(7));
        assertNull(bag(8));
    }
}
