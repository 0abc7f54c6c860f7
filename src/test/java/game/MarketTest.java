package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.text.Strings;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Test;

/**
 * The market, shop, ranking, arena, timetable, update and merge screens, opened and used as a
 * player does, against the stand-in; other players are plain socket clients.
 */
public class MarketTest {

    /** The world is shared by the tests: close the windows a test left open (as the world's own refresh does). */
    @After
    public void closeWindows() throws Exception {
        ui(() -> GameWorld.getInstance().refreshObservers());
    }

    // ---- consignment market

    /** tb 1035: 100 and 101 fill the lists; a row asks to confirm (2000), then 98 moves item and silver. */
    @Test
    public void marketBuysARowAfterTheConfirm() throws Exception {
        Bot seller = Bot.enter("seller1");
        seller.send(-70, p -> p.writeInt(20)); // the workshop's 12 essence, into slot 3
        seller.send(106, p -> { // the starter sword's attack upgraded with them: 5 + 1
            p.writeInt(0);
            p.writeInt(0);
            p.writeByte(2);
            p.writeInt(1);
            p.writeByte(3);
        }).send(99, p -> sale(p, 2, 50)); // the sword listed, fee 10
        enter("buyer1");
        QueueScreen q = open(1035, QueueScreen.class);
        int[] row = {-1};
        await(() -> (row[0] = rowOf(q, "seller1")) >= 0);
        ui(() -> act(q, 7000 + row[0]));
        ui(() -> press(2000));
        await(() -> hero("seller1").gold == 1040 && Unit.getPlayer().gold == 950 && count(41) == 2);
        assertTrue("the bought sword has its raised attack", Arrays.stream(Unit.getPlayer().inventory).anyMatch(i -> i != null && i.typeId == 41 && i.getStats()[0].values[1] == 6));
        await(() -> rowOf(q, "seller1") == -1);
    }

    /** Paging: next, the last page (0x7fff), past the end (the last again); a filter radio asks from page 0. */
    @Test
    public void pagingAndFilter() throws Exception {
        Bot.enter("pager1").send(99, p -> sale(p, 0, 30)).send(99, p -> sale(p, 1, 30)).send(99, p -> sale(p, 2, 30));
        Bot.enter("pager2").send(99, p -> sale(p, 0, 30)).send(99, p -> sale(p, 1, 30));
        enter("reader1");
        QueueScreen q = open(1035, QueueScreen.class);
        await(() -> q.queue.length == 4);
        page(q, () -> act(q, 1013), () -> q.pageIndex == 1);
        page(q, () -> act(q, 1014), () -> q.pageIndex >= 1);
        int last = q.pageIndex;
        page(q, () -> act(q, 1013), () -> q.pageIndex == last && q.queue.length >= 1);
        page(q, () -> radio(q, 1), () -> GameWorld.getInstance().selectedFilter == 1 && q.pageIndex == 0
                && q.queue.length > 0 && Arrays.stream(q.queue).allMatch(r -> r.item.getTemplate().category == 1));
    }

    /** The sell form: a price of 0 is refused; price, fee and slot go out as 99 and the item is listed. */
    @Test
    public void sellFormListsTheItem() throws Exception {
        enter("lister1");
        QueueScreen q = open(1035, QueueScreen.class);
        ui(() -> {
            q.pendingItem = Unit.getPlayer().inventory[1];
            Unit.getPlayer().inventory[1] = null;
            q.costField.setText("0");
            act(q, 1010);
        });
        assertEquals(Strings.invalidAmountMessage, Banner.getInstance().text);
        ui(() -> {
            q.costField.setText("77");
            act(q, 1010);
        });
        await(() -> GameWorld.getInstance().cards.length == 1 && GameWorld.getInstance().cards[0].price == 77
                && Unit.getPlayer().gold == 990 && hero("lister1").bag.size() == 2);
    }

    // ---- the NPC shop

    /** tb 1034: a tab asks for its list (122 code); tab 2 buys at once (121). */
    @Test
    public void shopTabsAndBundle() throws Exception {
        enter("shopper1");
        AuctionPanel a = shopTab2();
        ui(() -> act(a, 2000));
        await(() -> Unit.getPlayer().gold == 750 && count(74) == 1 && count(70) == 3);
    }

    /** The buy page: a count over the balance is not sent; an affordable count goes out as 121. */
    @Test
    public void buyPageChecksTheBalance() throws Exception {
        enter("shopper2");
        AuctionPanel a = open(1034, AuctionPanel.class);
        ui(() -> act(a, 2000));
        BuyPage b = (BuyPage) top();
        Banner2 count = field(b, "countInput");
        for (String n : new String[] {"9999", "3"}) {
            ui(() -> {
                count.setText(n);
                b.update();
                act(b, 1003);
            });
            Thread.sleep(300);
            assertEquals(n.equals("3") ? 940 : 1000, Unit.getPlayer().gold);
        }
        await(() -> count(70) == 5);
    }

    // ---- ranking boards and event records

    /** tb 1036: modes 0-2 ask -22 and list the world's characters; mode 3 asks -57 for the records. */
    @Test
    public void boardsAndRecords() throws Exception {
        enter("ranked1");
        MarketPanel m = open(1036, MarketPanel.class);
        await(() -> Arrays.stream(m.entries).anyMatch(s -> s.title.equals("ranked1")));
        ui(() -> m.selectTab(3));
        await(() -> regionSource(m, 9980) != null && regionSource(m, 9980).itemCount == 2);
    }

    // ---- the arena: its board, the challenge list, the match list and bets

    /** UI 91's row action (-92) challenges; the challenge list (-7 on a row) challenges again the other name, not one's own. */
    @Test
    public void arenaBoardChallenges() throws Exception {
        Bot.enter("rival1");
        enter("fighter1");
        RankWindow r = open(91, RankWindow.class);
        SaveSlot[] rows = field(r, "entries");
        int action = 3000 + IntStream.range(0, rows.length).filter(i -> rows[i].savedAt.equals("rival1")).findFirst().getAsInt();
        ui(() -> act(r, action));
        await(() -> top() instanceof ChallengeListScreen);
        ChallengeListScreen c = (ChallengeListScreen) top();
        assertEquals("rival1", field(c, "opponentName"));
        ScrollBar matches = field(c, "entryList");
        matches.hoveredIndex = 0;
        for (int x : new int[] {100, 200}) { // the row's left name (one's own), then its right
            ui(() -> {
                c.onAction(new Event2(1003, 0, 0, 0, 0, matches, c), x, 60);
                c.onValueChanged(2005, new ListModel(0), c);
            });
            if (x == 100) {
                Thread.sleep(300);
                assertTrue(top() == c);
            }
        }
        await(() -> top() != c && ((Vector) field(top(), "entries")).size() == 2);
    }

    /** The bet button (9998) and the match list (-40) open the bet dialog; a bet over the silver is not sent. */
    @Test
    public void betsOnAMatch() throws Exception {
        Bot.enter("rival2").send(122, p -> p.writeInt(91)).send(-92, p -> p.writeString("better1")); // the board, a challenge
        enter("better1");
        open(9998, game.ui.PlaceBetDialog.class);
        bet("5000");
        Thread.sleep(300);
        assertEquals(1000, hero("better1").gold);
        RankingScreen list = open(49, RankingScreen.class);
        ui(() -> list.onValueChanged(2002, new ListModel(((Object[]) field(list, "rows")).length - 1), list));
        await(() -> top() instanceof game.ui.PlaceBetDialog);
        bet("100");
        await(() -> hero("better1").gold == 900 && Unit.getPlayer().gold == 900);
    }

    // ---- contributions, timetable, update notes, merging

    /** UI 87 (the purchase menu's 202): -46 gives the amount of the mode's currency. */
    @Test
    public void scorePageGivesSilver() throws Exception {
        enter("giver1");
        ScorePage s = open(87, ScorePage.class);
        ui(() -> {
            ((Banner2) field(s, "gauge")).setText("60");
            act(s, 100);
        });
        await(() -> Unit.getPlayer().gold == 940 && hero("giver1").gold == 940);
    }

    /** tb 1063: the week, its options; a slot asks to confirm unless the purse is empty, then sends its code. */
    @Test
    public void timetableBooksASlot() throws Exception {
        enter("planner1");
        TimetableScreen t = open(1063, TimetableScreen.class);
        assertEquals(18, ((String[][]) field(t, "names"))[0].length);
        long gold = Unit.getPlayer().gold;
        ScrollBar[] cells = {null};
        ui(() -> {
            ScrollBar days = regionSource(t, 1020);
            days.hoveredIndex = 0;
            act(t, 1020, days);
            cells[0] = regionSource(t, 1010);
            cells[0].hoveredIndex = 10; // Monday 21:30, the special shop's code 105
            Unit.getPlayer().gold = 0;
            act(t, 1010, cells[0]);
            Unit.getPlayer().gold = gold;
        });
        assertNotNull(t.popup);
        ui(() -> act(t, 1010, cells[0]));
        assertTrue(top() instanceof Dialog);
        ui(() -> press(2001));
        await(() -> top() instanceof AuctionPanel);
    }

    /** A slot is open on its own weekday inside its window only. */
    @Test
    public void slotIsActiveOnItsDayOnly() {
        Calendar now = Calendar.getInstance();
        int s = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int today = Util.currentDay();
        assertTrue(new TimeSlot(today, "", s - 60, s + 60, -1, 1).isActive());
        assertFalse(new TimeSlot((today + 1) % 7, "", s - 60, s + 60, -1, 1).isActive());
        assertFalse(new TimeSlot(today, "", s + 60, s + 120, -1, 1).isActive());
    }

    /** The update notes and version come from the update site; a newer version is announced. */
    @Test
    public void updateScreenReadsTheSite() throws Exception {
        enter("reader3");
        UpdateScreen[] u = {null};
        ui(() -> u[0] = new UpdateScreen(GameWorld.getInstance(), null));
        assertTrue(((Vector) field(u[0], "modNotes")).contains("The shop keeps its sale stock."));
        ui(() -> act(u[0], 1011));
        assertTrue(Banner.getInstance().text.contains("1.1"));
    }

    /** UI 81: two ores in the grid merge (108) into the ore their values reach; the slider is kept. */
    @Test
    public void recruitMergesOres() throws Exception {
        enter("smith1");
        hero("smith1").gold = 5000;
        AuctionPanel a = shopTab2();
        ui(() -> act(a, 2002));
        await(() -> count(5) == 1 && count(6) == 1);
        ArmyRecruitScreen r = open(81, ArmyRecruitScreen.class);
        DropdownList slider = field(r, "slider");
        ui(() -> {
            slider.setSelected(2);
            r.onValueChanged(2000, null, r);
            radio(r, 0);
            Item[] bag = Unit.getPlayer().inventory;
            for (int i = 0; i < bag.length; ++i) {
                if (bag[i] != null && (bag[i].typeId == 5 || bag[i].typeId == 6)) {
                    r.units[bag[i].typeId - 5] = bag[i];
                    bag[i] = null;
                }
            }
            r.update();
            act(r, 0);
        });
        await(() -> count(7) == 1 && hero("smith1").gold == 5000 - 900 - 4000);
        assertEquals(2, Features.getInstance().getInt(7));
    }

    // ---- helpers

    private static final GameInputHandler input = new GameInputHandler();

    /** Enters the world as that player and runs the program's frames until the map-load bar is gone. */
    private static void enter(String name) throws Exception {
        Headless.enterWorld(name);
        Headless.await("the world ready", () -> {
            Game.getInstance().advanceFrame();
            input.updateGame();
            return GameWorld.getInstance().isReady();
        });
    }

    private static Screen top() {
        return GameWorld.getInstance().topScreen;
    }

    /**
     * Runs the world's command (a toolbar button, ids from 1000) or asks the server for the window
     * of that UI code (122), and waits for that window on top.
     */
    private static <T extends Screen> T open(int command, Class<T> type) throws Exception {
        ui(() -> {
            if (command >= 1000) {
                GameWorld.getInstance().handleMessage(command, null, GameWorld.getInstance());
            } else {
                GameWorld.sendCode122(command);
            }
        });
        Headless.await("the window of " + command + " on top", () -> type.isInstance(top()));
        return type.cast(top());
    }

    /** The shop (tb 1034) on its tab 2, once the tab's list has arrived. */
    private static AuctionPanel shopTab2() throws Exception {
        AuctionPanel a = open(1034, AuctionPanel.class);
        ScrollBar tabs = new ScrollBar((byte) 0, 0, 0, 300, 20, 60, 5);
        tabs.hoveredIndex = 2;
        ui(() -> act(a, 1001, tabs));
        await(() -> !((boolean[]) field(a, "tabDisabled"))[2]);
        return a;
    }

    /** Types the amount into the bet dialog on top and places the bet. */
    private static void bet(String amount) throws Exception {
        ui(() -> {
            Screen d = top();
            ((Banner2) field(d, "amountField")).setText(amount);
            act(d, 2907);
        });
    }

    /** A tap on the window's click region of that id (with its list, if any). */
    private static void act(Listener target, int id, ScrollBar... list) {
        target.onAction(new Event2(id, 0, 0, 0, 0, list.length > 0 ? list[0] : null, target), 0, 0);
    }

    /** Taps on the market and waits for the page it asks for (the list is cleared first). */
    private static void page(QueueScreen q, Runnable tap, Callable<Boolean> then) throws Exception {
        ui(() -> {
            q.queue = null;
            tap.run();
        });
        await(() -> q.queue != null && then.call());
    }

    /** Presses the button of that id on the window on top (the confirm's Yes). */
    private static void press(int id) {
        top().children.stream().filter(c -> c instanceof Button2 && ((Button2) c).actionId == id)
                .forEach(c -> ((Button2) c).onAction(null, 0, 0));
    }

    /** Taps the radio of that index on the screen. */
    private static void radio(Screen s, int index) {
        s.children.stream().filter(c -> c instanceof Button && ((Button) c).index == index && ((Button) c).group != null)
                .forEach(c -> ((Button) c).onAction(null, 0, 0));
    }

    private static int rowOf(QueueScreen q, String seller) {
        return q.queue == null ? -1 : IntStream.range(0, q.queue.length).filter(i -> q.queue[i].name.equals(seller)).findFirst().orElse(-1);
    }

    /** How many of that item type the player's bag holds. */
    private static int count(int typeId) {
        return Arrays.stream(Unit.getPlayer().inventory).filter(i -> i != null && i.typeId == typeId).mapToInt(i -> i.count).sum();
    }

    /** The list behind the window's click region of that id. */
    private static ScrollBar regionSource(Screen s, int id) {
        return ((Vector<?>) s.getEvents()).stream().map(o -> (Event2) o).filter(e -> e.id == id).map(e -> e.source).reduce((a, b) -> b).orElse(null);
    }

    /** The new character's packet: class 1 and the name. */
    private static void character(Packet p, String name) throws IOException {
        p.writeInt(1);
        p.writeString(name);
    }

    /** The sell form's packet (99): bag slot, fee choice 0 (10), price. */
    private static void sale(Packet p, int slot, int price) throws IOException {
        p.writeInt(slot);
        p.writeByte(0);
        p.writeInt(price);
    }

    private static stub.World.Hero hero(String name) throws Exception {
        return Headless.server().world.find(name);
    }

    /** A window's own (private) field, as the screen shows it. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // a superclass has it
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void ui(Runnable r) throws Exception {
        Headless.onAppThread(r);
    }

    private static void await(Callable<Boolean> c) throws Exception {
        Headless.await("the market's answer", c);
    }

    interface Body {
        void write(Packet p) throws IOException;
    }

    /** Another player: a plain client that enters the world with a new character and sends packets (CharsTest has it too). */
    static final class Bot {
        private final DataOutputStream out;

        private Bot(Socket s) throws IOException {
            out = new DataOutputStream(s.getOutputStream());
            Thread reader = new Thread(() -> drop(s)); // what the server sends is read and dropped
            reader.setDaemon(true);
            reader.start();
        }

        private static void drop(Socket s) {
            try {
                s.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                // closed
            }
        }

        static Bot enter(String name) throws Exception {
            Bot b = new Bot(new Socket("localhost", Headless.server().port()));
            b.send(-113, p -> p.writeString(name));
            b.send(Protocol.CREATE_CHARACTER, p -> character(p, name)).send(-127, p -> p.writeInt(0));
            Headless.await("the other player", () -> hero(name) != null);
            return b;
        }

        Bot send(int opcode, Body body) throws Exception {
            Packet p = new Packet((byte) opcode);
            body.write(p);
            byte[] bytes = p.getBytes();
            out.writeByte(opcode);
            out.writeInt(bytes.length);
            out.write(bytes);
            Thread.sleep(150);
            return this;
        }
    }

    // ---- the sell form after a Submit, prices over a byte, withdrawing, a buy count of 0

    /** Two items listed at 75 and 300 (the price an int); the form is empty after each Submit; another player buys both. */
    @Test
    public void listedItemsLeaveTheFormAndSell() throws Exception {
        enter("lister2");
        QueueScreen q = open(1035, QueueScreen.class);
        for (int price : new int[] {75, 300}) {
            int slot = price == 75 ? 1 : 2;
            ui(() -> {
                q.pendingItem = Unit.getPlayer().inventory[slot];
                Unit.getPlayer().inventory[slot] = null;
                q.costField.setText(String.valueOf(price));
                act(q, 1010);
            });
            assertEquals(null, q.pendingItem);
            assertEquals("", q.costField.getText());
            await(() -> Arrays.stream(GameWorld.getInstance().cards).anyMatch(r -> r.price == price));
        }
        Bot buyer = Bot.enter("buyer2");
        for (SaveRecord r : GameWorld.getInstance().cards) {
            buyer.send(98, p -> p.writeByte(r.id));
        }
        await(() -> hero("lister2").gold == 1000 - 20 + 375 && Unit.getPlayer().gold == 1355 && hero("buyer2").gold == 625);
    }

    /** A row of one's own listings (the sell tab) asks to withdraw it (2010); -19 brings the item back to the bag. */
    @Test
    public void ownListingIsWithdrawn() throws Exception {
        enter("lister3");
        QueueScreen q = open(1035, QueueScreen.class);
        ui(() -> {
            q.pendingItem = Unit.getPlayer().inventory[1];
            Unit.getPlayer().inventory[1] = null;
            q.costField.setText("50");
            act(q, 1010);
        });
        await(() -> GameWorld.getInstance().cards.length == 1);
        ScrollBar tabs = new ScrollBar((byte) 0, 0, 0, 200, 20, 100, 2);
        tabs.hoveredIndex = 1;
        ui(() -> {
            act(q, 1001, tabs);
            act(q, 7000);
        });
        ui(() -> press(2010));
        await(() -> GameWorld.getInstance().cards.length == 0 && hero("lister3").bag.size() == 3
                && Arrays.stream(Unit.getPlayer().inventory).filter(i -> i != null).count() == 3);
    }

    /** The buy page reads the count it shows: 0 is refused and nothing is bought. */
    @Test
    public void buyCountOfZeroIsRefused() throws Exception {
        enter("shopper3");
        AuctionPanel a = open(1034, AuctionPanel.class);
        ui(() -> act(a, 2000));
        BuyPage b = (BuyPage) top();
        Banner2 field = field(b, "countInput");
        int before = count(70);
        ui(() -> {
            field.setText("0");
            b.update();
            act(b, 1003);
        });
        Thread.sleep(300);
        assertEquals(1000, Unit.getPlayer().gold);
        assertEquals(before, count(70));
    }
}
