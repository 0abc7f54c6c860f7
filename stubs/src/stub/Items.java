/*
 * Stand-in for the game server (see StandInServer): the bag, equipment and the crafting panels.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers the item requests from each character's bag (World.Hero.bag) and what this part keeps
 * beside it per character (Kept: worn items, storage, attribute points, reward pages): use, wear,
 * take off, drop, attribute points, storage, forge, refine transfer, stat upgrade, fusion, token
 * submit, reward pages, the ranking list and a monster's details. Item facts (category, stacking,
 * forge tables) come from the same data file the client reads.
 */
final class Items implements Area {

    /** What the stand-in keeps for a character beside its bag. */
    static final class Kept {
        final World.Bagged[] equipment = new World.Bagged[19];
        final World.Bagged[] costume = new World.Bagged[19];
        final World.Bagged[] storage = new World.Bagged[STORAGE_SIZE];
        /** Attribute level (what the next point costs), free attribute points. */
        int attributeLevel = 10;
        int statPoints;
        /** The points spent on strength, dexterity, intelligence and vitality. */
        final int[] attributes = new int[4];
        /** Reward entries claimed and reward pages bought. */
        final Set<Integer> claimed = new LinkedHashSet<>();
        final Set<Integer> unlocked = new LinkedHashSet<>();
    }

    /** An item template as the data file gives it. */
    static final class Template {
        String name = "";
        int category = -1;
        int equipSlot = -1;
        int requiredLevel;
        boolean stackable;
    }

    static final int STORAGE_SIZE = 27;
    static final int BAG_COLUMNS = 5;
    /** UI codes of the server's window messages (GameWorld.handleMessage2) this part opens. */
    static final int UI_STORAGE = 50, UI_REFINE = 85, UI_REWARDS = 88, UI_SUBMIT = 96, UI_SUBMIT_MAIN = 80;
    static final int UI_FORGE = 106, UI_UPGRADE = 107, UI_FUSION = 108;
    /** UI 32 (the timetable's Close on its options 2 and 6-9): the list the client marks worn, the worn items. */
    static final int UI_WORN = 32;
    /** The reward pages' purchase price (InventoryScreen asks for it). */
    static final long PAGE_PRICE = 10000;
    /** Gold a submitted token is worth. */
    static final int TOKEN_REWARD = 50;

    private static final Map<World.Hero, Kept> KEPT = new IdentityHashMap<>();
    /** Option stats per item ("id,value,max,extra;..."), made when an item is first sent. */
    private static final Map<World.Bagged, String> OPTIONS = new IdentityHashMap<>();
    private static final Set<World.Hero> SEEN = new LinkedHashSet<>();
    /** The items the reward pages show, one per entry. */
    private static final Map<Integer, World.Bagged> SHOWN = new HashMap<>();
    private static long nextId = 1_000_000_000L;
    private static final Random RANDOM = new Random();

    static final Map<Integer, Template> TEMPLATES = new HashMap<>();
    static final Map<String, int[]> TABLES = new HashMap<>();

    static {
        try (InputStream in = Items.class.getResourceAsStream("/data/tables.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null;) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("itemDefs")) {
                    Template t = new Template();
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(line);
                    while (m.find()) {
                        String v = m.group(2).trim();
                        switch (m.group(1)) {
                        case "name": t.name = v; break;
                        case "category": t.category = Integer.parseInt(v); break;
                        case "equipSlot": t.equipSlot = Integer.parseInt(v); break;
                        case "requiredLevel": t.requiredLevel = Integer.parseInt(v); break;
                        case "stackable": t.stackable = Boolean.parseBoolean(v); break;
                        default: break;
                        }
                    }
                    TEMPLATES.put(Integer.parseInt(f[1]), t);
                } else if (f[0].matches("itemCosts|goldCosts[ABC]|targets[ABC]|levelExperience")) {
                    int[] v = new int[f.length - 2];
                    for (int i = 0; i < v.length; ++i) {
                        v[i] = Integer.parseInt(f[i + 2]);
                    }
                    TABLES.put(f[0], v);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stand-in: the item data", e);
        }
    }

    static Template template(int typeId) {
        Template t = TEMPLATES.get(typeId);
        return t != null ? t : new Template();
    }

    static synchronized Kept kept(World.Hero h) {
        SEEN.add(h);
        return KEPT.computeIfAbsent(h, x -> new Kept());
    }

    // ---- item rules

    /** Equipment is categories 0-18 (as Item.isEquippable); 15 and 16 are worn as costume. */
    static boolean equippable(int typeId) {
        int c = template(typeId).category;
        return c >= 0 && c < 19;
    }

    static boolean costume(int typeId) {
        int c = template(typeId).category;
        return c == 15 || c == 16;
    }

    /** The forge tier of an item: A weapons, B armor, C accessories, or 0. */
    static char tier(int typeId) {
        int c = template(typeId).category;
        return c == 1 ? 'A' : c == 0 || c >= 2 && c <= 5 ? 'B' : c >= 6 && c <= 9 ? 'C' : 0;
    }

    /**
     * The forge value class a material is sent with (Item.code: an index of itemCosts, 1005-1008
     * for its entries 12-15), -1 for what is no material: the ores 5-11 and the charms 156-159.
     */
    static int forgeCode(int typeId) {
        if (typeId >= 5 && typeId <= 11) {
            return typeId - 4;
        }
        return typeId >= 156 && typeId <= 159 ? typeId - 156 + 1005 : -1;
    }

    /** The value of a material in forge points. */
    static int forgeValue(int typeId) {
        int code = forgeCode(typeId);
        return code < 0 ? 0 : TABLES.get("itemCosts")[code > 11 ? code - 1005 + 12 : code];
    }

    /**
     * The option stats an item starts with (ItemStat: id,value,max[,extra]): weapons attack,
     * armor defense, accessories HP, categories 11-13 two attributes with an upgrade counter.
     */
    static synchronized String options(World.Bagged it) {
        return OPTIONS.computeIfAbsent(it, x -> {
            int c = template(x.typeId).category;
            if (c == 1) {
                return "0,5,12";
            } else if (c == 0 || c >= 2 && c <= 5) {
                return "1,3,8";
            } else if (c >= 6 && c <= 9) {
                return "2,20,50";
            } else if (c >= 11 && c <= 13) {
                return "4,1,10,0;5,1,10,0";
            }
            return "";
        });
    }

    static synchronized void setOptions(World.Bagged it, String options) {
        OPTIONS.put(it, options);
    }

    /** An item record as Item.read reads it. */
    static void item(Packet r, World.Bagged it) throws IOException {
        item(r, it, -1);
    }

    /** The record with the holder: -1 is the holder's own (another player's id would mark it lent). */
    static void item(Packet r, World.Bagged it, long owner) throws IOException {
        r.writeLong(it.id);
        r.writeLong(owner);
        r.writeShort(it.typeId);
        r.writeShort(it.slot);
        r.writeShort(it.count);
        r.writeBoolean(false); // locked
        r.writeLong(-1); // no expiry
        r.writeByte(it.refine);
        r.writeByte(0); // grade
        r.writeByte(0); // style
        r.writeShort(forgeCode(it.typeId));
        r.writeInt(0); // element power
        r.writeInt(0); // bonus
        r.writeString(options(it));
    }

    /** An emptied slot: a record with id 0 (the client's readers clear the slot). */
    static void empty(Packet r, int slot) throws IOException {
        r.writeLong(0);
        r.writeLong(0);
        r.writeShort(0);
        r.writeShort(slot);
        r.writeShort(0);
        r.writeBoolean(false);
        r.writeLong(-1);
        r.writeByte(0);
        r.writeByte(0);
        r.writeByte(0);
        r.writeShort(-1);
        r.writeInt(0);
        r.writeInt(0);
        r.writeString("");
    }

    // ---- the bag

    static World.Bagged at(World.Hero h, int slot) {
        for (World.Bagged it : h.bag) {
            if (it.slot == slot) {
                return it;
            }
        }
        return null;
    }

    static World.Bagged byId(World.Hero h, long id) {
        for (World.Bagged it : h.bag) {
            if ((int) it.id == (int) id) {
                return it;
            }
        }
        return null;
    }

    /** The first free bag slot, or -1 when the bag is full. */
    static int freeSlot(World.Hero h) {
        for (int s = 0; s < World.BAG_SIZE; ++s) {
            if (at(h, s) == null) {
                return s;
            }
        }
        return -1;
    }

    /**
     * Puts count items of a type into the bag: onto a stack of the same type when the type
     * stacks, else into the first free slot. Returns the stack or item, or null when the bag is
     * full (nothing is added then).
     */
    static synchronized World.Bagged add(World.Hero h, int typeId, int count, int refine) {
        if (template(typeId).stackable) {
            for (World.Bagged it : h.bag) {
                if (it.typeId == typeId) {
                    it.count += count;
                    return it;
                }
            }
        }
        int slot = freeSlot(h);
        if (slot < 0) {
            return null;
        }
        World.Bagged it = new World.Bagged(nextId++, h.id, typeId, slot, count);
        it.refine = refine;
        h.bag.add(it);
        return it;
    }

    /** Takes n from a stack; the item leaves the bag when none is left. */
    static void take(World.Hero h, World.Bagged it, int n) {
        it.count -= n;
        if (it.count <= 0) {
            h.bag.remove(it);
        }
    }

    /** The items of a bag id as the client numbers them (Unit.getSlots): 0 bag, 1 storage, 2 worn, 3 costume. */
    static World.Bagged in(World.Hero h, int bag, int slot) {
        Kept k = kept(h);
        switch (bag) {
        case 0:
            return at(h, slot);
        case 1:
            return slot >= 0 && slot < k.storage.length ? k.storage[slot] : null;
        case 2:
            return slot >= 0 && slot < k.equipment.length ? k.equipment[slot] : null;
        case 3:
            return slot >= 0 && slot < k.costume.length ? k.costume[slot] : null;
        default:
            return null;
        }
    }

    /** Bag slots as they are now: each item, or an empty record for a slot left empty (APPLY_ITEM_UPDATES). */
    static void sendSlots(Session s, int... slots) throws IOException {
        Packet r = new Packet(Protocol.APPLY_ITEM_UPDATES);
        slots(r, s.hero, slots);
        s.send(r);
    }

    private static void slots(Packet r, World.Hero h, int... slots) throws IOException {
        r.writeShort(slots.length);
        for (int slot : slots) {
            World.Bagged it = at(h, slot);
            if (it != null) {
                item(r, it);
            } else {
                empty(r, slot);
            }
        }
    }

    /** -15: the bag's grid (columns, the tab asked, rows, not expanded), then every slot: its item or an empty record. */
    static void bagView(Session s, int tab) throws IOException {
        Packet r = new Packet(Protocol.ON_STATS_UPDATE);
        r.writeByte(BAG_COLUMNS);
        r.writeByte(tab);
        r.writeByte(World.BAG_SIZE / BAG_COLUMNS);
        r.writeBoolean(false);
        slots(r, s.hero, java.util.stream.IntStream.range(0, World.BAG_SIZE).toArray());
        s.send(r);
    }

    /** Items gained, each with the client's "received" notice (ADD_ENTITY2). */
    static void sendGained(Session s, World.Bagged it) throws IOException {
        Packet r = new Packet(Protocol.ADD_ENTITY2);
        item(r, it);
        s.send(r);
    }

    static void refuse(Session s, String text) throws IOException {
        Packet r = new Packet(Protocol.ON_ERROR_MESSAGE);
        r.writeString("Server");
        r.writeString(text);
        s.send(r);
    }

    static void sendGold(Session s) throws IOException {
        Packet r = new Packet(Protocol.APPLY_GOLD_GAIN);
        r.writeInt((int) s.hero.gold);
        s.send(r);
    }

    /** The character's coins (Unit.setSecondary), with the client's gained or lost notice. */
    static void sendCoins(Session s) throws IOException {
        Packet r = new Packet(Protocol.APPLY_LONG_FLAG_TOGGLE);
        r.writeLong(s.hero.coins);
        r.writeBoolean(true);
        s.send(r);
    }

    /** The player's state (Unit.readState, ON_REFRESH): hp, mp and experience, no buffs. */
    static void sendState(Session s) throws IOException {
        World.Hero h = s.hero;
        Packet r = new Packet(Protocol.ON_REFRESH);
        r.writeByte(0);
        r.writeInt(h.hp);
        r.writeInt(h.maxHp);
        r.writeInt(h.mp);
        r.writeInt(h.maxMp);
        r.writeLong(h.experience);
        r.writeByte(0);
        s.send(r);
    }

    // ---- requests

    @Override
    public boolean handle(Session s, Packet p) throws IOException {
        if (s.hero == null) {
            return false;
        }
        synchronized (Items.class) {
            kept(s.hero);
            switch (p.opcode) {
            case 122:
                return open(s, new Packet(p.opcode, p.getBytes()).readInt());
            case 116: {
                World.Bagged used = byId(s.hero, new Packet(p.opcode, p.getBytes()).readInt());
                if (used != null && (used.typeId >= 70 && used.typeId <= 75 || Combat.isPet(used))) {
                    return false; // potions, scrolls and a grown pet give the fights' buffs (Combat)
                }
                use(s, used);
                return true;
            }
            case -15: // the top-left panel's buttons: the bag shown on the tab asked
                bagView(s, p.readByte());
                return true;
            case -3:
                if (p.getBytes().length == 8) {
                    use(s, byId(s.hero, p.readLong()));
                } else {
                    evolve(s, at(s.hero, p.readShort()));
                }
                return true;
            case 36:
                wear(s, at(s.hero, p.readShort()));
                return true;
            case 112:
                wear(s, at(s.hero, p.readByte()));
                return true;
            case 113:
                p.readByte(); // the category; the slot after it names the item
                wear(s, at(s.hero, p.readByte()));
                return true;
            case 37:
                takeOff(s, p.readByte());
                return true;
            case 111:
                drop(s, p.readShort());
                return true;
            case -116:
                cast(s, at(s.hero, p.readByte()));
                return true;
            case -20:
                levelUp(s);
                return true;
            case -21:
                if (p.getBytes().length == 0) {
                    addPoint(s);
                } else {
                    spendPoints(s, p.readByte(), p.readShort());
                }
                return true;
            case -95:
                sendStats(s);
                return true;
            case 114:
                fromStorage(s, p.readShort());
                return true;
            case 115:
                toStorage(s, p.readShort());
                return true;
            case 107:
                forge(s, p);
                return true;
            case 104:
                transfer(s, p);
                return true;
            case 106:
                upgradeStat(s, p);
                return true;
            case -39:
                fusionStats(s, p.readInt(), p.readByte());
                return true;
            case -38:
                if (p.getBytes().length == 0) {
                    return false;
                }
                fuse(s, p.readInt(), p.readByte(), p.readByte(), p.readInt());
                return true;
            case -53:
                if (p.getBytes().length == 2) {
                    ranking(s, p.readByte(), p.readByte());
                } else {
                    submit(s, p);
                }
                return true;
            case -70:
                claim(s, p.readInt());
                return true;
            case -66:
                buyPage(s, p.getBytes().length >= 4 ? p.readInt() : -1);
                return true;
            case 13:
                monsterInfo(s, p.readInt());
                return true;
            case -54:
                profile(s, s.world().find(p.readString()));
                return true;
            default:
                return false;
            }
        }
    }

    /** A window the client asks for by its UI code (sendCode122): the codes of this part's windows. */
    /** UI 50: the storage's slots and the items in them, then the goods the keeper holds (Menus). */
    static synchronized void storage(Packet r, World.Hero h) throws IOException {
        World.Bagged[] st = kept(h).storage;
        List<World.Bagged> items = new ArrayList<>();
        for (World.Bagged it : st) {
            if (it != null) {
                items.add(it);
            }
        }
        r.writeShort(st.length);
        r.writeShort(items.size());
        for (World.Bagged it : items) {
            item(r, it);
        }
        Menus.Desk d = Menus.desk(h);
        r.writeBoolean(true);
        r.writeLong(d.iron);
        r.writeLong(d.wood);
        r.writeLong(d.gold);
        r.writeLong(d.food);
    }

    static boolean open(Session s, int code) throws IOException {
        Packet r = new Packet(Protocol.HANDLE_MESSAGE2);
        r.writeByte(code);
        switch (code) {
        case UI_STORAGE:
            storage(r, s.hero);
            break;
        case UI_REWARDS:
            rewardPages(r, s.hero);
            break;
        case UI_REFINE:
        case UI_SUBMIT:
        case UI_SUBMIT_MAIN:
        case UI_FORGE:
        case UI_UPGRADE:
        case UI_FUSION:
            break;
        case UI_WORN:
            List<World.Bagged> worn = new ArrayList<>();
            Kept k = kept(s.hero);
            for (World.Bagged[] part : new World.Bagged[][] {k.equipment, k.costume}) {
                for (World.Bagged it : part) {
                    if (it != null) {
                        worn.add(it);
                    }
                }
            }
            list(r, worn);
            break;
        default:
            if (code < 8 || code > 17) {
                return false;
            }
            category(r, s.hero, code - 8);
            break;
        }
        s.send(r);
        return true;
    }

    /** UI 8-17 (the first to tenth category, 1090 asks for 14): the bag's items of the category, the code less 8, without prices. */
    private static void category(Packet r, World.Hero h, int category) throws IOException {
        List<World.Bagged> items = new ArrayList<>();
        for (World.Bagged it : h.bag) {
            if (template(it.typeId).category == category) {
                items.add(it);
            }
        }
        list(r, items);
    }

    /** An item list of handleMessage2 8-36: its tab, then each item without prices. */
    private static void list(Packet r, List<World.Bagged> items) throws IOException {
        r.writeByte(1); // the list's tab, one-based
        r.writeShort(items.size());
        for (World.Bagged it : items) {
            r.writeShort(it.typeId);
            r.writeShort(it.count);
            r.writeLong(it.id);
            r.writeString("");
            for (int i = 0; i < 6; ++i) {
                r.writeInt(0);
            }
        }
    }

    /**
     * Using an item: equipment is worn; potions heal; a scroll gives experience; an egg hatches;
     * a pack or box gives its contents; a coin pouch gives coins. Whatever is used is gone.
     */
    private void use(Session s, World.Bagged it) throws IOException {
        World.Hero h = s.hero;
        if (it == null) {
            return;
        }
        if (equippable(it.typeId)) {
            wear(s, it);
            return;
        }
        Template t = template(it.typeId);
        if (t.requiredLevel > level(h)) {
            refuse(s, "Level " + t.requiredLevel + " needed for " + t.name);
            return;
        }
        int[][] contents = contents(it.typeId);
        int slot = it.slot;
        take(h, it, 1);
        sendSlots(s, slot); // the used one's slot as it is now: what it gives may fill it, and the notice counts from it
        List<World.Bagged> gained = new ArrayList<>();
        for (int[] c : contents) {
            World.Bagged g = add(h, c[0], c[1], 0);
            if (g == null) {
                refuse(s, "The bag is full");
                break;
            }
            gained.add(g);
        }
        switch (it.typeId) {
        case 70:
            h.hp = Math.min(h.maxHp, h.hp + 50);
            break;
        case 71:
        case 659:
            h.hp = Math.min(h.maxHp, h.hp + 200);
            break;
        case 72:
            h.mp = Math.min(h.maxMp, h.mp + 30);
            break;
        case 73:
            h.mp = Math.min(h.maxMp, h.mp + 100);
            break;
        case 74:
            h.experience += 100;
            break;
        case 75:
            h.experience += 500;
            break;
        default:
            if (it.typeId >= 269 && it.typeId <= 273) {
                h.coins += 100L << (it.typeId - 269);
                sendCoins(s);
            }
            break;
        }
        for (World.Bagged g : gained) {
            sendGained(s, g);
        }
        sendState(s);
    }

    /** What opening a pack, box or egg gives: {type, count} pairs. */
    static int[][] contents(int typeId) {
        switch (typeId) {
        case 788:
            return new int[][] {{7, 2}, {76, 1}};
        case 789:
            return new int[][] {{70, 5}, {72, 5}};
        case 812:
            return new int[][] {{658, 1}, {160, 3}};
        case 855:
            return new int[][] {{763, 3}, {868, 3}};
        case 880:
            return new int[][] {{5 + RANDOM.nextInt(4), 2}};
        case 791:
            return new int[][] {{78, 1}};
        default:
            return new int[0][];
        }
    }

    static int level(World.Hero h) {
        return level(h.experience);
    }

    /** The level of a running experience total, by the client's table (levelExperience: what each level takes). */
    static int level(long experience) {
        int[] exp = TABLES.get("levelExperience");
        long n = experience;
        int level = 0;
        while (level < exp.length && n >= exp[level]) {
            n -= exp[level];
            ++level;
        }
        return level;
    }

    /**
     * A pet grows one level (its refine level), for 100 gold a level, and so has its stats (the
     * item menu then offers to bring it out, Combat.isPet, where it offered to evolve it).
     */
    private void evolve(Session s, World.Bagged pet) throws IOException {
        World.Hero h = s.hero;
        if (pet == null || template(pet.typeId).category != 99) {
            return;
        }
        int cost = 100 * (pet.refine + 1);
        if (h.gold < cost) {
            refuse(s, "Evolving needs " + cost + " gold");
            return;
        }
        h.gold -= cost;
        pet.refine++;
        setOptions(pet, Combat.petStats(pet));
        sendGold(s);
        sendSlots(s, pet.slot);
    }

    /** Wears a bag item: the one worn in its place goes to the item's bag slot. */
    private void wear(Session s, World.Bagged it) throws IOException {
        World.Hero h = s.hero;
        if (it == null || !equippable(it.typeId)) {
            return;
        }
        Template t = template(it.typeId);
        if (t.requiredLevel > level(h)) {
            refuse(s, "Level " + t.requiredLevel + " needed for " + t.name);
            return;
        }
        boolean costume = costume(it.typeId);
        World.Bagged[] worn = costume ? kept(h).costume : kept(h).equipment;
        int es = t.equipSlot >= 0 ? t.equipSlot : t.category;
        World.Bagged old = worn[es];
        int slot = it.slot;
        h.bag.remove(it);
        it.slot = es;
        worn[es] = it;
        if (old != null) {
            old.slot = slot;
            h.bag.add(old);
        }
        Packet r = new Packet(costume ? Protocol.RETIRE_ENTITY : Protocol.RELOCATE_ENTITY);
        r.writeShort(slot);
        if (!costume) {
            r.writeBoolean(false);
        }
        s.send(r);
    }

    /**
     * Takes off the worn item of a category (the character screen sends the category of the item
     * tapped on its costume or equipment page) into the first free bag slot.
     */
    private void takeOff(Session s, int category) throws IOException {
        World.Hero h = s.hero;
        boolean costume = category == 15 || category == 16;
        World.Bagged[] worn = costume ? kept(h).costume : kept(h).equipment;
        int slot = -1;
        for (int i = 0; i < worn.length; ++i) {
            if (worn[i] != null && template(worn[i].typeId).category == category) {
                slot = i;
            }
        }
        if (slot < 0) {
            return;
        }
        int to = freeSlot(h);
        if (to < 0) {
            refuse(s, "The bag is full");
            return;
        }
        World.Bagged it = worn[slot];
        worn[slot] = null;
        it.slot = to;
        h.bag.add(it);
        Packet r = new Packet(costume ? Protocol.UNEQUIP_OUTFIT : Protocol.UNEQUIP);
        r.writeByte(slot);
        r.writeShort(to);
        s.send(r);
    }

    private void drop(Session s, int slot) throws IOException {
        World.Bagged it = at(s.hero, slot);
        if (it != null) {
            s.hero.bag.remove(it);
            sendSlots(s, slot);
        }
    }

    /** Reading a scroll from the character screen's scroll page. */
    private void cast(Session s, World.Bagged it) throws IOException {
        if (it != null && template(it.typeId).category == 24) {
            use(s, it);
            sendStats(s);
        }
    }

    /** A level more (its experience), for 1000 gold a level; offered from level 18 on. */
    private void levelUp(Session s) throws IOException {
        World.Hero h = s.hero;
        int level = level(h);
        int[] exp = TABLES.get("levelExperience");
        long cost = 1000L * level;
        if (level >= exp.length || h.gold < cost) {
            refuse(s, "A level up needs " + cost + " gold");
            return;
        }
        long start = 0;
        for (int i = 0; i < level; ++i) {
            start += exp[i];
        }
        h.gold -= cost;
        h.experience = start + exp[level];
        kept(h).statPoints += 5;
        sendGold(s);
        sendState(s);
        sendStats(s);
    }

    /**
     * One attribute point for ItemMenu's cost: 100 gold, 50 more per attribute level above 10. No
     * packet tells the client another level (Unit.attributeLevel stays 10), so the level stays.
     */
    private void addPoint(Session s) throws IOException {
        World.Hero h = s.hero;
        Kept k = kept(h);
        long cost = 100 + (k.attributeLevel - 10) * 50L;
        if (h.gold < cost) {
            refuse(s, "A point costs " + cost + " gold");
            return;
        }
        h.gold -= cost;
        k.statPoints++;
        sendGold(s);
        sendStats(s);
    }

    /** The stats page spends free points on an attribute (0-3); more than are free are refused. */
    private void spendPoints(Session s, int attribute, int points) throws IOException {
        Kept k = kept(s.hero);
        if (attribute < 0 || attribute >= k.attributes.length || points < 1) {
            return;
        }
        if (points > k.statPoints) {
            refuse(s, k.statPoints + " free points");
        } else {
            k.statPoints -= points;
            k.attributes[attribute] += points;
        }
        sendStats(s);
    }

    /** The character screen's stats (READ_CHARACTER_STATS) from the character's state. */
    static void sendStats(Session s) throws IOException {
        sendStats(s, s.hero);
    }

    /** The stats of a character (the player's own, or the one it inspects) to this client. */
    private static void sendStats(Session s, World.Hero h) throws IOException {
        Kept k = kept(h);
        int level = level(h);
        int[] exp = TABLES.get("levelExperience");
        long start = 0;
        for (int i = 0; i < level && i < exp.length; ++i) {
            start += exp[i];
        }
        Packet r = new Packet(Protocol.READ_CHARACTER_STATS);
        r.writeInt((int) h.experience);
        r.writeInt((int) (start + (level < exp.length ? exp[level] : 0)));
        r.writeByte(k.statPoints);
        r.writeShort(0); // skill points
        r.writeShort(k.statPoints);
        r.writeBoolean(false);
        r.writeByte(h.characterClass - 1); // the sheet's class list starts at class 1
        int base = 5 + level;
        for (int i = 0; i < 4; ++i) {
            r.writeShort(base + k.attributes[i]);
        }
        r.writeInt(h.maxHp);
        r.writeInt(h.maxMp);
        for (int i = 2; i < 17; ++i) {
            r.writeShort(stat(k, i));
        }
        for (int i = 0; i < 18; ++i) {
            r.writeShort(0);
        }
        s.send(r);
    }

    /** Attack (2) and defense (3) from the worn items' option stats; the other base stats 0. */
    private static int stat(Kept k, int i) {
        int sum = 0;
        for (World.Bagged it : k.equipment) {
            if (it != null && (i == 2 || i == 3)) {
                for (String o : options(it).split(";")) {
                    String[] v = o.split(",");
                    if (v.length > 1 && Integer.parseInt(v[0]) == i - 2) {
                        sum += Integer.parseInt(v[1]) + it.refine;
                    }
                }
            }
        }
        return sum;
    }

    // ---- storage

    private void toStorage(Session s, int slot) throws IOException {
        World.Hero h = s.hero;
        World.Bagged it = at(h, slot);
        if (it == null) {
            return;
        }
        World.Bagged[] st = kept(h).storage;
        int to = -1;
        for (int i = 0; i < st.length; ++i) {
            if (st[i] != null && st[i].typeId == it.typeId && template(it.typeId).stackable) {
                to = i;
                break;
            }
        }
        for (int i = 0; to < 0 && i < st.length; ++i) {
            if (st[i] == null) {
                to = i;
            }
        }
        if (to < 0) {
            refuse(s, "The storage is full");
            return;
        }
        h.bag.remove(it);
        if (st[to] != null) {
            st[to].count += it.count;
        } else {
            it.slot = to;
            st[to] = it;
        }
        Packet r = new Packet(Protocol.MOVE_TO_STORAGE);
        r.writeShort(slot);
        r.writeShort(to);
        s.send(r);
    }

    private void fromStorage(Session s, int from) throws IOException {
        World.Hero h = s.hero;
        World.Bagged[] st = kept(h).storage;
        if (from < 0 || from >= st.length || st[from] == null) {
            return;
        }
        World.Bagged it = st[from];
        World.Bagged stack = null;
        if (template(it.typeId).stackable) {
            for (World.Bagged b : h.bag) {
                if (b.typeId == it.typeId) {
                    stack = b;
                }
            }
        }
        int to = stack != null ? stack.slot : freeSlot(h);
        if (to < 0) {
            refuse(s, "The bag is full");
            return;
        }
        st[from] = null;
        if (stack != null) {
            stack.count += it.count;
        } else {
            it.slot = to;
            h.bag.add(it);
        }
        Packet r = new Packet(Protocol.MOVE_TO_BAG);
        r.writeShort(from);
        r.writeShort(to);
        s.send(r);
    }

    // ---- forge, refine transfer, stat upgrade, fusion

    /**
     * The forge: item (bag, slot), the extra luck stone's slot or -1, the materials' slots. The
     * chance is the materials' forge value against the target of the next level (targetsA/B/C),
     * plus 3 with a luck stone; the cost (goldCostsA/B/C) is paid in gold (the client's second
     * currency there, bonus coins, the stand-in does not keep). One
     * of each material stack and the luck stone are spent, whatever the outcome.
     */
    private void forge(Session s, Packet p) throws IOException {
        World.Hero h = s.hero;
        int bag = p.readByte();
        int slot = p.readShort();
        int extraSlot = p.readShort();
        int n = p.readByte();
        List<World.Bagged> materials = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            World.Bagged m = at(h, p.readShort());
            if (m != null && forgeCode(m.typeId) >= 0) {
                materials.add(m);
            }
        }
        World.Bagged it = in(h, bag, slot);
        World.Bagged luck = extraSlot >= 0 ? at(h, extraSlot) : null;
        char tier = it != null ? tier(it.typeId) : 0;
        if (tier == 0 || materials.isEmpty() || luck != null && luck.typeId != 162) {
            refuse(s, "Nothing to forge");
            return;
        }
        int level = Math.min(100, it.refine + 1);
        long cost = TABLES.get("goldCosts" + tier)[level];
        long target = TABLES.get("targets" + tier)[level];
        if (h.gold < cost) {
            refuse(s, "The forge costs " + cost + " gold");
            return;
        }
        long points = 0;
        for (World.Bagged m : materials) {
            points += forgeValue(m.typeId);
        }
        long chance = Math.min(100, points * 100 / target + (luck != null ? 3 : 0));
        h.gold -= cost;
        boolean success = RANDOM.nextInt(100) < chance;
        if (success) {
            it.refine = level;
        }
        List<Integer> spent = new ArrayList<>();
        List<Integer> left = new ArrayList<>();
        for (World.Bagged m : materials) {
            take(h, m, 1);
            (m.count > 0 ? left : spent).add(m.slot);
        }
        if (luck != null) {
            take(h, luck, 1);
        }
        Packet r = new Packet(Protocol.PLACE_HERO_AND_NOTIFY);
        r.writeBoolean(success && chance >= 100);
        r.writeBoolean(success);
        r.writeLong(h.coins);
        r.writeLong(h.gems);
        r.writeByte(spent.size() + left.size());
        for (int m : spent) {
            r.writeShort(m);
        }
        for (int m : left) {
            r.writeShort(m);
        }
        r.writeShort(luck != null ? luck.slot : -1);
        item(r, it);
        r.writeByte(bag);
        s.send(r);
        sendGold(s);
        if (!left.isEmpty() || luck != null && luck.count > 0) {
            List<Integer> again = new ArrayList<>(left);
            if (luck != null && luck.count > 0) {
                again.add(luck.slot);
            }
            sendSlots(s, again.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * The refine transfer: the first item's refine level goes to the second (same category, the
     * first not of a higher level), for one gem; above +10 it takes gem 157 or 158, above +14 158.
     */
    private void transfer(Session s, Packet p) throws IOException {
        World.Hero h = s.hero;
        int bagA = p.readByte();
        World.Bagged a = in(h, bagA, p.readShort());
        int bagB = p.readByte();
        World.Bagged b = in(h, bagB, p.readShort());
        int gemSlot = p.readShort();
        World.Bagged gem = at(h, gemSlot);
        if (a == null || b == null || a == b || gem == null || template(gem.typeId).category != 25
                || template(a.typeId).category != template(b.typeId).category
                || template(a.typeId).requiredLevel > template(b.typeId).requiredLevel
                || a.refine > 14 && gem.typeId != 158 || a.refine > 10 && gem.typeId != 157 && gem.typeId != 158) {
            refuse(s, "These items cannot be combined");
            return;
        }
        b.refine = a.refine;
        a.refine = 0;
        take(h, gem, 1);
        Packet r = new Packet(Protocol.APPLY_TWO_SLOTS);
        item(r, a);
        r.writeByte(bagA);
        item(r, b);
        r.writeByte(bagB);
        r.writeShort(gemSlot);
        s.send(r);
        if (gem.count > 0) {
            sendSlots(s, gemSlot);
        }
    }

    /**
     * The stat upgrade: each essence (type 160) in the stacks given adds one to the chosen stat's
     * counter; every ten raise its value by one, up to its maximum (ItemStat.getLevelText shows
     * the same). The stacks are spent.
     */
    private void upgradeStat(Session s, Packet p) throws IOException {
        World.Hero h = s.hero;
        int stat = p.readInt();
        int bag = p.readInt();
        int slot = p.readByte();
        int n = p.readInt();
        World.Bagged it = in(h, bag, slot);
        List<World.Bagged> essence = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            World.Bagged e = at(h, p.readByte());
            if (e != null && e.typeId == 160 && !essence.contains(e)) {
                essence.add(e);
            }
        }
        String[] stats = it != null ? options(it).split(";") : new String[0];
        if (essence.isEmpty() || stat < 0 || stat >= stats.length || stats[stat].isEmpty()) {
            refuse(s, "Nothing to upgrade");
            return;
        }
        int count = 0;
        for (World.Bagged e : essence) {
            count += e.count;
        }
        int[] v = ints(stats[stat]);
        int extra = (v.length > 3 ? v[3] : 0) + count;
        int value = Math.min(v[2], v[1] + extra / 10);
        stats[stat] = v[0] + "," + value + "," + v[2] + "," + extra % 10;
        setOptions(it, String.join(";", stats));
        Packet r = new Packet(Protocol.PLACE_ENTITY_WITH_EFFECT);
        r.writeByte(essence.size());
        for (World.Bagged e : essence) {
            h.bag.remove(e);
            r.writeShort(e.slot);
        }
        item(r, it);
        r.writeByte(bag);
        s.send(r);
    }

    static int[] ints(String csv) {
        String[] f = csv.split(",");
        int[] v = new int[f.length];
        for (int i = 0; i < f.length; ++i) {
            v[i] = Integer.parseInt(f[i]);
        }
        return v;
    }

    /** The stats fusion can roll for an item: each with the range it rolls in (SHOW_NAME_LIST). */
    private void fusionStats(Session s, int bag, int slot) throws IOException {
        World.Bagged it = in(s.hero, bag, slot);
        if (it == null) {
            return;
        }
        Packet r = new Packet(Protocol.SHOW_NAME_LIST);
        item(r, it);
        s.send(r);
    }

    /**
     * Fusion: one fusion stone (658) rolls the chosen stat (the option-th of the stats listed,
     * those of template categories 0-2) anew between its value and its maximum.
     */
    private void fuse(Session s, int bag, int slot, int stoneSlot, int option) throws IOException {
        World.Hero h = s.hero;
        World.Bagged it = in(h, bag, slot);
        World.Bagged stone = at(h, stoneSlot);
        String[] stats = it != null ? options(it).split(";") : new String[0];
        int index = -1;
        for (int i = 0, listed = 0; i < stats.length && index < 0; ++i) {
            if (!stats[i].isEmpty() && ints(stats[i])[0] <= 7 && listed++ == option) {
                index = i;
            }
        }
        if (stone == null || stone.typeId != 658 || index < 0) {
            refuse(s, "Nothing to fuse");
            return;
        }
        int[] v = ints(stats[index]);
        v[1] += RANDOM.nextInt(v[2] - v[1] + 1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.length; ++i) {
            b.append(i > 0 ? "," : "").append(v[i]);
        }
        stats[index] = b.toString();
        setOptions(it, String.join(";", stats));
        take(h, stone, 1);
        Packet r = new Packet(Protocol.APPLY_ITEM_SLOT);
        item(r, it);
        r.writeByte(bag);
        r.writeShort(stoneSlot);
        s.send(r);
        if (stone.count > 0) {
            sendSlots(s, stoneSlot);
        }
    }

    // ---- the token submit panel, the reward pages, the ranking list, a monster's details

    /** The tokens placed in the submit panel are taken, each worth TOKEN_REWARD gold. */
    private void submit(Session s, Packet p) throws IOException {
        World.Hero h = s.hero;
        int n = p.readInt();
        List<World.Bagged> tokens = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            World.Bagged t = at(h, p.readShort());
            if (t != null && (t.typeId >= 171 && t.typeId <= 173 || t.typeId >= 355 && t.typeId <= 363) && !tokens.contains(t)) {
                tokens.add(t);
            }
        }
        Packet r = new Packet(Protocol.ON_CLEAR_ITEMS);
        r.writeByte(tokens.size());
        for (World.Bagged t : tokens) {
            h.bag.remove(t);
            h.gold += (long) TOKEN_REWARD * t.count;
            r.writeShort(t.slot);
        }
        s.send(r);
        sendGold(s);
    }

    /**
     * The reward pages: four groups of pages, each page {priority, name, description@hint, buyable,
     * entries}; an entry is {id, type, count[, refine level]}.
     */
    static final Object[][] PAGES = {
        {"Daily", new Object[][] {
            {1, "Welcome", "Gifts for a new hero@Claim each once", false, new int[][] {{1, 70, 5}, {2, 72, 5}, {3, 789, 1}}},
            {2, "Forging", "Ore for the forge@Claim each once", false, new int[][] {{4, 7, 3}, {5, 8, 2}, {6, 162, 1}}}}},
        {"Crafting", new Object[][] {
            {3, "Refining", "Gems and essence@Buy the page to claim", true, new int[][] {{7, 76, 2}, {8, 160, 12}, {9, 658, 2}}}}},
        {"Gear", new Object[][] {
            {4, "Armory", "A set to wear@Claim each once", false, new int[][] {{10, 43, 1}, {11, 47, 1}, {12, 80, 1}}},
            {6, "Workshop", "Pieces for the crafting panels@Claim each once", false,
                new int[][] {{16, 28, 1, 2}, {17, 81, 1}, {18, 791, 1}, {19, 76, 1}, {20, 160, 12}, {21, 658, 1}}}}},
        {"Tokens", new Object[][] {
            {5, "Tokens", "Submit them for gold@Claim each once", false,
                new int[][] {{13, 171, 2}, {14, 355, 2}, {15, 269, 1}, {22, 270, 1}}}}},
    };

    /** InventoryScreen.buildItemGrid's layout; an entry is active (claimable) until claimed, on a bought page only. */
    static void rewardPages(Packet r, World.Hero h) throws IOException {
        Kept k = kept(h);
        r.writeByte(PAGES.length);
        for (Object[] group : PAGES) {
            r.writeString((String) group[0]);
            Object[][] pages = (Object[][]) group[1];
            r.writeByte(pages.length);
            for (Object[] page : pages) {
                int priority = (Integer) page[0];
                boolean buyable = (Boolean) page[3];
                boolean open = !buyable || k.unlocked.contains(priority);
                r.writeString((String) page[1]);
                r.writeInt(priority);
                r.writeString((String) page[2]);
                r.writeBoolean(buyable);
                int[][] entries = (int[][]) page[4];
                r.writeByte(entries.length);
                for (int[] e : entries) {
                    r.writeShort(e[0]);
                    r.writeString(template(e[1]).name);
                    r.writeShort(e[2]);
                    item(r, SHOWN.computeIfAbsent(e[0], x -> shown(e)));
                    r.writeBoolean(open && !k.claimed.contains(e[0]));
                }
                r.writeBoolean(buyable && open);
            }
        }
    }

    private static World.Bagged shown(int[] e) {
        World.Bagged it = new World.Bagged(0, 0, e[1], 0, e[2]);
        it.refine = e.length > 3 ? e[3] : 0;
        return it;
    }

    static int[] entry(int id) {
        for (Object[] group : PAGES) {
            for (Object[] page : (Object[][]) group[1]) {
                for (int[] e : (int[][]) page[4]) {
                    if (e[0] == id) {
                        return new int[] {e[1], e[2], (Integer) page[0], (Boolean) page[3] ? 1 : 0, e.length > 3 ? e[3] : 0};
                    }
                }
            }
        }
        return null;
    }

    private void claim(Session s, int id) throws IOException {
        World.Hero h = s.hero;
        Kept k = kept(h);
        int[] e = entry(id);
        if (e == null || k.claimed.contains(id) || e[3] == 1 && !k.unlocked.contains(e[2])) {
            return;
        }
        World.Bagged got = add(h, e[0], e[1], e[4]);
        if (got == null) {
            refuse(s, "The bag is full");
            return;
        }
        k.claimed.add(id);
        sendGained(s, got);
        Packet r = new Packet(Protocol.REMOVE_TILE_MARKER);
        r.writeShort(id);
        s.send(r);
    }

    private void buyPage(Session s, int priority) throws IOException {
        World.Hero h = s.hero;
        Kept k = kept(h);
        boolean known = false;
        for (Object[] group : PAGES) {
            for (Object[] page : (Object[][]) group[1]) {
                known |= (Integer) page[0] == priority && (Boolean) page[3];
            }
        }
        if (!known || k.unlocked.contains(priority)) {
            return;
        }
        if (h.gold < PAGE_PRICE) {
            refuse(s, "The page costs " + PAGE_PRICE + " gold");
            return;
        }
        h.gold -= PAGE_PRICE;
        k.unlocked.add(priority);
        sendGold(s);
        Packet r = new Packet(Protocol.FORWARD_TILE_UPDATE);
        rewardPages(r, h);
        s.send(r);
    }

    /**
     * The ranking list of the characters the stand-in has seen: tab 0 by experience, tab 1 by
     * gold; kind 6 for the fighting classes (1-3, 7), 7 for the casting ones, which the filters pick.
     */
    private void ranking(Session s, int tab, int filter) throws IOException {
        List<World.Hero> all = new ArrayList<>(SEEN);
        all.sort((a, b) -> Long.compare(tab == 0 ? b.experience : b.gold, tab == 0 ? a.experience : a.gold));
        Packet r = new Packet(Protocol.APPLY_ENTRY_LIST);
        r.writeBoolean(false);
        int n = Math.min(all.size(), 100);
        r.writeByte(n);
        for (int i = 0; i < n; ++i) {
            World.Hero h = all.get(i);
            int c = h.characterClass;
            r.writeByte(i + 1);
            r.writeString(h.name);
            r.writeShort(level(h));
            r.writeLong(tab == 0 ? h.experience : h.gold);
            r.writeByte(c <= 3 || c == 7 ? 6 : 7);
            r.writeString("Lv " + level(h));
        }
        s.send(r);
    }

    /**
     * Another character's profile (ON_OBJECT_ADDED, as GameWorld.onObjectAdded reads it: what it
     * wears and its costume, its skills, its level and buffs), then its stats for the character
     * screen the client opens with it (its class, attributes and experience).
     */
    private void profile(Session s, World.Hero h) throws IOException {
        if (h == null) {
            refuse(s, "No such character");
            return;
        }
        int level = level(h);
        Packet r = new Packet(Protocol.ON_OBJECT_ADDED);
        r.writeString(h.name);
        r.writeLong(h.id); // account id
        r.writeByte(0); // type
        r.writeByte(0); // team
        r.writeByte(Math.min(5, level - 1)); // rank, as the sheet gives it
        r.writeByte(0); // tier
        r.writeByte(0); // style
        for (World.Bagged[] worn : new World.Bagged[][] {kept(h).equipment, kept(h).costume}) {
            List<Integer> slots = new ArrayList<>();
            for (int i = 0; i < worn.length; ++i) {
                if (worn[i] != null) {
                    slots.add(i);
                }
            }
            r.writeByte(slots.size());
            for (int i : slots) { // as Unit.readSlots reads them: each with its slot
                r.writeShort(worn[i].typeId);
                r.writeBoolean(false);
                r.writeLong(-1);
                r.writeByte(0);
                r.writeByte(worn[i].refine);
                r.writeByte(i);
                r.writeString("");
            }
        }
        r.writeShort(h.skills.length);
        for (int skill : h.skills) {
            r.writeShort(skill);
        }
        r.writeString(""); // no tag
        r.writeByte(0); // item stats
        r.writeByte(level - 1); // the level, one below
        r.writeByte(0); // honour
        for (int i = 0; i < 7; ++i) {
            r.writeByte(0); // profession, faction and the limits
        }
        r.writeByte(0); // option
        r.writeByte(0); // variant
        r.writeInt(0); // points
        r.writeByte(0); // badge
        r.writeByte(0); // mark
        Combat.buffs(r, h);
        s.send(r);
        sendStats(s, h);
    }

    /** A monster's details (ON_SKILL_TARGETS): its id and the panel's 26 stats, from its level and health. */
    private void monsterInfo(Session s, int id) throws IOException {
        for (World.Mob m : s.world().mobs(s.hero.map)) {
            if (m.id == id) {
                Packet r = new Packet(Protocol.ON_SKILL_TARGETS);
                r.writeShort(m.id);
                int[] v = new int[26];
                v[0] = 10 + 4 * m.level;
                v[1] = 2 * m.level;
                v[2] = Math.min(Short.MAX_VALUE, m.maxHp);
                v[3] = m.level;
                v[4] = 5;
                for (int x : v) {
                    r.writeShort(x);
                }
                s.send(r);
                return;
            }
        }
    }
}
