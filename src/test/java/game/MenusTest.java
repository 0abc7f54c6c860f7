/*
 * Drives the in-game menus, dialogs and settings windows through taps and typed keys, then checks
 * the player's gold, the chat log, the saved preferences and the screen stack. All UI work runs on
 * the app thread through Headless.onAppThread, while the test thread polls with Headless.await
 * until the expected window or value appears. Helpers find controls by click-region id (Event2) or
 * by walking a window's children in order, then tap a few pixels inside them. The world is entered
 * once for the whole class and shared by every test. For that reason many tests first call
 * world.closeAll and afterwards put back the rank, the actors, the saved records or the window
 * size.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The option menus, the settings and the server's dialogs, from the world as the player reaches
 * them (toolbar commands, taps on the windows' parts) against the stand-in.
 */
public class MenusTest {

    /**
     * The one input handler used by every helper; frame calls its updateGame so the click regions
     * are current before tap sends pointer events through it.
     */
    private static final GameInputHandler input = new GameInputHandler();
    /**
     * Assigned once in setUp and shared by all tests, so windows, actors or a rank left by one
     * test are still there in the next unless a test resets them.
     */
    private static GameWorld world;

    @BeforeClass
    public static void setUp() throws Exception {
        // enterWorld must run before getInstance so the singleton read here is the world just
        // entered.
        Headless.enterWorld("Menus");
        world = GameWorld.getInstance();
        // Each poll advances one frame before checking isReady, so work the world does frame by
        // frame can finish while the test waits.
        Headless.await("the world ready", () -> {
            frame();
            return world.isReady();
        });
    }

    /** A frame of the game: the screens' updates and their click regions. */
    private static void frame() {
        // The game is advanced first and the input updated second, so the regions the handler
        // tests against match the screens just updated.
        Game.getInstance().advanceFrame();
        input.updateGame();
    }

    /** A tap at (x, y) of the screen after a frame. */
    private static void tap(int x, int y) {
        frame();
        // The pointer is moved to (x, y) and then pressed and released at that same point, so the
        // three events act as one tap there rather than as a drag.
        input.dragAt(x, y);
        input.pressAt(x, y);
        input.releaseAt(x, y);
    }

    /** The toolbar button id is pressed. */
    private static void command(int id) throws Exception {
        // The id reaches world.handleMessage with no payload and the world itself as sender, run
        // on the app thread like all other UI work here.
        Headless.onAppThread(() -> world.handleMessage(id, null, world));
    }

    private static Screen top() {
        return world.topScreen;
    }

    /** Waits for a window of that kind on top of the world. */
    private static <T> T awaitTop(Class<T> kind) throws Exception {
        // isInstance also accepts subclasses, so waiting for Dialog.class is met by any Dialog
        // subclass on top; the cast re-reads topScreen after the poll succeeds.
        Headless.await("a " + kind.getSimpleName() + " on top", () -> kind.isInstance(world.topScreen));
        return kind.cast(world.topScreen);
    }

    /** Row i of the menu on top is tapped; the choice acts three frames later. */
    private static void choose(int row) throws Exception {
        Headless.onAppThread(() -> {
            ChoiceMenu menu = (ChoiceMenu) top();
            // Region 1001 is the menu's list; its x and y are relative to the menu, which is why
            // the tap below adds the menu's own position.
            Event2 list = region(menu, 1001);
            // The tap lands 20 px into the list and 8 px below the row's top, at row times
            // itemSize; with itemSize 30, row 2 is tapped at list y + 68. List scrolling is not
            // added, so callers of a scrolled list pass the visible row.
            tap(menu.getX() + list.x + 20, menu.getY() + list.y + row * list.source.itemSize + 8);
            // Without these frames the helper could return before the choice acts, and the next
            // awaitTop might still find this same menu on top.
            for (int i = 0; i < 3; ++i) {
                frame();
            }
        });
    }

    /**
     * Linear search over the listener's click regions; the first region with the id wins, and a
     * missing id fails the test instead of returning null.
     */
    private static Event2 region(Listener l, int id) {
        // getEvents gives a raw Vector, hence the cast of each element.
        Vector events = l.getEvents();
        for (int i = 0; i < events.size(); ++i) {
            Event2 e = (Event2) events.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        throw new AssertionError("no region " + id);
    }

    /** Taps the middle of a window's button of that id. */
    private static void press(Screen window, int id) throws Exception {
        Headless.onAppThread(() -> {
            // Children are scanned in order and the first Button2 with the action id is tapped at
            // its centre; the AssertionError is thrown inside the app-thread task only when none
            // matched.
            for (Object c : window.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == id) {
                    Button2 b = (Button2) c;
                    tap(b.getX() + b.width / 2, b.getY() + b.height / 2);
                    return;
                }
            }
            throw new AssertionError("no button " + id);
        });
    }

    /** Taps a text field of the window and types the text into it. */
    private static void type(Screen window, int field, String text) throws Exception {
        Headless.onAppThread(() -> {
            int n = 0;
            for (Object c : window.children) {
                // Only Banner2 children are counted, in child order, and n++ is a post-increment,
                // so field 0 is the first text field.
                if (c instanceof Banner2 && n++ == field) {
                    Banner2 f = (Banner2) c;
                    // The tap comes first so the typed keys below reach this field through the
                    // input handler; clearing it before typing makes its text exactly the given
                    // text.
                    tap(f.getX() + 3, f.getY() + 3);
                    f.setText("");
                    for (char ch : text.toCharArray()) {
                        input.keyTyped(ch);
                    }
                    return;
                }
            }
            throw new AssertionError("no field " + field);
        });
    }

    /** Taps the n-th check box of the window, in the order they were made. */
    private static void toggle(Screen window, int n) throws Exception {
        Headless.onAppThread(() -> {
            int i = 0;
            for (Object c : window.children) {
                // Counts ToggleButton children only, so n is an index among the check boxes and
                // ignores other children.
                if (c instanceof ToggleButton && i++ == n) {
                    ToggleButton t = (ToggleButton) c;
                    tap(t.getX() + 3, t.getY() + 3);
                    return;
                }
            }
            throw new AssertionError("no check box " + n);
        });
    }

    /** The last system notice in the chat log. */
    private static String lastNotice() {
        // An empty log gives "", so awaitNotice keeps polling instead of throwing on an empty
        // Vector.
        return ChatLog.lines.isEmpty() ? "" : ((ChatLog.Line) ChatLog.lines.lastElement()).text;
    }

    private static void awaitNotice(String text) throws Exception {
        // Only the end of the last line is matched, so any prefix the notice carries does not
        // matter.
        Headless.await("the notice " + text, () -> lastNotice().endsWith(text));
    }

    /** Speaks to an NPC: the keeper's options come back as the server's list (action 30000). */
    private static ChoiceMenu talk() throws Exception {
        Headless.onAppThread(() -> {
            // closeAll first, so the ChoiceMenu awaited below is the reply to this request and not
            // a menu left over from an earlier test.
            world.closeAll();
            GameWorld.sendAttack(new ChatEntry(0, 1, 120, 200));
        });
        return awaitTop(ChoiceMenu.class);
    }

    /** The main menu (1037): at rank 0 its rows are closed, each with its rank in a message. */
    @Test
    public void mainMenuRowsWaitForTheRank() throws Exception {
        command(1037);
        ChoiceMenu menu = awaitTop(ChoiceMenu.class);
        choose(0);
        // Identity shows only that the menu left the top; the banner text then carries the
        // required rank, formatted with "1".
        assertTrue(top() != menu);
        assertEquals(Util.format(com.game.text.Strings.levelRequired, "1"), Banner.getInstance().text);
    }

    /** The main menu's storage row (code 201, rank 4) asks the server for window 50. */
    @Test
    public void mainMenuOpensTheStorage() throws Exception {
        Headless.onAppThread(() -> {
            world.closeAll();
            // Rank 4 opens the storage row; the last line of the test puts it back to 0, the rank
            // mainMenuRowsWaitForTheRank expects.
            Unit.getPlayer().rank = 4;
        });
        command(1037);
        awaitTop(ChoiceMenu.class);
        // Row 4 of the main menu is the storage row, and the StatsWindow awaited next is the
        // window that arrives for it.
        choose(4);
        awaitTop(StatsWindow.class);
        Headless.onAppThread(() -> Unit.getPlayer().rank = 0);
    }

    /** The target's menu (1002 on a player): its rows act on that player; "trade" (53) opens the chat with it. */
    @Test
    public void playerMenuActsOnTheTarget() throws Exception {
        // playerMenu adds a client-side Unit named Bob and opens its menu; the unit is removed at
        // the end so later tests do not see an extra actor.
        Unit other = playerMenu("Bob");
        choose(3);
        awaitTop(Chat.class);
        // ChatState.target holds the name the chat was opened for, here the menu's target.
        assertEquals("Bob", ChatState.target);
        Headless.onAppThread(() -> world.actors2.removeElement(other));
    }

    /** An NPC's options (the server's list, action 30000): a row with commas opens its submenu. */
    @Test
    public void serverListOpensSubmenus() throws Exception {
        ChoiceMenu keeper = talk();
        choose(4);
        ChoiceMenu services = awaitTop(ChoiceMenu.class);
        // The submenu is a new ChoiceMenu, so only identity tells it apart from the keeper's menu
        // still sharing its type.
        assertTrue(services != keeper);
        choose(1);
        ProgressScreen rest = awaitTop(ProgressScreen.class);
        // A tap in the screen's corner takes the progress bar down; the notice then shows the rest
        // ended early instead of completing.
        Headless.onAppThread(() -> tap(5, 5));
        Headless.await("the bar taken down", () -> top() != rest);
        awaitNotice("Rest broken off.");
    }

    /** UI 51 (title) sends -93 with the text; the server keeps it, and its news (UI 59) tell it. */
    @Test
    public void nameInputSendsTheText() throws Exception {
        talk();
        choose(0);
        InputDialog dialog = awaitTop(InputDialog.class);
        // Field 1 is the dialog's second Banner2, where the title is typed; button 100 sends it.
        type(dialog, 1, "Brave");
        press(dialog, 100);
        awaitNotice("Title set: Brave");
        talk();
        choose(6);
        awaitTop(MessageDialog2.class);
    }

    /** UI 55 (a code, -92 String) gives its gold once, also after the arena board was left; UI 52 (-92 int) takes stored gold out. */
    @Test
    public void codeAndNumberInputs() throws Exception {
        long gold = Unit.getPlayer().gold;
        // The arena board is opened and left before the code is redeemed, so the gift is checked
        // with that board already seen.
        Headless.onAppThread(() -> GameWorld.sendCode(91)); // the arena board, left without its row action
        awaitTop(RankWindow.class);
        talk();
        choose(2);
        InputDialog code = awaitTop(InputDialog.class);
        type(code, 1, "welcome");
        press(code, 102);
        // Redeeming "welcome" must add exactly 500 to the gold read at the start of the test.
        Headless.await("the gift's gold", () -> Unit.getPlayer().gold == gold + 500);
        talk();
        choose(1);
        InputDialog number = awaitTop(InputDialog.class);
        type(number, 1, "5");
        // Asking for 5 from a storage that holds nothing brings a notice rather than a payout.
        press(number, 101);
        awaitNotice("The storage holds 0 gold.");
    }

    /** The bank (UI 83, -88) stores gold; the storage's claim (5003, confirmed) takes it back (-82). */
    @Test
    public void storageClaim() throws Exception {
        long gold = Unit.getPlayer().gold;
        Headless.onAppThread(() -> world.closeAll());
        GameWorld.sendCode122(83);
        InfoScreen bank = awaitTop(InfoScreen.class);
        // The bank's amount is its first text field; storing 100 must lower the player's gold by
        // exactly 100.
        type(bank, 0, "100");
        press(bank, 100);
        Headless.await("the gold stored", () -> Unit.getPlayer().gold == gold - 100);
        talk();
        choose(3);
        StatsWindow storage = awaitTop(StatsWindow.class);
        // The storage window shows the 100 just stored through the bank.
        assertEquals(100, storage.gold);
        press(storage, 5003);
        Dialog confirm = awaitTop(Dialog.class);
        // 2000 confirms the claim; the 100 moves back, so gold returns to its starting value and
        // the storage drops to 0.
        press(confirm, 2000);
        Headless.await("the gold claimed", () -> Unit.getPlayer().gold == gold && storage.gold == 0);
    }

    /** The gold sent by name (UI 73, -33 name, state, amount) waits in the other's storage. */
    @Test
    public void promptSendsGoldByName() throws Exception {
        // A second hero is logged in and created on the server's world, giving a named recipient
        // whose storage can be read directly.
        stub.World.Hero other = Headless.server().world.create(Headless.server().world.login("other", ""), "Other", 1);
        long gold = Unit.getPlayer().gold;
        talk();
        choose(4);
        awaitTop(ChoiceMenu.class);
        // Keeper row 4 opens the services menu and its row 0 opens the name-and-amount prompt.
        choose(0);
        InputDialog prompt = awaitTop(InputDialog.class);
        // The recipient's name goes in field 1 and the amount in field 0.
        type(prompt, 1, "Other");
        type(prompt, 0, "30");
        press(prompt, 300);
        Headless.await("the gold sent", () -> Unit.getPlayer().gold == gold - 30);
        // stub.Menus.desk reads the recipient's storage on the server side, so the check does not
        // rely on anything the client shows.
        assertEquals(30, stub.Menus.desk(other).gold);
    }

    /** A report (UI 79, NameEntryDialog) and the news (UI 59, MessageDialog2) the server keeps. */
    @Test
    public void reportAndNews() throws Exception {
        talk();
        choose(5);
        NameEntryDialog report = awaitTop(NameEntryDialog.class);
        type(report, 0, "stuck");
        press(report, 100);
        awaitNotice("received.");
        talk();
        choose(6);
        awaitTop(MessageDialog2.class);
    }

    /** The portrait's notice (9003) asks for window 89: the four items offered; 1000 closes it. */
    @Test
    public void slotSelectShowsTheOffer() throws Exception {
        Headless.onAppThread(() -> {
            world.closeAll();
            // The world is the listener here, so the region's coordinates are used as they are,
            // with no window offset added.
            Event2 notice = region(world, 9003);
            tap(notice.x + 5, notice.y2 - 5); // its lower edge: the camera bar's buttons overlap its top
        });
        SlotSelectScreen offer = awaitTop(SlotSelectScreen.class);
        // Button 1000 closes the offer; identity then shows it left the top.
        press(offer, 1000);
        assertTrue(top() != offer);
    }

    /** The options (1045): a channel's flag is kept under "chanels" and read again at the start. */
    @Test
    public void optionsKeepTheChannels() throws Exception {
        command(1045);
        OptionsScreen options = awaitTop(OptionsScreen.class);
        // Box 1 drives channel 4: an on channel holds its own index, so 4 sits at [4], and an off
        // one holds -1.
        toggle(options, 1);
        assertEquals(4, ChatState.channels[4]);
        // The saved record already holds the flag, so the toggle is stored at once, not only when
        // the window closes.
        assertEquals(4, Prefs.load("chanels")[4]);
        // A fresh nine-byte array followed by load shows the flag comes back from the saved
        // record, not from memory.
        ChatState.channels = new byte[9];
        OptionsScreen.load();
        assertEquals(4, ChatState.channels[4]);
        // Button 2001 writes -1 back for channel 4, which leaves the saved record off for later
        // tests.
        press(options, 2001);
        assertEquals(-1, Prefs.load("chanels")[4]);
    }

    /** The check box named "Option 4", on the row whose two boxes trade places, changes channel 3. */
    @Test
    public void aCheckBoxChangesTheChannelItNames() throws Exception {
        command(1045);
        OptionsScreen options = awaitTop(OptionsScreen.class);
        // Button 2001 first, so the boxes start from the same flags whatever earlier tests saved.
        press(options, 2001);
        java.lang.reflect.Field label = ToggleButton.class.getDeclaredField("label");
        label.setAccessible(true);
        // n counts the check boxes before the one whose label matches, giving the index that
        // toggle expects; with no match it ends at the total and toggle fails.
        int n = 0;
        for (Object c : options.children) {
            if (c instanceof ToggleButton && label.get(c).equals(com.game.text.Strings.optionLabels[3])) {
                break;
            }
            n += c instanceof ToggleButton ? 1 : 0;
        }
        toggle(options, n);
        // Channel 3 turns on with its own index, and channel 7, the other box on that row, is
        // checked as well.
        assertEquals(3, ChatState.channels[3]);
        assertEquals(7, ChatState.channels[7]);
        press(options, 2001);
    }

    /** The channel flags are taken only from a record of exactly nine; otherwise the defaults stay. */
    @Test
    public void channelRecordOfAnotherSizeIsIgnored() {
        // A two-byte record is saved; load must skip it because it is not nine bytes long.
        Prefs.save("chanels", new byte[] {5, 5});
        OptionsScreen.load();
        // The defaults stay: channel 2 on (2) and channel 3 off (-1).
        assertEquals(2, ChatState.channels[2]);
        assertEquals(-1, ChatState.channels[3]);
        // Saving null clears the record so it does not reach later tests.
        Prefs.save("chanels", null);
    }

    /** Music in the options and in the display settings is one setting, the sound player's. */
    @Test
    public void musicIsOneSetting() throws Exception {
        // Feature option 1 is switched off first; box 11 of the options then turns music on and
        // box 0 of the display settings turns it off, both read from SoundManager.
        Features.getInstance().setOption(1, false);
        command(1045);
        toggle(awaitTop(OptionsScreen.class), 11);
        assertTrue(SoundManager.getInstance().isMusicEnabled());
        Headless.onAppThread(() -> world.closeAll());
        SettingsScreen3 settings = new SettingsScreen3(world);
        Headless.onAppThread(() -> world.pushScreen(settings));
        toggle(settings, 0);
        assertTrue(!SoundManager.getInstance().isMusicEnabled());
    }

    /** An option "a#t#,b,c" shows "a" and opens a submenu of b and c; a plain option closes the menu. */
    @Test
    public void submenuParsing() throws Exception {
        Headless.onAppThread(() -> {
            world.closeAll();
            // "Go#Where#,North,South" gives row 0 the label "Go" and a submenu of North and South,
            // two items; "Stay" has no comma and acts directly.
            world.pushScreen(new ChoiceMenu(world, "", new String[] {"Go#Where#,North,South", "Stay"}, 30000));
        });
        ChoiceMenu menu = awaitTop(ChoiceMenu.class);
        choose(0);
        ChoiceMenu sub = awaitTop(ChoiceMenu.class);
        assertTrue(sub != menu);
        assertEquals(2, region(sub, 1001).source.itemCount);
        // This second menu is pushed over the submenu; choosing the plain "Stay" closes it, so the
        // top is either no ChoiceMenu or the earlier submenu.
        Headless.onAppThread(() -> world.pushScreen(new ChoiceMenu(world, "", new String[] {"Go,North", "Stay"}, 30000)));
        ChoiceMenu plain = awaitTop(ChoiceMenu.class);
        choose(1);
        assertTrue(!(top() instanceof ChoiceMenu) || top() == sub);
    }

    /** The settings menu (1068): its rows open the display settings (900) and setting 9 (905). */
    @Test
    public void settingsMenuOpensItsWindows() throws Exception {
        Headless.onAppThread(() -> world.closeAll());
        command(1068);
        awaitTop(ChoiceMenu.class);
        // Row 1 of the settings menu opens the display settings; the second visit uses row 4 for
        // setting 9.
        choose(1);
        awaitTop(SettingsScreen3.class);
        Headless.onAppThread(() -> world.closeAll());
        command(1068);
        awaitTop(ChoiceMenu.class);
        choose(4);
        SettingsPage page = awaitTop(SettingsPage.class);
        Headless.onAppThread(() -> {
            // The page's first child is the "on" button; after it is tapped, feature 9 reads as
            // enabled.
            Button on = (Button) page.children.elementAt(0);
            tap(on.getX() + 3, on.getY() + 3);
        });
        assertTrue(Features.getInstance().isEnabled(9));
    }

    /** The display scale (SettingsScreen): a new scale is kept only once confirmed (2002). */
    @Test
    public void displayScaleNeedsConfirming() throws Exception {
        // The scale is set to 0 first, so the check that it is still 0 before confirming means
        // something.
        Features.getInstance().setInt(2, 0);
        SettingsScreen settings = new SettingsScreen(world);
        Headless.onAppThread(() -> {
            world.closeAll();
            world.pushScreen(settings);
            // Child 3 is the scale that confirming stores as 3; tapping it alone leaves the stored
            // value at 0.
            Button huge = (Button) settings.children.elementAt(3);
            tap(huge.getX() + 3, huge.getY() + 3);
        });
        assertEquals(0, Features.getInstance().getInt(2));
        press(awaitTop(Dialog.class), 2002);
        assertEquals(3, Features.getInstance().getInt(2));
    }

    /** The five window sizes (second tab): a choice is saved as "arr_screen" and the game takes it. */
    @Test
    public void windowSizes() throws Exception {
        SettingsScreen3 settings = sizePage();
        // Width and height expected for the size buttons, children 0 to 4 in order.
        int[][] sizes = {{400, 240}, {800, 480}, {960, 640}, {1024, 600}, {1200, 720}};
        try {
            for (int i = 0; i < sizes.length; ++i) {
                Button size = (Button) settings.children.elementAt(i);
                // size is a new local each pass, effectively final, so the lambda can capture it.
                Headless.onAppThread(() -> tap(size.getX() + 3, size.getY() + 3));
                assertEquals(sizes[i][0], Prefs.getResolution()[0]);
                assertEquals(sizes[i][1], Prefs.getResolution()[1]);
                assertEquals(sizes[i][0], Game.getInstance().width);
                // Every new size raises the keep-size panel; it is applied before the next button
                // is tried.
                keepSize(settings, true);
            }
        } finally {
            // Clears the saved size and returns to 800x480, the size the other tests' taps assume.
            Prefs.save("arr_screen", null);
            Headless.onAppThread(() -> world.resizeScreen(800, 480));
        }
    }

    /** Taps the keep-size panel's Apply (or Revert) over the display settings. */
    private static void keepSize(SettingsScreen3 settings, boolean apply) throws Exception {
        Headless.onAppThread(() -> {
            frame();
            // Apply lies 140 px and Revert 185 px from the panel's left edge, 20 px above its
            // bottom, with the panel placed relative to the settings window.
            tap(settings.getX() + settings.popup.x + (apply ? 140 : 185), settings.getY() + settings.popup.y + settings.popup.height - 20);
        });
        // A frame is advanced on each poll until popup is null, the sign that the panel has
        // answered.
        Headless.await("the panel answered", () -> {
            frame();
            return settings.popup == null;
        });
    }

    /** The settings window on its second tab, the window sizes. */
    private static SettingsScreen3 sizePage() throws Exception {
        SettingsScreen3 settings = new SettingsScreen3(world);
        Headless.onAppThread(() -> {
            world.closeAll();
            world.pushScreen(settings);
            // The tab header takes taps on desktop only: the tap on the second tab is delivered as it would be.
            ScrollBar tabs = new ScrollBar((byte) 0, 0, 0, 120, 20, 60, 2);
            // hoveredIndex 1 marks the second tab as the one under the pointer when the event
            // below reaches onAction.
            tabs.hoveredIndex = 1;
            settings.onAction(new Event2(2000, 0, 0, 120, 20, tabs, settings), 0, 0);
        });
        return settings;
    }

    /** The player menu on a player of that name (the target, shown), as a tap on the target frame opens it. */
    private static Unit playerMenu(String name) throws Exception {
        // The unit exists only on the client: it is added to actors2 and made the target, and a
        // frame lays out region 1002 before it is tapped; callers remove it afterwards.
        Unit other = new Unit();
        other.name = name;
        Headless.onAppThread(() -> {
            world.closeAll();
            world.actors2.addElement(other);
            world.target = other;
            frame();
            Event2 frame = region(world, 1002);
            tap(frame.x + 3, frame.y + 3);
        });
        awaitTop(ChoiceMenu.class);
        return other;
    }

    /** The services' "More" (a server menu of action 1, 53) opens the world's trade menu (UI 109). */
    private static ChoiceMenu more(int row) throws Exception {
        // Keeper row 4 opens the services, row 2 opens "More", and the given row then opens the
        // menu returned.
        talk();
        choose(4);
        awaitTop(ChoiceMenu.class);
        choose(2);
        awaitTop(ChoiceMenu.class);
        choose(row);
        return awaitTop(ChoiceMenu.class);
    }

    /** The trade menu's exchange (code 12, its 12th row): -89 amount, rate costs amount x rate gold. */
    @Test
    public void exchangeFromTheTradeMenu() throws Exception {
        ChoiceMenu trade = more(0);
        Headless.onAppThread(() -> { // the list scrolled to its last page, as a drag leaves it
            // Page 6 at an offset of six rows puts row 11 in visible place 5; choose ignores
            // scrolling, so it is passed 11 - 6.
            ScrollBar list = region(trade, 1001).source;
            list.page = 6;
            list.offset = 6 * list.itemSize;
        });
        choose(11 - 6);
        StatsScreen exchange = awaitTop(StatsScreen.class);
        long gold = Unit.getPlayer().gold;
        type(exchange, 0, "3");
        press(exchange, 100);
        // Three units cost 300, a rate of 100 each; 99999 units would cost 9999900, more than the
        // player has, so gold stays at gold - 300.
        Headless.await("the exchange paid", () -> Unit.getPlayer().gold == gold - 300);
        type(exchange, 0, "99999");
        press(exchange, 100);
        awaitNotice("the exchange costs 9999900.");
        assertEquals(gold - 300, Unit.getPlayer().gold);
    }

    /** The player menu's transfer (MessageScreen, -98): the amount moves, the 1% fee is taken. */
    @Test
    public void transferToAPlayer() throws Exception {
        // The payee is created on the server's world, and its gold before the transfer is read
        // from the hero there.
        stub.World.Hero payee = Headless.server().world.create(Headless.server().world.login("payee", ""), "Payee", 1);
        long gold = Unit.getPlayer().gold, before = payee.gold;
        Unit other = playerMenu("Payee");
        choose(4);
        MessageScreen transfer = awaitTop(MessageScreen.class);
        type(transfer, 0, "200");
        press(transfer, 100);
        // 200 plus the 1% fee of 2 leaves the sender; the payee receives exactly 200.
        Headless.await("the gold sent", () -> Unit.getPlayer().gold == gold - 202);
        assertEquals(before + 200, payee.gold);
        type(transfer, 0, "999999");
        press(transfer, 100);
        // 999999 plus its fee is more than the player holds, so only the notice comes back.
        awaitNotice("Not enough gold.");
        Headless.onAppThread(() -> world.actors2.removeElement(other));
    }

    /** The player menu's Inspect (55, -54): the character's profile, its level and, on the stats page, its class. */
    @Test
    public void inspectShowsTheProfile() throws Exception {
        stub.World.Hero sage = Headless.server().world.create(Headless.server().world.login("sage", ""), "Sage", 4);
        sage.experience = 500; // level 3
        Unit other = playerMenu("Sage");
        choose(5);
        Layout profile = awaitTop(Layout.class);
        Headless.await("its stats", () -> profile.loaded);
        assertEquals("Sage", profile.equipped.name);
        assertEquals(3, profile.equipped.getLevel());
        assertEquals(3, profile.classSelector.model.selected);
        // region throws when id 1002 is absent, so this call is itself the check that the stats
        // page's class list is there.
        region(profile, 1002); // the class list is on the stats page
        Headless.onAppThread(() -> world.actors2.removeElement(other));
    }

    /** The supplies (a server menu of action -2): each row taken sends 5, buys a potion and the menu stays. */
    @Test
    public void suppliesStayOpen() throws Exception {
        ChoiceMenu supplies = more(2);
        long gold = Unit.getPlayer().gold;
        // Each supply row costs 20, so two rows take 40; the menu must still be on top afterwards.
        choose(0);
        choose(1);
        Headless.await("two potions paid", () -> Unit.getPlayer().gold == gold - 40);
        assertTrue(top() == supplies);
    }

    /** The pet window (UI 111), which only the server opens, from the services' "More". */
    @Test
    public void petWindow() throws Exception {
        talk();
        choose(4);
        awaitTop(ChoiceMenu.class);
        choose(2);
        awaitTop(ChoiceMenu.class);
        choose(3);
        awaitTop(PetPanel.class);
    }

    /** The update notes (UI 110) come from the update site; each of its four tabs can be tapped, a blank one too. */
    @Test
    public void updateNotes() throws Exception {
        talk();
        choose(4);
        awaitTop(ChoiceMenu.class);
        choose(2);
        awaitTop(ChoiceMenu.class);
        choose(1);
        UpdateScreen notes = awaitTop(UpdateScreen.class);
        Event2 tabs = region(notes, 5000);
        for (int t = 0; t < 4; ++t) {
            int tab = t;
            // tab is a per-pass copy for the lambda; tab t is tapped at tabs.x + t × itemSize +
            // 10, 10 px below the header's top.
            Headless.onAppThread(() -> tap(notes.getX() + tabs.x + tab * tabs.source.itemSize + 10, notes.getY() + tabs.y + 10));
            assertEquals(t, notes.getActiveTab());
            notes.getEvents(); // each frame takes the regions of the tab shown
        }
    }

    /** The death text waits in the message dialog (in the special shop's mode, UI 105); its OK sends -89. */
    @Test
    public void deathTextInTheMessageDialog() throws Exception {
        Headless.onAppThread(() -> world.closeAll());
        // The special shop's mode is opened and closed first, so the death text arrives after that
        // mode has been shown.
        GameWorld.sendCode122(105);
        awaitTop(AuctionPanel.class);
        Headless.onAppThread(() -> world.closeAll());
        // The player's server-side hp is set to 1, so the fight started below ends in death.
        Headless.server().world.find(Unit.getPlayer().name).hp = 1;
        Headless.onAppThread(() -> {
            for (Object o : world.effects2) {
                if (((Monster) o).hp > 0) {
                    // readyAt 0 makes the selected skill ready, so perform acts on the first
                    // monster found with hp above 0.
                    Unit.getPlayer().selectedSkill.readyAt = 0;
                    Unit.getPlayer().perform(Unit.getPlayer().selectedSkill, (Monster) o);
                    return;
                }
            }
        });
        Headless.await("the message", () -> {
            frame();
            return top() instanceof MessageDialog;
        });
        // The player dies while the message is still on top, and the message keeps the top until
        // OK.
        Headless.await("fallen under the message", () -> {
            frame();
            return Unit.getPlayer().isDead();
        });
        press(top(), 100);
        // OK clears world.pendingMessage to "" once it is pressed.
        assertEquals("", world.pendingMessage);
        Headless.await("the respawn window", () -> {
            frame();
            return top() instanceof RespawnDialog;
        });
        Headless.onAppThread(() -> {
            // One tap outside and one where a close mark would sit; neither may close the respawn
            // window.
            tap(5, 5);
            tap(top().x + top().width - 6, top().y + 1); // where a close mark would stand
        });
        assertTrue("a tap outside leaves it open", top() instanceof RespawnDialog);
        // Action 2 handed straight to the dialog's onAction chooses to respawn; the wait then
        // needs the player alive, loading done and the world on top.
        Headless.onAppThread(() -> top().onAction(new Event2(2, 0, 0, 0, 0, null, top()), 0, 0));
        Headless.await("alive in town", () -> {
            frame();
            return !Unit.getPlayer().isDead() && !world.loading && top() == world;
        });
    }

    /** A new window size: the HUD is laid out at it, and the keep-size panel's Revert goes back and is saved. */
    @Test
    public void keepSizePanel() throws Exception {
        SettingsScreen3 settings = sizePage();
        try {
            // Child 2 is the 960-wide size.
            Button big = (Button) settings.children.elementAt(2);
            Headless.onAppThread(() -> tap(big.getX() + 3, big.getY() + 3));
            assertEquals(960, world.width);
            assertTrue(world.board.y + world.board.height > 480); // the bottom bar went down with the new bottom
            assertTrue(settings.popup instanceof SettingsScreen2);
            keepSize(settings, false);
            assertEquals(800, world.width);
            // On revert the window is centred again at the old width: x = 400 - width / 2, with
            // 400 half of 800.
            assertEquals("centred at the size before", 400 - settings.width / 2, settings.x);
            assertEquals(800, Prefs.getResolution()[0]);
            assertTrue(world.board.y + world.board.height <= 480);
        } finally {
            Prefs.save("arr_screen", null);
            Headless.onAppThread(() -> world.resizeScreen(800, 480));
        }
    }
}
