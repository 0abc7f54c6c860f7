/*
 * Stand-in for the game server (see StandInServer): NPC option menus and the server's dialogs.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An NPC's option menu (the keeper every NPC of the stand-in plays) and what its rows lead to:
 * the server's input dialogs (UI 51, 52, 55, 73), the storage (UI 50) with its bank (UI 83),
 * a timed rest (the progress bar), the report box (UI 79), a notice to read (UI 59), and the
 * four items on offer (UI 89), the arena board (UI 91, Market's), the two-field form (UI 53), the crafting windows (Items'), and a menu of the server's own action
 * (53: the trade menu UI 109, the update notes UI 110, the supplies, whose rows send 5); it also
 * answers the exchange (-89) and the transfer to a player (-98). Each character's desk (title, stored gold and goods, codes used,
 * the dialog it was last asked to fill) is kept here.
 */
public final class Menus implements Area {

    /** The client asks for a window by its UI code: int code [, int n]. */
    static final byte CODE = 122;
    static final byte TALK = 54;
    /** A row of the server's option list: short level, [byte group], byte row. */
    static final byte CHOICE = -25;
    static final byte NAME = -93;
    static final byte NUMBER = -92;
    static final byte PROMPT = -33;
    static final byte CLAIM = -82;
    static final byte DEPOSIT = -88;
    static final byte REST_TAP = 7;
    /** The text form (InputScreen: toolbar 9997, the settings menu's 904): its string. */
    static final byte TEXT_FORM = -110;
    /** The exchange (amount, rate) or, empty, the read message (MessageDialog, the death text). */
    static final byte EXCHANGE = -89;
    static final byte TRANSFER = -98;
    /** A row of a server menu of its own action: short action, [byte group], byte row; 5: byte row (action -2). */
    static final byte SERVER_CHOICE = 53, PICK = 5;

    /** The UI codes of the dialogs the keeper opens (GameWorld.handleMessage2). */
    static final int UI_STORAGE = 50, UI_NAME = 51, UI_NUMBER = 52, UI_CODE = 55, UI_NOTICE = 59,
            UI_PROMPT = 73, UI_REPORT = 79, UI_BANK = 83, UI_OFFER = 89, UI_TRADE = 109, UI_UPDATES = 110, UI_PETS = 111;
    /** The world's requests by code: the roster (54), the look window (86), the main quest's steps (72), the quest (31, answered with 106 and 108), the chat log (98); and the notice (59). */
    static final int UI_ROSTER = 54, UI_LOOKS = 86, UI_STEPS = 72, QUEST = 31, UI_CHAT_LOG = 98;

    /**
     * The keeper's options as the client's list takes them: ';' between rows, a row "a,b,c"
     * opens a submenu of b and c, "a#t#" titles that submenu t.
     */
    static final String KEEPER = "Title;Withdraw gold;Gift code;Storage;Services#Services#,Send gold,Rest,More;Report;News;Bank;Arena;Note;Crafting#Crafting#,Forge,Stat upgrade,Fusion,Refine,Submit";
    /**
     * The services' "More": a server menu of its own action (MORE, answered with 53) that opens the
     * world's trade menu, the update notes, the supplies, a menu of action -2 (each row taken
     * sends 5 and the menu stays open) that sells one potion a tap, and the pet window.
     */
    static final String MORE_LIST = "Trade;Updates;Supplies;Pets", SUPPLIES_LIST = "Small HP Potion (20 gold);Small MP Potion (20 gold)";
    static final int MORE = 1, MORE_TRADE = 0, MORE_UPDATES = 1, MORE_SUPPLIES = 2, MORE_PETS = 3, SUPPLIES = -2;
    static final int[] SUPPLY_TYPES = {70, 72};
    static final int SUPPLY_PRICE = 20;
    /** What a row of the keeper (and of its services submenu, group 4) does. */
    static final int ROW_TITLE = 0, ROW_WITHDRAW = 1, ROW_CODE = 2, ROW_STORAGE = 3, ROW_SERVICES = 4,
            ROW_REPORT = 5, ROW_NEWS = 6, ROW_BANK = 7, ROW_ARENA = 8, ROW_NOTE = 9, ROW_CRAFTING = 10, SERVICE_SEND = 0, SERVICE_REST = 1, SERVICE_MORE = 2;
    /** The crafting submenu's windows: forge, stat upgrade, fusion, refine transfer, the 16-slot submit. */
    static final int[] CRAFTING = {Items.UI_FORGE, Items.UI_UPGRADE, Items.UI_FUSION, Items.UI_REFINE, Items.UI_SUBMIT};
    /** The prompt state of "send gold" (UI 73 sends it back with the name and the amount). */
    static final int STATE_SEND = 1;
    /** How long a rest takes. */
    static final int REST_MS = 3000;
    /** The item kinds the keeper offers (UI 89): the necklace, ring, earring and bracelet of tables.txt. */
    static final int[] OFFER = {46, 47, 48, 49};
    /** The gift codes and the gold each gives, once per character. */
    static final Map<String, Integer> CODES = Map.of("WELCOME", 500, "SPRING", 200);

    /** A character's desk with the keeper. */
    public static final class Desk {
        String title = "";
        public long iron, wood, gold, food;
        /** What the exchange (-89) gave, in all. */
        public long exchanged;
        /** The UI code of the dialog the character was asked to fill, 0 when none is open. */
        int asked;
        final Set<String> used = new HashSet<>();
        final List<String> reports = new ArrayList<>();
        /** When the rest began (ms), 0 when none runs. */
        long restStart;
    }

    private static final Map<Integer, Desk> DESKS = new HashMap<>();

    public static synchronized Desk desk(World.Hero h) {
        return DESKS.computeIfAbsent(h.id, k -> new Desk());
    }

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        World.Hero h = session.hero;
        if (h == null) {
            return false;
        }
        Desk d = desk(h);
        synchronized (d) {
            switch (p.opcode) {
            case TALK:
                return talk(session);
            case CODE:
                return code(session, h, d, new Packet(p.opcode, p.getBytes()));
            case CHOICE:
                return choice(session, h, d, p);
            case NAME:
                return name(session, d, p);
            case NUMBER:
                return number(session, h, d, p);
            case PROMPT:
                return prompt(session, h, d, p);
            case CLAIM:
                return claim(session, h, d, p);
            case DEPOSIT:
                return deposit(session, h, d, p.readInt());
            case REST_TAP:
                return restTap(session, h, d);
            case TEXT_FORM: // a gift code, as the keeper's UI 55 takes it
                redeem(session, h, d, p.readString());
                return true;
            case EXCHANGE:
                return exchange(session, h, d, p);
            case TRANSFER:
                return transfer(session, h, p);
            case SERVER_CHOICE:
                return more(session, p);
            case PICK:
                return supply(session, h, p.readByte());
            default:
                return false;
            }
        }
    }

    /** Any NPC spoken to answers with the keeper's options (the world's item-list packet, slot 0). */
    private boolean talk(Session s) throws IOException {
        Packet r = new Packet(Protocol.APPLY_CRAFTING_SELECTION);
        r.writeShort(0);
        r.writeString(KEEPER);
        s.send(r);
        return true;
    }

    /** The windows the client asks for that are the keeper's (the storage, the bank, the offer) and the world's buttons' (the roster, the looks, the steps, the quest, the chat log). */
    private boolean code(Session s, World.Hero h, Desk d, Packet peek) throws IOException {
        int code = peek.getBytes().length == 6 ? peek.readByte() : peek.readInt(); // toolbar 9999 asks for the roster as [54, 0, 0]
        if (code == UI_STORAGE) {
            sendStorage(s, d);
        } else if (code == UI_BANK) {
            s.send(ui(UI_BANK));
        } else if (code == UI_OFFER) {
            sendOffer(s, h);
        } else if (code == UI_ROSTER) {
            sendRoster(s);
        } else if (code == UI_LOOKS) {
            Packet r = ui(UI_LOOKS);
            r.writeBoolean(false); // the stand-in keeps no looks: the window shows the first, with no value
            r.writeInt(0);
            s.send(r);
        } else if (code == UI_STEPS) {
            sendSteps(s, h);
        } else if (code == QUEST) {
            WorldArea.quests(s);
        } else if (code == UI_CHAT_LOG) {
            sendChatLog(s, h);
        } else if (code == UI_NOTICE) {
            sendNews(s, d);
        } else {
            return false;
        }
        return true;
    }

    private boolean choice(Session s, World.Hero h, Desk d, Packet p) throws IOException {
        int len = p.getBytes().length;
        p.readShort(); // the level the player is on
        int group = len > 3 ? p.readByte() : -1;
        int row = p.readByte();
        if (group == ROW_SERVICES) {
            if (row == SERVICE_SEND) {
                d.asked = UI_PROMPT;
                Packet r = ui(UI_PROMPT);
                r.writeString("Send gold to");
                r.writeShort(STATE_SEND);
                s.send(r);
            } else if (row == SERVICE_REST) {
                d.restStart = System.currentTimeMillis();
                Packet r = new Packet(Protocol.HANDLE_CREATE_ACTION);
                r.writeInt(REST_MS);
                r.writeString("Rest");
                r.writeByte(REST_MS / 1000);
                r.writeInt(h.id);
                r.writeShort(0);
                s.send(r);
            } else if (row == SERVICE_MORE) {
                s.send(list(MORE_LIST, MORE));
            }
            return true;
        }
        if (group == ROW_CRAFTING && row < CRAFTING.length) { // the items part's windows, as the server opens them
            synchronized (Items.class) {
                Items.open(s, CRAFTING[row]);
            }
            return true;
        }
        if (group >= 0) {
            return true;
        }
        Market.State board = Market.state(s.world());
        synchronized (board) {
            board.boardShown.remove(h); // the dialog asked now takes the next -92, however the arena board was left
        }
        switch (row) {
        case ROW_TITLE:
            d.asked = UI_NAME;
            s.send(ui(UI_NAME));
            break;
        case ROW_WITHDRAW:
            d.asked = UI_NUMBER;
            s.send(ui(UI_NUMBER));
            break;
        case ROW_CODE:
            d.asked = UI_CODE;
            s.send(ui(UI_CODE));
            break;
        case ROW_STORAGE:
            sendStorage(s, d);
            break;
        case ROW_REPORT:
            d.asked = UI_REPORT;
            s.send(ui(UI_REPORT));
            break;
        case ROW_BANK:
            s.send(ui(UI_BANK));
            break;
        case ROW_ARENA: // the arena board (UI 91), which the server shows: no client control asks for it
            Market.State arena = Market.state(s.world());
            synchronized (arena) {
                arena.online.put(h, s);
                arena.arenaBoard(s);
            }
            break;
        case ROW_NOTE: // the two-field form (UI 53, ChatComposer: a name and a short text, -106 to Social)
            s.send(ui(53));
            break;
        case ROW_NEWS:
            sendNews(s, d);
            break;
        default:
            break;
        }
        return true;
    }

    /** -93: the title (UI 51) or a report (UI 79), whichever was asked for. */
    private boolean name(Session s, Desk d, Packet p) throws IOException {
        String text = p.readString().trim();
        if (d.asked == UI_NAME) {
            d.title = text;
            notice(s, text.isEmpty() ? "Title cleared." : "Title set: " + text);
            d.asked = 0;
        } else if (d.asked == UI_REPORT) {
            // The report box stays open after sending (NameEntryDialog): each send is a report.
            d.reports.add(text);
            notice(s, "Report #" + d.reports.size() + " received.");
        } else {
            return false;
        }
        return true;
    }

    /** -92: the amount to take out of the storage (UI 52, an int) or a gift code (UI 55, a string). */
    private boolean number(Session s, World.Hero h, Desk d, Packet p) throws IOException {
        if (d.asked == UI_NUMBER) {
            long n = p.readInt();
            if (n <= 0 || n > d.gold) {
                notice(s, "The storage holds " + d.gold + " gold.");
            } else {
                d.gold -= n;
                h.gold += n;
                sendGold(s, h);
            }
        } else if (d.asked == UI_CODE) {
            redeem(s, h, d, p.readString());
        } else {
            return false;
        }
        d.asked = 0;
        return true;
    }

    /** A gift code: its gold, once per character. */
    private void redeem(Session s, World.Hero h, Desk d, String text) throws IOException {
        String code = text.trim().toUpperCase();
        Integer gold = CODES.get(code);
        if (gold == null) {
            notice(s, "Unknown code.");
        } else if (!d.used.add(code)) {
            notice(s, "That code was used already.");
        } else {
            h.gold += gold;
            sendGold(s, h);
        }
    }

    /** UI 54: the roster table, a cell for each character in the world with its level as the score (the cell's tier: above 20, above 25). */
    private void sendRoster(Session s) throws IOException {
        List<Session> all = s.everyone();
        int n = Math.min(all.size(), 255);
        Packet r = ui(UI_ROSTER);
        r.writeByte(n);
        r.writeByte(0); // rows and columns: the window fits them to the count
        r.writeByte(0);
        r.writeByte(n);
        for (int i = 0; i < n; ++i) {
            r.writeByte(i);
            r.writeByte(Math.min(all.get(i).hero.level, 255));
        }
        s.send(r);
    }

    /** UI 59 (the keeper's News, the timetable's Close on its option 5): the desk's title, stored gold, reports and exchange. */
    private void sendNews(Session s, Desk d) throws IOException {
        Packet r = ui(UI_NOTICE);
        r.writeString("Title: " + (d.title.isEmpty() ? "-" : d.title) + ". Stored gold: " + d.gold
                + ". Reports sent: " + d.reports.size() + ". Exchanged: " + d.exchanged + ".");
        s.send(r);
    }

    /** UI 98: the chat lines passed on to the character, a row each. */
    private void sendChatLog(Session s, World.Hero h) throws IOException {
        List<String> lines;
        synchronized (WorldArea.heard) {
            lines = new ArrayList<>(WorldArea.heard.getOrDefault(h, new ArrayList<>()));
        }
        Packet r = ui(UI_CHAT_LOG);
        r.writeShort(lines.size());
        for (String line : lines) {
            r.writeString(line);
        }
        s.send(r);
    }

    /** UI 72: the steps of the character's main-quest stage, a line each: what it asks and how far it is done. */
    private void sendSteps(Session s, World.Hero h) throws IOException {
        List<World.Step> steps = s.world().stages.getOrDefault(h.stage, new ArrayList<>());
        Packet r = ui(UI_STEPS);
        r.writeShort(steps.size());
        for (int i = 0; i < steps.size(); ++i) {
            World.Step st = steps.get(i);
            String what = st.type == 0 ? "Walk to " + st.x + ", " + st.y + " on map " + st.mapId : "Slay monster " + st.targetId;
            r.writeString(what + (i < h.step ? ": done" : i == h.step ? ": " + h.count + "/" + st.requiredCount : ""));
        }
        s.send(r);
    }

    /** -33 (name, state, amount): send gold to a character, who finds it in the storage. */
    private boolean prompt(Session s, World.Hero h, Desk d, Packet p) throws IOException {
        // The prompt stays open after sending (InputDialog action 300): each send is an order.
        if (d.asked != UI_PROMPT) {
            return false;
        }
        String name = p.readString().trim();
        int state = p.readShort();
        int amount = p.readInt();
        World.Hero to = s.world().find(name);
        if (state != STATE_SEND || to == null || to == h) {
            notice(s, "No one of that name.");
        } else if (amount <= 0 || amount > h.gold) {
            notice(s, "Not enough gold.");
        } else {
            h.gold -= amount;
            Desk other = desk(to);
            synchronized (other) {
                other.gold += amount;
            }
            sendGold(s, h);
            notice(s, amount + " gold sent to " + to.name + ".");
        }
        return true;
    }

    /** -82: everything stored (no byte), or one kind (byte 0 iron, 1 wood, 2 gold, 3 food), is taken out. */
    private boolean claim(Session s, World.Hero h, Desk d, Packet p) throws IOException {
        int kind = p.getBytes().length > 0 ? p.readByte() : -1;
        if (kind == -1 || kind == 2) {
            h.gold += d.gold;
            d.gold = 0;
        }
        if (kind == -1 || kind == 0) {
            d.iron = 0;
        }
        if (kind == -1 || kind == 1) {
            d.wood = 0;
        }
        if (kind == -1 || kind == 3) {
            d.food = 0;
        }
        sendGold(s, h);
        sendStorage(s, d);
        return true;
    }

    /** -88 (the bank, UI 83): gold put into the storage. */
    private boolean deposit(Session s, World.Hero h, Desk d, int n) throws IOException {
        if (n <= 0 || n > h.gold) {
            notice(s, "Not enough gold.");
            return true;
        }
        h.gold -= n;
        d.gold += n;
        sendGold(s, h);
        notice(s, n + " gold stored.");
        return true;
    }

    /** 7: a tap on the rest's bar: a rest that has run its time heals, an earlier tap breaks it off. */
    private boolean restTap(Session s, World.Hero h, Desk d) throws IOException {
        if (d.restStart == 0) {
            return false;
        }
        boolean done = System.currentTimeMillis() - d.restStart >= REST_MS;
        d.restStart = 0;
        if (done) {
            h.hp = h.maxHp;
            h.mp = h.maxMp;
            Packet hp = new Packet(Protocol.READ_VITALS);
            hp.writeInt(h.id);
            hp.writeInt(h.maxHp);
            hp.writeInt(h.hp);
            s.send(hp);
            Packet mp = new Packet(Protocol.READ_MAX_VITALS);
            mp.writeInt(h.id);
            mp.writeInt(h.maxMp);
            mp.writeInt(h.mp);
            s.send(mp);
        }
        // The ack of a gathering-kind action (flags 224) takes the bar down.
        Packet r = new Packet(Protocol.HANDLE_ACK_ACTION);
        r.writeInt(0);
        r.writeShort(-1);
        r.writeShort(224);
        s.send(r);
        notice(s, done ? "Rested: health and mana are full." : "Rest broken off.");
        return true;
    }

    /**
     * -89 (int amount, int rate): the exchange (StatsScreen) takes amount times rate gold, as its
     * cost line shows, and the desk keeps what was exchanged; empty, the message read (nothing to do).
     */
    private boolean exchange(Session s, World.Hero h, Desk d, Packet p) throws IOException {
        if (p.getBytes().length == 0) {
            return true;
        }
        long amount = p.readInt(), cost = amount * p.readInt();
        if (amount <= 0 || cost <= 0) {
            notice(s, "Enter an amount.");
        } else if (cost > h.gold) {
            notice(s, "Not enough gold: the exchange costs " + cost + ".");
        } else {
            h.gold -= cost;
            d.exchanged += amount;
            sendGold(s, h);
            notice(s, "Exchanged " + amount + " for " + cost + " gold.");
        }
        return true;
    }

    /** -98 (name, int amount): the transfer (MessageScreen) moves the amount to the named character and takes its 1% fee. */
    private boolean transfer(Session s, World.Hero h, Packet p) throws IOException {
        String name = p.readString().trim();
        long amount = p.readInt(), fee = amount / 100;
        World.Hero to = s.world().find(name);
        if (to == null || to == h) {
            notice(s, "No one of that name.");
        } else if (amount <= 0 || amount + fee > h.gold) {
            notice(s, "Not enough gold.");
        } else {
            h.gold -= amount + fee;
            to.gold += amount;
            sendGold(s, h);
            notice(s, amount + " gold sent to " + to.name + ", fee " + fee + ".");
            for (Session other : s.everyone()) {
                if (other.hero == to) {
                    sendGold(other, to);
                    notice(other, h.name + " sent you " + amount + " gold.");
                }
            }
        }
        return true;
    }

    /** 53 of the services' "More" (action MORE): the trade menu, the update notes, the supplies or the pet window. */
    private boolean more(Session s, Packet p) throws IOException {
        if (p.getBytes().length != 3 || p.readShort() != MORE) {
            return false;
        }
        int row = p.readByte();
        if (row == MORE_TRADE) {
            s.send(ui(UI_TRADE));
        } else if (row == MORE_UPDATES) {
            s.send(ui(UI_UPDATES));
        } else if (row == MORE_SUPPLIES) {
            s.send(list(SUPPLIES_LIST, SUPPLIES));
        } else if (row == MORE_PETS) {
            s.send(ui(UI_PETS));
        }
        return true;
    }

    /** 5 (the supplies, action -2): one potion of the row for its price. */
    private boolean supply(Session s, World.Hero h, int row) throws IOException {
        if (row < 0 || row >= SUPPLY_TYPES.length) {
            return false;
        }
        if (h.gold < SUPPLY_PRICE) {
            notice(s, "Not enough gold.");
            return true;
        }
        World.Bagged it = Items.add(h, SUPPLY_TYPES[row], 1, 0);
        if (it == null) {
            notice(s, "The bag is full.");
            return true;
        }
        h.gold -= SUPPLY_PRICE;
        Items.sendGained(s, it);
        sendGold(s, h);
        return true;
    }

    /** The world's item-list packet (slot 0) with a menu's rows and its own action. */
    private static Packet list(String rows, int action) throws IOException {
        Packet r = new Packet(Protocol.APPLY_CRAFTING_SELECTION);
        r.writeShort(0);
        r.writeString(rows);
        r.writeShort(action);
        return r;
    }

    /** UI 50: the storage's items (Items), then the stored goods. */
    private void sendStorage(Session s, Desk d) throws IOException {
        Packet r = ui(UI_STORAGE);
        Items.storage(r, s.hero);
        s.send(r);
    }

    /** UI 89: the four items the keeper offers (the window reads exactly four), as the bag holds them. */
    private void sendOffer(Session s, World.Hero h) throws IOException {
        Packet r = ui(UI_OFFER);
        for (int i = 0; i < OFFER.length; ++i) {
            Encode.item(r, new World.Bagged(-1 - i, h.id, OFFER[i], i, 1));
        }
        s.send(r);
    }

    private static Packet ui(int code) throws IOException {
        Packet r = new Packet(Protocol.HANDLE_MESSAGE2);
        r.writeByte(code);
        return r;
    }

    private static void sendGold(Session s, World.Hero h) throws IOException {
        Packet r = new Packet(Protocol.APPLY_GOLD_GAIN);
        r.writeInt((int) h.gold);
        s.send(r);
    }

    private static void notice(Session s, String text) throws IOException {
        Packet r = new Packet(Protocol.ON_SYSTEM_NOTICE);
        r.writeString(com.game.text.Strings.systemSenderName);
        r.writeString(text);
        s.send(r);
    }
}
