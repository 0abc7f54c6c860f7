/*
 * Stand-in for the game server (see StandInServer): the market, shops, auctions and rankings.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The consignment market (listings of the characters' items, bought with silver that goes to the
 * seller), the NPC shop and its auction tabs (stock kept here), the ranking boards made from the
 * world's characters, the arena (challenges, the match list and bets), contributions, the weekly
 * timetable's texts, the merging of forge materials, and the update site (notes and version over
 * HTTP). Silver is the character's gold (the client's Unit.gold); gold coins and gems are coins and
 * gems; shards are kept here.
 */
final class Market implements Area {

    // ---- client -> server
    private static final byte CLAIM = 100;
    private static final byte PAGE = 101;
    private static final byte BUY_LISTING = 98;
    private static final byte SELL = 99;
    private static final byte WITHDRAW = -19;
    private static final byte SHOP_BUY = 121;
    private static final byte CODE = 122;
    private static final byte BOARD = -22;
    private static final byte RECORDS = -57;
    private static final byte ROW_ACTION = -92;
    private static final byte MATCH = -40;
    private static final byte CHALLENGE = -7;
    private static final byte SPEND = -46;
    private static final byte MERGE = 108;

    // ---- server -> client: the UI codes (handleMessage2) this part answers
    private static final int UI_TIMETABLE = 56;
    private static final int UI_MATCHES = 49;
    private static final int UI_ARENA_BOARD = 91;
    private static final int UI_SCORE = 87;
    private static final int UI_MERGE = 81;
    private static final int UI_BET = 101;
    private static final int UI_NOTICE = 102;
    /** The shop's tabs, in the panel's order: general, equipment, bundles, sale, special; and the packs (30: the item menu's "Open" on a pack asks for its category's list). */
    static final int[] SHOP_CODES = {6, 7, 39, 40, 105, 30};

    /** Listings shown per page of the market. */
    static final int PAGE_SIZE = 4;
    /** The fee of each listing option, in silver, and how long the listing then stays (hours). */
    static final int[] FEES = {10, 20, 30, 60, 100};
    static final int[] HOURS = {2, 4, 8, 12, 24};
    /** How long after a challenge its match is fought (ms; a test shortens it). */
    static long MATCH_DELAY = 60000L;

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        if (session.hero == null) {
            return false;
        }
        State s = state(session.world());
        synchronized (s) {
            s.online.put(session.hero, session);
            s.resolveMatches();
            switch (p.opcode) {
            case CLAIM:
                s.claim(session);
                return true;
            case PAGE:
                s.page(session, p.readByte(), p.readByte(), p.readInt());
                return true;
            case BUY_LISTING:
                s.buyListing(session, p.readByte());
                return true;
            case SELL:
                s.sell(session, p.readInt(), p.readByte(), p.readInt());
                return true;
            case WITHDRAW:
                s.withdraw(session, p.readByte());
                return true;
            case SHOP_BUY:
                return s.shopBuy(session, p);
            case CODE:
                return s.code(session, p);
            case BOARD:
                s.board(session, p.readInt(), p.readInt());
                return true;
            case RECORDS:
                s.records(session);
                return true;
            case ROW_ACTION: // shared with the storage/code inputs (Menus): ours only after the arena board
                if (!s.boardShown.remove(session.hero)) {
                    return false;
                }
                s.challenge(session, p.readString());
                return true;
            case MATCH:
                s.match(session, p.readShort());
                return true;
            case CHALLENGE:
                s.rematch(session, p.readInt());
                return true;
            case SPEND:
                s.spend(session, p.readByte(), p.readShort());
                return true;
            case MERGE:
                s.merge(session, p);
                return true;
            default:
                return false;
            }
        }
    }

    // ---- the state, one per world

    private static final Map<World, State> STATES = new WeakHashMap<>();

    static synchronized State state(World world) {
        State s = STATES.get(world);
        if (s == null) {
            s = new State(world);
            STATES.put(world, s);
        }
        return s;
    }

    /** An item put up for sale: its record id (a byte on the wire), seller, price and end (s). */
    static final class Listing {
        final int id;
        final World.Hero seller;
        final World.Bagged item;
        final int price;
        final long endTime;

        Listing(int id, World.Hero seller, World.Bagged item, int price, long endTime) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.price = price;
            this.endTime = endTime;
        }
    }

    /** A shop's offer: what one purchase gives, its prices, and for the sale tab its list price and stock. */
    static final class Offer {
        final int typeId;
        final int count;
        final boolean bound;
        final long id;
        final String label;
        /** gold coins, gems, silver, shards, resource items: the order the client reads them. */
        final int[] prices = new int[5];
        int basePrice;
        int stock = -1;
        /** Bundles: the three items the bundle gives, and the sale badge. */
        int[] contents;
        boolean flagged;

        Offer(long id, int typeId, int count, int currency, int price) {
            this.id = id;
            this.typeId = typeId;
            this.count = count;
            this.bound = false;
            this.label = "";
            this.prices[currency] = price;
        }

        int currency() {
            for (int i = 0; i < prices.length; ++i) {
                if (prices[i] > 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** An arena match: the challenger (left) against the one challenged, fought at due. */
    static final class Match {
        final int id;
        final World.Hero left;
        final World.Hero right;
        final long due;
        /** 0 not fought yet, 1 the left won, 2 the right won. */
        int result;
        /** Bets on the challenger: bettor and silver. */
        final List<Object[]> bets = new ArrayList<>();

        Match(int id, World.Hero left, World.Hero right, long due) {
            this.id = id;
            this.left = left;
            this.right = right;
            this.due = due;
        }

        int pot() {
            int n = 0;
            for (Object[] b : bets) {
                n += (Integer) b[1];
            }
            return n;
        }
    }

    /** What the stand-in keeps of a character beyond the world: shards and the boards' counts. */
    static final class Record {
        long shards;
        long contribution;
        int wins;
        int fights;
        long betsWon;
        long betsPlaced;
        int sold;
        long bought;
    }

    static final class State {
        final World world;
        final List<Listing> listings = new ArrayList<>();
        final Map<World.Hero, Session> online = new HashMap<>();
        final Map<World.Hero, Record> records = new HashMap<>();
        final Map<Integer, List<Offer>> shops = new HashMap<>();
        final List<Match> matches = new ArrayList<>();
        /** The matches last shown to each character in its challenge list (the rows -7 names). */
        final Map<World.Hero, List<Match>> shownChallenges = new HashMap<>();
        /** The characters the arena board (UI 91) was sent to, whose next -92 is its row action. */
        final java.util.Set<World.Hero> boardShown = new java.util.HashSet<>();
        /** The shop tabs each character asked for last first: where a bought item is looked up. */
        final Map<World.Hero, List<Integer>> openedShops = new HashMap<>();
        final long started = System.currentTimeMillis();
        long nextItemId = 1L << 40;
        int nextMatch = 1;

        State(World world) {
            this.world = world;
            stockShops();
        }

        Record record(World.Hero h) {
            Record r = records.get(h);
            if (r == null) {
                r = new Record();
                records.put(h, r);
            }
            return r;
        }

        // ---- consignment market

        /** Others' listings still up, the newest first; page 0x7fff and any page past the end show the last page. */
        void page(Session session, int level, int filter, int page) throws IOException {
            List<Listing> shown = new ArrayList<>();
            long now = now();
            for (int i = listings.size() - 1; i >= 0; --i) {
                Listing l = listings.get(i);
                if (l.seller != session.hero && l.endTime > now && matches(l.item.typeId, level, filter)) {
                    shown.add(l);
                }
            }
            int pages = Math.max(1, (shown.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            page = Math.max(0, Math.min(page, pages - 1));
            List<Listing> rows = shown.subList(Math.min(shown.size(), page * PAGE_SIZE), Math.min(shown.size(), (page + 1) * PAGE_SIZE));
            Packet r = new Packet(Protocol.UPDATE_TIMED_RECORDS);
            r.writeShort(page);
            r.writeShort(rows.size());
            for (Listing l : rows) {
                r.writeLong(l.endTime);
                r.writeString(l.seller.name);
                r.writeInt(l.price);
                r.writeInt(l.id);
                item(r, l.item, l.seller.id);
            }
            session.send(r);
        }

        /** Level band 0 all, then 20 levels each; filter 0 all, weapons, armour, jewellery, consumables, other. */
        static boolean matches(int typeId, int level, int filter) {
            Template t = template(typeId);
            if (level > 0 && (t.level <= (level - 1) * 20 || t.level > level * 20)) {
                return false;
            }
            switch (filter) {
            case 0:
                return true;
            case 1:
                return t.category == 1;
            case 2:
                return t.category == 0 || t.category >= 2 && t.category <= 5;
            case 3:
                return t.category >= 6 && t.category <= 9;
            case 4:
                return t.category >= 20 && t.category <= 24;
            default:
                return t.category > 24 || t.category >= 10 && t.category < 20;
            }
        }

        /** Own listings still up; the ended ones come back to the bag first (the claim). */
        void claim(Session session) throws IOException {
            World.Hero h = session.hero;
            List<World.Bagged> back = new ArrayList<>();
            long now = now();
            for (int i = listings.size() - 1; i >= 0; --i) {
                Listing l = listings.get(i);
                if (l.seller == h && l.endTime <= now) {
                    World.Bagged b = intoBag(h, l.item);
                    if (b != null) {
                        back.add(b);
                        listings.remove(i);
                    }
                }
            }
            if (!back.isEmpty()) {
                sendItems(session, back);
            }
            Packet r = new Packet(Protocol.UPDATE_TIMED_RECORDS_ALT);
            List<Listing> own = new ArrayList<>();
            for (Listing l : listings) {
                if (l.seller == h) {
                    own.add(l);
                }
            }
            r.writeShort(own.size());
            for (Listing l : own) {
                r.writeLong(l.endTime);
                r.writeInt(l.price);
                r.writeInt(l.id);
                item(r, l.item, h.id);
            }
            session.send(r);
        }

        void sell(Session session, int slot, int option, int price) throws IOException {
            World.Hero h = session.hero;
            World.Bagged it = bagged(h, slot);
            if (it == null || option < 0 || option >= FEES.length) {
                notice(session, "That item can't be listed.");
                return;
            }
            if (price <= 0) {
                notice(session, "The price must be above zero.");
                return;
            }
            if (h.gold < FEES[option]) {
                notice(session, "Not enough silver for the fee.");
                return;
            }
            int id = freeListingId();
            if (id < 0) {
                notice(session, "The market is full.");
                return;
            }
            h.gold -= FEES[option];
            h.bag.remove(it);
            listings.add(new Listing(id, h, it, price, now() + HOURS[option] * 3600L));
            gold(session, h);
            emptied(session, slot);
            claim(session);
        }

        /** -19: the seller takes an own listing back into the bag. */
        void withdraw(Session session, int id) throws IOException {
            World.Hero h = session.hero;
            for (Listing l : listings) {
                if (l.id == id && l.seller == h) {
                    World.Bagged b = intoBag(h, l.item);
                    if (b == null) {
                        notice(session, "Your bag is full.");
                        return;
                    }
                    listings.remove(l);
                    sendItems(session, List.of(b));
                    claim(session);
                    return;
                }
            }
            notice(session, "That listing is gone.");
        }

        void buyListing(Session session, int id) throws IOException {
            World.Hero buyer = session.hero;
            Listing l = null;
            for (Listing x : listings) {
                if (x.id == id) {
                    l = x;
                }
            }
            if (l == null || l.endTime <= now()) {
                notice(session, "That listing is gone.");
                return;
            }
            if (l.seller == buyer) {
                notice(session, "That is your own listing.");
                return;
            }
            if (buyer.gold < l.price) {
                notice(session, "Not enough silver.");
                return;
            }
            World.Bagged b = intoBag(buyer, l.item);
            if (b == null) {
                notice(session, "Your bag is full.");
                return;
            }
            listings.remove(l);
            buyer.gold -= l.price;
            l.seller.gold += l.price;
            record(buyer).bought += l.price;
            record(l.seller).sold++;
            gold(session, buyer);
            sendItems(session, List.of(b));
            sync(session);
            World.Hero sold = l.seller;
            tell(sold, other -> {
                gold(other, sold);
                sync(other);
            });
        }

        int freeListingId() {
            for (int id = 1; id < 128; ++id) {
                boolean used = false;
                for (Listing l : listings) {
                    used |= l.id == id;
                }
                if (!used) {
                    return id;
                }
            }
            return -1;
        }

        // ---- the NPC shop and its auction tabs

        void stockShops() {
            List<Offer> general = new ArrayList<>();
            general.add(offer(70, 1, 2, 20));
            general.add(offer(72, 1, 2, 20));
            general.add(offer(71, 1, 2, 80));
            general.add(offer(73, 1, 2, 80));
            general.add(offer(74, 1, 2, 150));
            general.add(offer(75, 1, 2, 300));
            general.add(offer(76, 1, 2, 500));
            general.add(offer(77, 1, 1, 5));
            shops.put(6, general);
            List<Offer> gear = new ArrayList<>();
            for (int t = 40; t <= 49; ++t) {
                gear.add(offer(t, 1, 2, 100 + (t - 40) * 20));
            }
            for (int t = 50; t <= 55; ++t) {
                gear.add(offer(t, 1, 0, 10));
            }
            shops.put(7, gear);
            List<Offer> bundles = new ArrayList<>();
            bundles.add(bundle(74, 250, false, 70, 72, 74));
            bundles.add(bundle(75, 600, true, 71, 73, 75));
            bundles.add(bundle(76, 900, false, 76, 5, 6));
            shops.put(39, bundles);
            List<Offer> sale = new ArrayList<>();
            sale.add(sale(51, 5000, 3500, 3));
            sale.add(sale(52, 5000, 4000, 2));
            sale.add(sale(79, 20000, 15000, 1));
            sale.add(sale(80, 20000, 16000, 1));
            shops.put(40, sale);
            List<Offer> special = new ArrayList<>();
            special.add(offer(78, 1, 2, 300));
            special.add(offer(791, 1, 2, 450));
            shops.put(105, special);
            List<Offer> packs = new ArrayList<>();
            for (int t : new int[] {788, 789, 812, 855, 880}) {
                packs.add(offer(t, 1, 2, 200));
            }
            shops.put(30, packs);
        }

        Offer offer(int typeId, int count, int currency, int price) {
            return new Offer(nextItemId++, typeId, count, currency, price);
        }

        Offer bundle(int typeId, int price, boolean flagged, int... contents) {
            Offer o = offer(typeId, 1, 2, price);
            o.contents = contents;
            o.flagged = flagged;
            return o;
        }

        Offer sale(int typeId, int basePrice, int price, int stock) {
            Offer o = offer(typeId, 1, 2, price);
            o.basePrice = basePrice;
            o.stock = stock;
            return o;
        }

        /** A shop tab as handleMessage2 reads it (UI 6, 7, 39, 40, 105). */
        void shop(Session session, int code) throws IOException {
            List<Integer> opened = openedShops.computeIfAbsent(session.hero, k -> new ArrayList<>());
            opened.remove((Integer) code);
            opened.add(0, code);
            List<Offer> offers = shops.get(code);
            Packet r = ui(code);
            r.writeShort(offers.size());
            long low = -1;
            long high = -1;
            for (Offer o : offers) {
                r.writeShort(o.typeId);
                r.writeShort(o.count);
                r.writeBoolean(o.bound);
                r.writeLong(o.id);
                r.writeString(o.label);
                for (int price : o.prices) {
                    r.writeInt(price);
                }
                if (code == 39) {
                    r.writeBoolean(o.flagged);
                    for (int t : o.contents) {
                        item(r, new World.Bagged(o.id, -1, t, 0, 1), -1);
                    }
                } else if (code == 40) {
                    r.writeInt(o.basePrice);
                    r.writeInt(o.stock);
                    int price = o.prices[o.currency()];
                    low = low < 0 ? price : Math.min(low, price);
                    high = Math.max(high, price);
                }
            }
            if (code == 40) {
                r.writeLong(low);
                r.writeLong(high);
            }
            session.send(r);
        }

        /**
         * 121: [int type, int count] from the buy page, [byte type, byte 1] from the bundle tab.
         * The short form belongs to other shops.
         */
        boolean shopBuy(Session session, Packet p) throws IOException {
            byte[] payload = p.getBytes();
            Packet in = new Packet(p.opcode, payload);
            int typeId;
            int count;
            List<Integer> codes;
            if (payload.length == 8) {
                typeId = in.readInt();
                count = in.readInt();
                codes = new ArrayList<>(openedShops.getOrDefault(session.hero, List.of()));
                codes.remove((Integer) 39);
            } else if (payload.length == 2) {
                typeId = in.readByte();
                count = in.readByte();
                codes = List.of(39);
            } else {
                return false;
            }
            Offer offer = null;
            for (int code : codes) {
                for (Offer o : shops.get(code)) {
                    if (offer == null && o.typeId == typeId) {
                        offer = o;
                    }
                }
            }
            World.Hero h = session.hero;
            if (offer == null || count < 1 || count > 9999) {
                notice(session, "That is not for sale here.");
                return true;
            }
            if (offer.stock >= 0 && offer.stock < count) {
                notice(session, "Sold out.");
                return true;
            }
            long total = (long) offer.prices[offer.currency()] * count;
            int currency = offer.currency();
            if (balance(h, currency) < total) {
                notice(session, "You can't pay for that.");
                return true;
            }
            List<World.Bagged> got = new ArrayList<>();
            int[] gives = offer.contents != null ? offer.contents : new int[] {offer.typeId};
            for (int i = 0; i < count; ++i) {
                for (int t : gives) {
                    World.Bagged b = intoBag(h, t, offer.count, 0, -1);
                    if (b == null) {
                        for (World.Bagged x : got) {
                            takeFromBag(h, x, offer.count);
                        }
                        notice(session, "Your bag is full.");
                        return true;
                    }
                    if (!got.contains(b)) {
                        got.add(b);
                    }
                }
            }
            pay(h, currency, total, session);
            if (offer.stock > 0) {
                offer.stock -= count;
            }
            Packet r = new Packet(Protocol.APPLY_WORLD_STATE);
            r.writeLong(h.coins);
            r.writeLong(h.gems);
            r.writeLong(0);
            r.writeLong(0);
            r.writeShort(got.size());
            for (World.Bagged b : got) {
                item(r, b, -1);
            }
            session.send(r);
            return true;
        }

        /** The balance of a price's currency: gold coins, gems, silver, shards, resource items (160). */
        long balance(World.Hero h, int currency) {
            switch (currency) {
            case 0:
                return h.coins;
            case 1:
                return h.gems;
            case 2:
                return h.gold;
            case 3:
                return record(h).shards;
            case 4:
                long n = 0;
                for (World.Bagged b : h.bag) {
                    n += b.typeId == 160 ? b.count : 0;
                }
                return n;
            default:
                return 0;
            }
        }

        void pay(World.Hero h, int currency, long amount, Session session) throws IOException {
            switch (currency) {
            case 0:
                h.coins -= amount;
                break;
            case 1:
                h.gems -= amount;
                break;
            case 2:
                h.gold -= amount;
                gold(session, h);
                break;
            case 3:
                record(h).shards -= amount;
                break;
            default:
                List<World.Bagged> changed = new ArrayList<>();
                for (World.Bagged b : new ArrayList<>(h.bag)) {
                    if (amount > 0 && b.typeId == 160) {
                        long take = Math.min(amount, b.count);
                        amount -= take;
                        takeFromBag(h, b, (int) take);
                        changed.add(b);
                    }
                }
                for (World.Bagged b : changed) {
                    if (h.bag.contains(b)) {
                        sendItems(session, List.of(b));
                    } else {
                        emptied(session, b.slot);
                    }
                }
                break;
            }
        }

        // ---- the UI codes (packet 122)

        boolean code(Session session, Packet p) throws IOException {
            byte[] payload = p.getBytes();
            Packet in = new Packet(p.opcode, payload);
            if (payload.length == 6 && payload[0] == UI_BET) {
                in.readByte();
                int target = in.readByte();
                int amount = in.readInt();
                if (amount == 0) {
                    nextMatch(session);
                } else {
                    bet(session, target, amount);
                }
                return true;
            }
            if (payload.length != 4) {
                return false;
            }
            int code = in.readInt();
            for (int shop : SHOP_CODES) {
                if (code == shop) {
                    shop(session, code);
                    return true;
                }
            }
            switch (code) {
            case UI_TIMETABLE:
                timetable(session);
                return true;
            case UI_MATCHES:
                matchList(session);
                return true;
            case UI_ARENA_BOARD:
                arenaBoard(session);
                return true;
            case UI_SCORE:
                Packet r = ui(UI_SCORE);
                r.writeByte(0);
                session.send(r);
                return true;
            case UI_MERGE:
                session.send(ui(UI_MERGE));
                return true;
            case UI_NOTICE: // the timetable's Close on its option 3: the character's arena record
                Record rec = record(session.hero);
                notice(session, "Arena: " + rec.wins + " wins in " + rec.fights + " fights; bets placed " + rec.betsPlaced + " gold, won " + rec.betsWon + " gold.");
                return true;
            default:
                return false;
            }
        }

        // ---- ranking boards and event records

        /**
         * -22: the board of a category (mode 0: 0-5, mode 1: 6-9, mode 2: 20-23); the dropdown
         * keeps all characters (0), those of the asker's class (1) or on its map (2).
         */
        void board(Session session, int category, int scope) throws IOException {
            World.Hero me = session.hero;
            List<World.Hero> rows = new ArrayList<>();
            for (World.Hero h : heroes()) {
                if (scope == 0 || scope == 1 && h.characterClass == me.characterClass || scope == 2 && h.map == me.map) {
                    rows.add(h);
                }
            }
            rows.sort(Comparator.comparingLong((World.Hero h) -> value(h, category)).thenComparingLong(h -> h.experience).reversed());
            if (rows.size() > 50) {
                rows = rows.subList(0, 50);
            }
            if (category == 4) {
                Packet r = new Packet(Protocol.UPDATE_ENTRY_LIST);
                r.writeBoolean(true);
                r.writeByte(rows.size());
                for (World.Hero h : rows) {
                    arenaRow(r, h);
                }
                session.send(r);
                return;
            }
            Packet r = new Packet(Protocol.APPLY_ENTRY_LIST);
            r.writeBoolean(true);
            r.writeByte(rows.size());
            for (int i = 0; i < rows.size(); ++i) {
                World.Hero h = rows.get(i);
                r.writeByte(i + 1);
                r.writeString(h.name);
                r.writeShort(h.level);
                r.writeLong(value(h, category));
                r.writeByte(h.characterClass);
                r.writeString(mapName(h.map));
            }
            session.send(r);
        }

        /** What a board ranks by. */
        long value(World.Hero h, int category) {
            Record r = record(h);
            switch (category) {
            case 0:
            case 6:
                return h.level;
            case 1:
                return h.experience;
            case 2:
                return h.gold;
            case 3:
            case 23:
                return r.contribution;
            case 4:
                return r.wins;
            case 5:
                return r.betsWon;
            case 7:
                return h.gems;
            case 8:
                return h.coins;
            case 9:
                return r.sold;
            case 20:
                return r.bought;
            case 21:
                return r.fights;
            default:
                return r.betsPlaced;
            }
        }

        /** A row of the arena board (UI 91 and board category 4): name, level, win rate, wins, fights. */
        void arenaRow(Packet r, World.Hero h) {
            Record rec = record(h);
            r.writeString(h.name);
            r.writeInt(h.level);
            r.writeInt(rec.fights == 0 ? 0 : rec.wins * 100 / rec.fights);
            r.writeInt(rec.wins);
            r.writeInt(rec.fights);
            r.writeString(h.name);
        }

        /** -57: the events: the contribution drive with its leaders and the sale with its goods. */
        void records(Session session) throws IOException {
            Packet r = new Packet(Protocol.EVENT_RECORDS);
            r.writeByte(2);
            List<World.Hero> top = new ArrayList<>(heroes());
            top.sort(Comparator.comparingLong((World.Hero h) -> record(h).contribution).reversed());
            StringBuilder text = new StringBuilder("Contribute silver, coins or gems to climb the board.");
            for (int i = 0; i < Math.min(3, top.size()); ++i) {
                text.append("\\n").append(i + 1).append(". ").append(top.get(i).name).append(": ").append(record(top.get(i)).contribution);
            }
            r.writeString("Contribution drive");
            r.writeString(text.toString());
            r.writeLong(started);
            r.writeLong(started + 7L * 24 * 3600 * 1000);
            r.writeByte(3);
            r.writeString("First place");
            item(r, new World.Bagged(0, -1, 80, 0, 1), -1);
            r.writeString("Top three");
            item(r, new World.Bagged(0, -1, 75, 0, 5), -1);
            r.writeString("Top three");
            item(r, new World.Bagged(0, -1, 77, 0, 2), -1);
            List<Offer> sale = shops.get(40);
            StringBuilder left = new StringBuilder("Goods at a discount while stock lasts.");
            for (Offer o : sale) {
                left.append("\\n").append(template(o.typeId).name).append(": ").append(o.stock).append(" left");
            }
            r.writeString("Sale");
            r.writeString(left.toString());
            r.writeLong(started);
            r.writeLong(-1);
            r.writeByte(sale.size());
            for (Offer o : sale) {
                r.writeString("On sale");
                item(r, new World.Bagged(o.id, -1, o.typeId, 0, o.count), -1);
            }
            session.send(r);
        }

        // ---- the arena: challenges, matches and bets

        void arenaBoard(Session session) throws IOException {
            List<World.Hero> rows = new ArrayList<>(heroes());
            rows.sort(Comparator.comparingInt((World.Hero h) -> record(h).wins).thenComparingInt(h -> h.level).reversed());
            Packet r = ui(UI_ARENA_BOARD);
            r.writeShort(rows.size());
            for (World.Hero h : rows) {
                arenaRow(r, h);
            }
            boardShown.add(session.hero);
            session.send(r);
        }

        /** -92 (the arena board's row action): challenge that character; answers with the challenge list. */
        void challenge(Session session, String name) throws IOException {
            World.Hero other = world.find(name);
            if (other == null || other == session.hero) {
                notice(session, "You can't challenge " + name + ".");
                return;
            }
            Match m = new Match(nextMatch++, session.hero, other, System.currentTimeMillis() + MATCH_DELAY);
            matches.add(m);
            Combat.fightAt(session, m);
            challengeList(session, m);
            String challenger = session.hero.name;
            tell(other, them -> notice(them, challenger + " challenges you."));
        }

        /** -7 [row of the challenge list]: challenge again the other one of that row's match. */
        void rematch(Session session, int row) throws IOException {
            List<Match> shown = shownChallenges.get(session.hero);
            if (shown == null || row < 0 || row >= shown.size()) {
                notice(session, "No such challenge.");
                return;
            }
            Match old = shown.get(row);
            challenge(session, (old.left == session.hero ? old.right : old.left).name);
        }

        /** QUEUE_ACTION: the time to the match, the opponent, then the asker's matches. */
        void challengeList(Session session, Match next) throws IOException {
            List<Match> mine = new ArrayList<>();
            for (Match m : matches) {
                if (m.left == session.hero || m.right == session.hero) {
                    mine.add(m);
                }
            }
            shownChallenges.put(session.hero, mine);
            Packet r = new Packet(Protocol.QUEUE_ACTION);
            r.writeInt((int) Math.max(0, (next.due - System.currentTimeMillis()) / 1000));
            r.writeString(next.right.name);
            r.writeByte(mine.size());
            for (Match m : mine) {
                r.writeString(m.left.name);
                r.writeString(m.right.name);
                r.writeByte(m.result);
            }
            session.send(r);
        }

        /** UI 49: every match with its pot. */
        void matchList(Session session) throws IOException {
            Packet r = ui(UI_MATCHES);
            r.writeShort(matches.size());
            for (Match m : matches) {
                r.writeShort(m.id);
                r.writeString(m.left.name);
                r.writeString(m.right.name);
                r.writeInt(m.pot());
            }
            session.send(r);
        }

        /** -40 [match id]: a match not fought yet can be bet on (UI 101 opens the bet dialog). */
        void match(Session session, int id) throws IOException {
            Match m = findMatch(id);
            if (m == null || m.result != 0) {
                notice(session, "That match is over.");
                return;
            }
            Packet r = ui(UI_BET);
            r.writeByte(m.id);
            session.send(r);
        }

        /** 122 [101, 0, 0] (the world's bet button, 9998): the bet dialog for the next match to be fought. */
        void nextMatch(Session session) throws IOException {
            Match next = null;
            for (Match m : matches) {
                if (m.result == 0 && (next == null || m.due < next.due)) {
                    next = m;
                }
            }
            if (next == null) {
                notice(session, "No match to bet on.");
                return;
            }
            match(session, next.id);
        }

        /** 122 [101, match, silver]: a bet on the match's challenger, paid twice over if it wins. */
        void bet(Session session, int id, int amount) throws IOException {
            World.Hero h = session.hero;
            Match m = findMatch(id);
            if (m == null || m.result != 0) {
                notice(session, "That match is over.");
                return;
            }
            if (amount <= 0 || h.gold < amount) {
                notice(session, "Not enough silver for that bet.");
                return;
            }
            h.gold -= amount;
            record(h).betsPlaced += amount;
            m.bets.add(new Object[] {h, amount});
            gold(session, h);
            notice(session, "You bet " + amount + " gold on " + m.left.name + " against " + m.right.name + ".");
        }

        Match findMatch(int id) {
            for (Match m : matches) {
                if ((m.id & 0xff) == (id & 0xff)) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Decides the matches that are due and that their players did not fight out (Combat): the
         * higher level wins (then experience; ties go to the one challenged).
         */
        void resolveMatches() throws IOException {
            long now = System.currentTimeMillis();
            for (Match m : matches) {
                if (m.result == 0 && m.due <= now) {
                    finish(m, m.left.level > m.right.level
                            || m.left.level == m.right.level && m.left.experience > m.right.experience);
                }
            }
        }

        /** The match is over: its winner's and both players' counts, and the bets on the challenger paid. */
        void finish(Match m, boolean leftWins) throws IOException {
            m.result = leftWins ? 1 : 2;
            World.Hero winner = leftWins ? m.left : m.right;
            record(winner).wins++;
            record(m.left).fights++;
            record(m.right).fights++;
            if (leftWins) {
                for (Object[] b : m.bets) {
                    World.Hero bettor = (World.Hero) b[0];
                    int won = 2 * (Integer) b[1];
                    bettor.gold += won;
                    record(bettor).betsWon += won;
                    tell(bettor, s -> gold(s, bettor));
                }
            }
        }

        // ---- contributions (ScorePage)

        /** -46 [currency, amount]: 0 silver, 1 shards, 2 gold coins, 3 gems go to the contribution board. */
        void spend(Session session, int mode, int amount) throws IOException {
            World.Hero h = session.hero;
            int[] currencyOf = {2, 3, 0, 1};
            if (mode < 0 || mode > 3 || amount <= 0 || balance(h, currencyOf[mode]) < amount) {
                notice(session, "You can't give that much.");
                return;
            }
            pay(h, currencyOf[mode], amount, session);
            record(h).contribution += amount;
            if (mode >= 2) {
                Packet r = new Packet(Protocol.APPLY_WORLD_STATE);
                r.writeLong(h.coins);
                r.writeLong(h.gems);
                r.writeLong(0);
                r.writeLong(0);
                r.writeShort(0);
                session.send(r);
            }
            notice(session, "Contribution: " + record(h).contribution);
        }

        // ---- the timetable's texts

        void timetable(Session session) throws IOException {
            Packet r = ui(UI_TIMETABLE);
            int pending = 0;
            for (Match m : matches) {
                pending += m.result == 0 ? 1 : 0;
            }
            r.writeString("The week's events are listed by day.\\nArena matches waiting: " + pending
                    + "\\nListings on the market: " + listings.size());
            r.writeByte(18);
            for (int i = 0; i < 18; ++i) {
                r.writeString("Event guide " + (i + 1));
                r.writeString("What event " + (i + 1) + " asks of you.\\nIts rewards are shown below.");
            }
            session.send(r);
        }

        // ---- merging forge materials (the recruit screen)

        /**
         * 108 [bound, n, n x slot]: the items merge into the ore of the level their forge values
         * reach (as the screen shows it); the cost is levelCosts of that level, in silver (gems
         * for bound ones).
         */
        void merge(Session session, Packet p) throws IOException {
            World.Hero h = session.hero;
            boolean bound = p.readBoolean();
            int n = p.readInt();
            List<World.Bagged> used = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < n; ++i) {
                World.Bagged b = bagged(h, p.readShort());
                if (b == null || used.contains(b)) {
                    notice(session, "Those can't be merged.");
                    return;
                }
                used.add(b);
                int code = Items.forgeCode(b.typeId); // as ArmyRecruitScreen sums the record's code
                total += THRESHOLDS[code > 11 ? code - 1005 + 12 : Math.max(0, code)];
            }
            int level = THRESHOLDS.length - 1;
            while (level >= 0 && total <= THRESHOLDS[level]) {
                --level;
            }
            if (used.size() < 2 || level + 1 >= THRESHOLDS.length || level + 1 > 6) {
                notice(session, "Those can't be merged.");
                return;
            }
            int cost = COSTS[level + 1];
            int currency = bound ? 1 : 2;
            if (balance(h, currency) < cost) {
                notice(session, "You can't pay for the merge.");
                return;
            }
            pay(h, currency, cost, session);
            // The merge's answer (PLACE_ENTITY_AND_NOTIFY: the balances, the used slots, the ore
            // made), which empties the recruit screen's slots: the used items stay used.
            Packet r = new Packet(Protocol.PLACE_ENTITY_AND_NOTIFY);
            r.writeLong(h.coins);
            r.writeLong(h.gems);
            r.writeByte(used.size());
            for (World.Bagged b : used) {
                h.bag.remove(b);
                r.writeShort(b.slot);
            }
            item(r, intoBag(h, 4 + level + 1, 1, 0, -1), -1); // the ore whose forge code is the level reached
            session.send(r);
        }

        // ---- bags

        World.Bagged bagged(World.Hero h, int slot) {
            for (World.Bagged b : h.bag) {
                if (b.slot == slot) {
                    return b;
                }
            }
            return null;
        }

        /** A listed item back in a bag (bought, taken back or ended), with its option stats. */
        World.Bagged intoBag(World.Hero h, World.Bagged listed) {
            World.Bagged b = intoBag(h, listed.typeId, listed.count, listed.refine, listed.id);
            if (b != null) {
                Items.setOptions(b, Items.options(listed));
            }
            return b;
        }

        /** Puts count of a type in the bag: on a stack of it if it stacks, else in the first free slot. */
        World.Bagged intoBag(World.Hero h, int typeId, int count, int refine, long id) {
            if (template(typeId).stackable) {
                for (World.Bagged b : h.bag) {
                    if (b.typeId == typeId) {
                        b.count += count;
                        return b;
                    }
                }
            }
            for (int slot = 0; slot < World.BAG_SIZE; ++slot) {
                if (bagged(h, slot) == null) {
                    World.Bagged b = new World.Bagged(id >= 0 ? id : nextItemId++, h.id, typeId, slot, count);
                    b.refine = refine;
                    h.bag.add(b);
                    return b;
                }
            }
            return null;
        }

        void takeFromBag(World.Hero h, World.Bagged b, int count) {
            b.count -= count;
            if (b.count <= 0) {
                h.bag.remove(b);
            }
        }

        /** Tells another character's client, if it is connected; one that has gone is forgotten. */
        void tell(World.Hero h, Reply reply) {
            Session other = online.get(h);
            if (other != null) {
                try {
                    reply.send(other);
                } catch (IOException e) {
                    online.remove(h);
                }
            }
        }

        /** The world's characters, every account's. */
        @SuppressWarnings("unchecked")
        List<World.Hero> heroes() {
            List<World.Hero> all = new ArrayList<>();
            try {
                Field f = World.class.getDeclaredField("accounts");
                f.setAccessible(true);
                synchronized (world) {
                    for (World.Account a : ((Map<String, World.Account>) f.get(world)).values()) {
                        all.addAll(a.heroes);
                    }
                }
            } catch (ReflectiveOperationException e) {
                all.addAll(online.keySet());
            }
            return all;
        }
    }

    // ---- replies

    /** A reply to a client. */
    interface Reply {
        void send(Session session) throws IOException;
    }

    /** A UI message: handleMessage2 reads the code first. */
    static Packet ui(int code) throws IOException {
        Packet r = new Packet(Protocol.HANDLE_MESSAGE2);
        r.writeByte(code);
        return r;
    }

    /** A text the world shows as a notice (UI 102). */
    static void notice(Session session, String text) throws IOException {
        Packet r = ui(UI_NOTICE);
        r.writeString(text);
        session.send(r);
    }

    static void gold(Session session, World.Hero h) throws IOException {
        Packet r = new Packet(Protocol.APPLY_GOLD_GAIN);
        r.writeInt((int) h.gold);
        session.send(r);
    }

    /** The bag's records of these items as they are now. */
    static void sendItems(Session session, Collection<World.Bagged> items) throws IOException {
        Packet r = new Packet(Protocol.APPLY_ITEM_UPDATES);
        r.writeShort(items.size());
        for (World.Bagged b : items) {
            item(r, b, -1);
        }
        session.send(r);
    }

    /** A bag slot is empty now: a record with id 0 clears it. */
    static void emptied(Session session, int slot) throws IOException {
        Packet r = new Packet(Protocol.APPLY_ITEM_UPDATES);
        r.writeShort(1);
        item(r, new World.Bagged(0, -1, 0, slot, 0), -1);
        session.send(r);
    }

    /** The market lists changed: the client asks for them again (its gems are what it has). */
    static void sync(Session session) throws IOException {
        Packet r = new Packet(Protocol.SYNC_COUNTER);
        r.writeLong(session.hero.gems);
        session.send(r);
    }

    /**
     * An item record as Item.read reads it; owner -1 is the client's mark of its own item. The
     * code is the forge value (the recruit screen adds up levelThresholds[code]).
     */
    static void item(Packet r, World.Bagged it, long owner) throws IOException {
        Items.item(r, it, owner);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- the client's data the server shares (data/tables.txt)

    /** What the stand-in needs of an item template. */
    static final class Template {
        String name = "";
        int category = 30;
        int level = 1;
        boolean stackable;
    }

    private static final Map<Integer, Template> TEMPLATES = new HashMap<>();
    private static final Map<Integer, String> MAPS = new HashMap<>();
    static int[] THRESHOLDS = new int[0];
    static int[] COSTS = new int[0];

    static {
        Pattern pair = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)");
        try (InputStream in = Market.class.getResourceAsStream("/data/tables.txt")) {
            BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = lines.readLine()) != null;) {
                String[] head = line.trim().split("\\s+", 3);
                if (head.length < 3) {
                    continue;
                }
                if (head[0].equals("itemDefs")) {
                    Template t = new Template();
                    Matcher m = pair.matcher(head[2]);
                    while (m.find()) {
                        switch (m.group(1)) {
                        case "name":
                            t.name = m.group(2);
                            break;
                        case "category":
                            t.category = Integer.parseInt(m.group(2));
                            break;
                        case "requiredLevel":
                            t.level = Integer.parseInt(m.group(2));
                            break;
                        case "stackable":
                            t.stackable = Boolean.parseBoolean(m.group(2));
                            break;
                        default:
                            break;
                        }
                    }
                    TEMPLATES.put(Integer.parseInt(head[1]), t);
                } else if (head[0].equals("states")) {
                    Matcher m = pair.matcher(head[2]);
                    while (m.find()) {
                        if (m.group(1).equals("name")) {
                            MAPS.put(Integer.parseInt(head[1]), m.group(2));
                        }
                    }
                } else if (head[0].equals("levelThresholds")) {
                    THRESHOLDS = numbers(Integer.parseInt(head[1]), head[2]);
                } else if (head[0].equals("levelCosts")) {
                    COSTS = numbers(Integer.parseInt(head[1]), head[2]);
                }
            }
        } catch (IOException | NullPointerException e) {
            System.err.println("stand-in: no data tables: " + e);
        }
    }

    /** A table of numbers: the values go to index first, first + 1, ... */
    private static int[] numbers(int first, String text) {
        String[] parts = text.trim().split("\\s+");
        int[] n = new int[first + parts.length];
        for (int i = 0; i < parts.length; ++i) {
            n[first + i] = Integer.parseInt(parts[i]);
        }
        return n;
    }

    static Template template(int typeId) {
        Template t = TEMPLATES.get(typeId);
        return t != null ? t : new Template();
    }

    static String mapName(int map) {
        return MAPS.getOrDefault(map, "");
    }

    // ---- the update site: the notes and the newest version, over HTTP on this machine

    /**
     * The port of the update site: the setting stub.updates.port, else 7778 (the client's default
     * site); if that one is taken, any free port, which the client of this process is then told
     * (game.updates); -1 if it did not start.
     */
    static final int UPDATES_PORT = startUpdateSite();

    private static int startUpdateSite() {
        try {
            com.sun.net.httpserver.HttpServer http;
            try {
                http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), Integer.getInteger("stub.updates.port", 7778)), 0);
            } catch (IOException taken) {
                http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
                if (System.getProperty("game.updates") == null) {
                    System.setProperty("game.updates", "http://localhost:" + http.getAddress().getPort() + "/");
                }
            }
            Map<String, String> files = new HashMap<>();
            files.put("/checkmod.txt", System.getProperty("stub.updates.version", "1.1"));
            files.put("/text_mod.txt", "Market listings show the seller and the time left.\nThe shop keeps its sale stock.\nArena matches can be bet on.");
            http.createContext("/", exchange -> {
                String body = files.get(exchange.getRequestURI().getPath());
                byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            http.setExecutor(null);
            http.start();
            return http.getAddress().getPort();
        } catch (IOException e) {
            System.err.println("stand-in: no update site: " + e);
            return -1;
        }
    }
}
