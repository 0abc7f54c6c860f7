/*
 * Stand-in for the game server (see StandInServer): fighting: skills, targets, damage and buffs.
 */
package stub;

import game.Interaction;
import game.Packet;
import game.Protocol;
import game.RespawnDialog;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * The stand-in's fights, worked out from its own state: a skill the player uses (Interaction.USE)
 * hurts the monster it is used on or acts on the player itself; a monster that lives hits back; a
 * slain monster gives experience and gold, drops an item and comes back later; a fallen player
 * asks to be revived (RespawnDialog.RESPAWN); a drop is picked up (Protocol.PICK_UP) into the bag;
 * a potion or scroll used (116) heals or gives its buff. Buffs run out on a timer. The clients
 * that see a character are told of its changes (look, changed). When an arena match's countdown
 * ends, its two players fight it out on the arena map (fightAt).
 */
final class Combat implements Area {

    /** Client to server: use an item, int item id (GameWorld.sendUseItem). */
    private static final byte USE_ITEM = 116;

    /** Buff types (the client's itemDataTable): might raises damage by half, guard halves it. */
    private static final int MIGHT = 1;
    private static final int GUARD = 2;
    /** The pet's buff: with the value 1 the client has the cub (monster kind 282) follow its owner. */
    private static final int PET = 79;
    private static final int CUB = 1;
    private static final int PET_MS = 3600000;
    /**
     * The stand-in's rules per skill id: damage before level and buffs, mana cost, the buff it
     * gives its user (-1 none) and for how long (ms), the buff it puts on the monster hit (-1 none)
     * and for how long, hp it heals its user.
     */
    private static final int[][] SKILLS = {
        {0, 0, -1, 0, -1, 0, 0},        // 0 Rest
        {10, 0, -1, 0, -1, 0, 0},       // 1 Attack
        {16, 5, -1, 0, -1, 0, 0},       // 2 Strike
        {26, 10, -1, 0, -1, 0, 0},      // 3 Heavy Blow
        {22, 15, -1, 0, -1, 0, 0},      // 4 Whirlwind
        {0, 20, MIGHT, 30000, -1, 0, 0}, // 5 War Cry
        {18, 8, -1, 0, -1, 0, 0},       // 6 Fire Bolt
        {14, 12, -1, 0, 38, 3000, 0},   // 7 Frost Bolt: freezes the monster
        {0, 20, -1, 0, -1, 0, 40},      // 8 Heal
        {0, 25, GUARD, 30000, -1, 0, 0}, // 9 Shield
        {0, 30, 51, 10000, -1, 0, 0},   // 10 Mirror Image: afterimages
        {0, 0, -1, 0, -1, 0, 0},        // 11 Recall
    };
    /** The buffs of a monster's every third blow by its kind (0 venom, 1 stun, 2 burn) and their ms. */
    private static final int[] BLOW_BUFF = {10, 12, 8};
    private static final int[] BLOW_BUFF_MS = {5000, 2000, 5000};
    /** The item each kind of monster drops (0 hp potion, 1 mp potion, 2 ore). */
    private static final int[] DROP = {70, 72, 5};
    /** Items that stack in one bag slot: ores, tickets, potions, scrolls, gems. */
    private static final int[][] STACKING = {{5, 11}, {30, 30}, {70, 77}};
    /** A slain monster leaves the map after this and stands again after that (ms). */
    private static final int GONE_MS = 1000;
    private static final int BACK_MS = 10000;

    private static final Timer timer = new Timer("stand-in combat", true);

    /** The arena map (tables.txt states: kind 10, where the client lets a team-2 player attack another). */
    static final int ARENA = 3;
    /** The team the match's two players are on while they fight (HANDLE_SET_FLAG; 0 none). */
    private static final int FIGHTING = 2;
    /** After a match is over, its two players are sent back to where they came from (ms). */
    private static final int HOME_MS = 3000;

    /** What the fights of one stand-in world share: the drops on each map. */
    private static final class Field {
        final Map<Integer, Map<Integer, Drop>> drops = new HashMap<>();
        int nextDrop = 1;
        long nextItemId = 1000000;
    }

    private static final Map<World, Field> fields = new WeakHashMap<>();

    /** An item lying on a map. */
    private static final class Drop {
        final int index;
        final int typeId;
        final int x;
        final int y;

        Drop(int index, int typeId, int x, int y) {
            this.index = index;
            this.typeId = typeId;
            this.x = x;
            this.y = y;
        }
    }

    private Session session;

    /** What the fights keep of a character. */
    private static final class Fighter {
        /** Its running buffs: type -> when it ends (ms). */
        final Map<Integer, Long> buffs = new LinkedHashMap<>();
        /** Blows it has taken, for the monsters' every third blow. */
        int taken;
        /** Blows it has dealt, for its every fifth (a critical hit). */
        int dealt;
        /** The value a running buff carries (the pet's kind), where it is not 0: type -> value. */
        final Map<Integer, Integer> values = new HashMap<>();
    }

    private static final Map<World.Hero, Fighter> heroes = new WeakHashMap<>();

    private static Fighter fighter(World.Hero h) {
        synchronized (heroes) {
            return heroes.computeIfAbsent(h, x -> new Fighter());
        }
    }

    /** The fights' record of the session's character. */
    private Fighter me() {
        return fighter(session.hero);
    }

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        this.session = session;
        if (session.hero == null) {
            return false;
        }
        switch (p.opcode) {
        case Interaction.USE:
            use(p.readShort(), p.readByte(), p.readInt());
            return true;
        case RespawnDialog.RESPAWN:
            respawn(p.readByte());
            return true;
        case Protocol.PICK_UP:
            pickUp(p.readInt());
            return true;
        case USE_ITEM:
            return useItem(p.readInt());
        default:
            return false;
        }
    }

    private Field field() {
        synchronized (fields) {
            Field f = fields.get(session.world());
            if (f == null) {
                f = new Field();
                fields.put(session.world(), f);
            }
            return f;
        }
    }

    /** Sends to every client whose character is on the map (at least to this one, while it is there). */
    private void toMap(int map, Packet p) {
        for (Session s : session.everyone()) {
            World.Hero h = s.hero;
            if (h != null && h.map == map) {
                WorldArea.tell(s, p);
            }
        }
    }

    private boolean has(int buff) {
        Fighter f = me();
        synchronized (f) {
            Long end = f.buffs.get(buff);
            return end != null && end > System.currentTimeMillis();
        }
    }

    /** The player uses skill on nothing (0), a monster (1) or a character (2) of that id. */
    private void use(int skill, int kind, int targetId) throws IOException {
        World.Hero h = session.hero;
        if (skill < 0 || skill >= SKILLS.length || h.hp <= 0) {
            return;
        }
        int[] rule = SKILLS[skill];
        if (h.mp < rule[1]) {
            return;
        }
        h.mp -= rule[1];
        if (rule[2] >= 0) {
            addBuff(rule[2], rule[3]);
        }
        if (rule[6] > 0) {
            h.hp = Math.min(h.maxHp, h.hp + rule[6] + 5 * h.level);
        }
        World.Mob mob = kind == 1 ? findMob(h.map, targetId) : null;
        Bout bout = kind == 2 ? bout(h) : null;
        World.Hero foe = bout == null ? null : bout.match.left == h ? bout.match.right : bout.match.left;
        if (foe != null && (foe.id != targetId || foe.map != h.map || foe.hp <= 0)) {
            foe = null;
        }
        if (mob == null && foe == null || rule[0] == 0) {
            vitals(false, null);
            return;
        }
        int damage = rule[0] + 2 * h.level;
        if (has(MIGHT)) {
            damage += damage / 2;
        }
        boolean critical = ++me().dealt % 5 == 0;
        if (critical) {
            damage *= 2;
        }
        if (foe != null) {
            strike(bout, foe, damage, critical);
            return;
        }
        mob.hp = Math.max(0, mob.hp - damage);
        mob.attacker = h;
        Packet hit = new Packet(Protocol.ON_UNIT_TURN);
        hit.writeShort(mob.id);
        hit.writeInt(mob.hp);
        hit.writeBoolean(critical);
        toMap(h.map, hit);
        if (mob.hp == 0) {
            slain(mob);
            vitals(false, null);
            return;
        }
        if (rule[4] >= 0) {
            freeze(mob, rule[4], rule[5]);
        }
        if (frozen.containsKey(mob) && frozen.get(mob) > System.currentTimeMillis()) {
            vitals(false, null);
            return;
        }
        strikeBack(mob);
    }

    /** Monsters under a freeze until then (ms): they do not strike back. */
    private static final Map<World.Mob, Long> frozen = new WeakHashMap<>();

    private void freeze(World.Mob mob, int type, int ms) throws IOException {
        synchronized (frozen) {
            frozen.put(mob, System.currentTimeMillis() + ms);
        }
        Packet p = new Packet(Protocol.ON_UNIT_STATUS_APPLY);
        p.writeShort(mob.id);
        p.writeShort(type);
        p.writeInt(0);
        p.writeLong(ms);
        p.writeInt(0);
        toMap(session.hero.map, p);
    }

    private World.Mob findMob(int map, int id) {
        List<World.Mob> mobs = session.world().mobs(map);
        synchronized (mobs) {
            for (World.Mob m : mobs) {
                if (m.id == id && m.hp > 0) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The monster hits the player: its level in damage, halved by guard; every third blow also gives its kind's buff. */
    private void strikeBack(World.Mob mob) throws IOException {
        World.Hero h = session.hero;
        int damage = 3 + 2 * mob.level;
        if (has(GUARD)) {
            damage /= 2;
        }
        h.hp = Math.max(0, h.hp - damage);
        if (h.hp > 0 && ++me().taken % 3 == 0) {
            addBuff(BLOW_BUFF[mob.kind % 3], BLOW_BUFF_MS[mob.kind % 3]);
        }
        vitals(true, "Defeated by a level " + mob.level + " monster");
    }

    /**
     * The player's hp and mp as the client keeps them: after a blow the hit packet (hp 0 carries
     * where it fell and why), else the state packet with the running buffs.
     */
    private void vitals(boolean blow, String cause) throws IOException {
        World.Hero h = session.hero;
        if (!blow) {
            Packet p = new Packet(Protocol.ON_REFRESH);
            state(p, h);
            session.send(p);
            return;
        }
        Packet p = new Packet(Protocol.ON_BUILDING_HEALTH);
        p.writeInt(h.id);
        p.writeInt(h.mp);
        p.writeInt(h.hp);
        p.writeBoolean(false);
        if (h.hp <= 0) {
            Fighter f = me();
            synchronized (f) {
                f.buffs.clear();
            }
            p.writeShort(h.x);
            p.writeShort(h.y);
            p.writeString(cause);
        }
        session.send(p);
    }

    /**
     * A character's state as Unit.readState reads it (the player's ON_REFRESH, another's
     * APPLY_UNIT_UPDATE): alive (0) or dead (4), hp, mp, experience and its running buffs.
     */
    static void state(Packet p, World.Hero h) throws IOException {
        p.writeByte(h.hp > 0 ? 0 : 4);
        p.writeInt(h.hp);
        p.writeInt(h.maxHp);
        p.writeInt(h.mp);
        p.writeInt(h.maxMp);
        p.writeLong(h.experience);
        buffs(p, h);
    }

    /** A character's running buffs as the unit readers read them: a count, then type, value, ms left and look. */
    static void buffs(Packet p, World.Hero h) throws IOException {
        long now = System.currentTimeMillis();
        List<int[]> running = new ArrayList<>();
        Fighter f = fighter(h);
        synchronized (f) {
            for (Map.Entry<Integer, Long> b : f.buffs.entrySet()) {
                if (b.getValue() > now) {
                    running.add(new int[] {b.getKey(), f.values.getOrDefault(b.getKey(), 0), (int) (b.getValue() - now)});
                }
            }
        }
        p.writeByte(running.size());
        for (int[] b : running) {
            p.writeShort(b[0]);
            p.writeInt(b[1]);
            p.writeLong(b[2]);
            p.writeInt(0);
        }
    }

    /** A character's worn items as Unit.readEquipment reads them (its slot is the item's category there). */
    static void worn(Packet p, World.Hero h) throws IOException {
        List<World.Bagged> worn = new ArrayList<>();
        for (World.Bagged it : Items.kept(h).equipment) {
            if (it != null) {
                worn.add(it);
            }
        }
        p.writeByte(worn.size());
        for (World.Bagged it : worn) {
            p.writeShort(it.typeId);
            p.writeBoolean(false);
            p.writeLong(-1);
            p.writeByte(0);
            p.writeByte(it.refine);
            p.writeString("");
        }
    }

    /** What the others see of a character: its vitals, experience and running buffs, then what it wears. */
    static String look(World.Hero h) {
        if (h == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(h.hp + "/" + h.maxHp + " " + h.mp + "/" + h.maxMp + " " + h.experience);
        Fighter f = fighter(h);
        synchronized (f) {
            b.append(' ').append(f.buffs.keySet());
        }
        b.append('|');
        for (World.Bagged it : Items.kept(h).equipment) {
            b.append(it == null ? "-" : it.typeId + "+" + it.refine).append(' ');
        }
        return b.toString();
    }

    /**
     * After a request: when the character's look changed, the others on its map are told, with its
     * state (APPLY_UNIT_UPDATE) or, when what it wears changed, its whole record (UPDATE_ENTITY).
     */
    static void changed(Session s, String before) throws IOException {
        String now = look(s.hero);
        if (before == null || now == null || now.equals(before)) {
            return;
        }
        boolean worn = !now.substring(now.indexOf('|')).equals(before.substring(before.indexOf('|')));
        Packet p = new Packet(worn ? Protocol.UPDATE_ENTITY : Protocol.APPLY_UNIT_UPDATE);
        p.writeInt(s.hero.id);
        if (worn) {
            Encode.unitBasic(p, s.hero);
        } else {
            state(p, s.hero);
            p.writeByte(0); // grade
        }
        for (Session o : s.others()) {
            WorldArea.tell(o, p);
        }
    }

    /** A buff on the player for ms: it arrives now and is taken off when it runs out. */
    private void addBuff(int type, int ms) throws IOException {
        addBuff(type, 0, ms);
    }

    private void addBuff(int type, int value, int ms) throws IOException {
        long end = System.currentTimeMillis() + ms;
        Fighter f = me();
        synchronized (f) {
            f.buffs.put(type, end);
            f.values.put(type, value);
        }
        Session s = session;
        World.Hero h = s.hero;
        Packet p = new Packet(Protocol.ON_STATUS_APPLY);
        p.writeInt(session.hero.id);
        p.writeShort(type);
        p.writeInt(value);
        p.writeLong(ms);
        p.writeInt(0);
        session.send(p);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (f) {
                    Long now = f.buffs.get(type);
                    if (now == null || now != end) {
                        return; // renewed or taken off since
                    }
                    f.buffs.remove(type);
                }
                if (s.hero != h) {
                    return; // the player went on with another character
                }
                Packet off = new Packet(Protocol.ON_STATUS_REMOVE);
                off.writeInt(h.id);
                off.writeShort(type);
                WorldArea.tell(s, off);
            }
        }, ms);
    }

    /**
     * A slain monster: the player gains experience and gold, the monster's item drops where it
     * fell, the monster leaves the map and comes back at full hp later.
     */
    private void slain(World.Mob mob) throws IOException {
        World.Hero h = session.hero;
        int map = h.map;
        List<World.Mob> mobs = session.world().mobs(map);
        synchronized (mobs) {
            mobs.remove(mob);
        }
        mob.attacker = null;
        int before = Items.level(h.experience);
        h.experience += 20L * Math.max(1, mob.level);
        h.level = Items.level(h.experience);
        if (h.level > before) {
            h.maxHp += 20 * (h.level - before);
            h.maxMp += 10 * (h.level - before);
            Items.kept(h).statPoints += 5 * (h.level - before); // the points a level gives (Items.levelUp)
            h.hp = h.maxHp;
            h.mp = h.maxMp;
        }
        Packet exp = new Packet(Protocol.UPDATE_FROM_PACKET);
        exp.writeLong(h.experience);
        exp.writeInt(h.id);
        session.send(exp);
        h.gold += 5L * Math.max(1, mob.level);
        Packet gold = new Packet(Protocol.SYNC_LONG_FLAG_OFF);
        gold.writeLong(h.gold);
        gold.writeBoolean(false);
        session.send(gold);

        Field f = field();
        Drop d;
        synchronized (f) {
            d = new Drop(f.nextDrop++, DROP[mob.kind % DROP.length], mob.x, mob.y);
            f.drops.computeIfAbsent(map, k -> new LinkedHashMap<>()).put(d.index, d);
        }
        drops(map);

        later(GONE_MS, () -> {
            Packet gone = new Packet(Protocol.HANDLE_REMOVE_OBJECT);
            gone.writeShort(mob.id);
            toMap(map, gone);
        });
        later(BACK_MS, () -> {
            mob.hp = mob.maxHp;
            synchronized (mobs) {
                mobs.add(mob);
            }
            Packet back = new Packet(Protocol.HANDLE_ADD_OBJECT);
            Encode.monster(back, mob);
            toMap(map, back);
        });
    }

    /** The drops lying on the map, as the client keeps them (they replace its list), to all there. */
    private void drops(int map) throws IOException {
        Field f = field();
        Packet p = new Packet(Protocol.LOAD_ENTITIES);
        synchronized (f) {
            Map<Integer, Drop> onMap = f.drops.computeIfAbsent(map, k -> new LinkedHashMap<>());
            p.writeShort(onMap.size());
            for (Drop d : onMap.values()) {
                p.writeInt(-1); // nobody's in particular
                p.writeShort(d.index);
                p.writeShort(d.x);
                p.writeShort(d.y);
                Encode.item(p, new World.Bagged(0, -1, d.typeId, 0, 1));
            }
        }
        toMap(map, p);
    }

    /** How far a monster wanders from where it was put, and how far it goes in a second. */
    private static final int WANDER = 100;
    private static final int PACE = 60;
    private static final java.util.Random RANDOM = new java.util.Random();

    /**
     * Every second the monsters of the maps with players on them move, and all there see it
     * (packet 113: short id, short x, short y, where it walks to): one that was hit goes after its
     * attacker while that one is alive on its map, to stand beside it; the others now and then
     * walk to a place near where they were put.
     */
    static void roam(StandInServer server) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Map<Integer, List<Session>> maps = new HashMap<>();
                java.util.Set<World.Hero> present = new java.util.HashSet<>();
                for (Session s : server.sessions) {
                    if (s.hero != null) {
                        maps.computeIfAbsent(s.hero.map, k -> new ArrayList<>()).add(s);
                        present.add(s.hero);
                    }
                }
                for (Map.Entry<Integer, List<Session>> there : maps.entrySet()) {
                    List<World.Mob> mobs = server.world.mobs(there.getKey());
                    synchronized (mobs) {
                        for (World.Mob m : mobs) {
                            World.Hero a = m.attacker;
                            int to = m.x;
                            if (a != null && present.contains(a) && a.map == there.getKey() && a.hp > 0) {
                                to = m.x + Math.max(-PACE, Math.min(PACE, a.x + (a.x < m.x ? 30 : -30) - m.x));
                            } else if (RANDOM.nextInt(3) == 0) {
                                m.attacker = null;
                                to = m.spawnX - WANDER + RANDOM.nextInt(2 * WANDER + 1);
                            }
                            if (to != m.x) {
                                m.x = to;
                                Packet p = new Packet(Protocol.HANDLE_UPDATE_OBJECT);
                                p.writeShort(m.id);
                                p.writeShort(m.x);
                                p.writeShort(m.y);
                                for (Session s : there.getValue()) {
                                    WorldArea.tell(s, p);
                                }
                            }
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void later(int ms, Job job) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (IOException e) {
                }
            }
        }, ms);
    }

    /**
     * The fallen player comes back: here (0) for one coin, at the spot where it fell, or in town
     * (1, or here without coins) at the town's start; with full hp and mp, without buffs.
     */
    private void respawn(int where) throws IOException {
        World.Hero h = session.hero;
        if (h.hp > 0) {
            return;
        }
        h.hp = h.maxHp;
        h.mp = h.maxMp;
        Fighter f = me();
        synchronized (f) {
            f.buffs.clear();
        }
        vitals(false, null); // alive first, so the reloaded map does not find the player dead
        if (where == 0 && h.coins > 0) {
            --h.coins;
            Items.sendCoins(session);
        } else {
            move(session, 0, 100, 200);
        }
    }

    /** The drop of that index on the player's map goes into its bag, stacked where it stacks; a full bag leaves it. */
    private void pickUp(int index) throws IOException {
        World.Hero h = session.hero;
        Field f = field();
        Drop d;
        synchronized (f) {
            Map<Integer, Drop> onMap = f.drops.get(h.map);
            d = onMap == null ? null : onMap.get(index);
            if (d == null) {
                return;
            }
            World.Bagged into = null;
            if (stacks(d.typeId)) {
                for (World.Bagged b : h.bag) {
                    if (b.typeId == d.typeId && b.slot >= 0) {
                        into = b;
                    }
                }
            }
            if (into != null) {
                ++into.count;
            } else {
                int slot = freeSlot(h);
                if (slot < 0) {
                    return;
                }
                into = new World.Bagged(f.nextItemId++, h.id, d.typeId, slot, 1);
                h.bag.add(into);
            }
            onMap.remove(index);
            Packet gone = new Packet(Protocol.REMOVE_PROJECTILE);
            gone.writeShort(d.index);
            for (Session s : session.others()) {
                WorldArea.tell(s, gone);
            }
            Packet p = new Packet(Protocol.UPDATE_PROJECTILE);
            p.writeShort(d.index);
            p.writeInt(h.id);
            Encode.item(p, into);
            session.send(p);
        }
    }

    private static boolean stacks(int typeId) {
        for (int[] range : STACKING) {
            if (typeId >= range[0] && typeId <= range[1]) {
                return true;
            }
        }
        return false;
    }

    private static int freeSlot(World.Hero h) {
        boolean[] used = new boolean[World.BAG_SIZE];
        for (World.Bagged b : h.bag) {
            if (b.slot >= 0 && b.slot < used.length) {
                used[b.slot] = true;
            }
        }
        for (int i = 0; i < used.length; ++i) {
            if (!used[i]) {
                return i;
            }
        }
        return -1;
    }

    /** A grown pet (category 99, with its stats): the item menu offers to bring it out (use) where it offers to evolve an ungrown one. */
    static boolean isPet(World.Bagged it) {
        return Items.template(it.typeId).category == 99 && !Items.options(it).isEmpty();
    }

    /** A grown pet's stats as the item menu reads them: hp for its level, then its picture (the cub's sprite) as the fifth value. */
    static String petStats(World.Bagged pet) {
        return "2," + 20 * pet.refine + ",0,0,3282";
    }

    /**
     * A potion or scroll from the bag is used up: hp potions (70, 71) heal and give regeneration
     * (buff 6), mp potions (72, 73) give mana and clarity (buff 7), scrolls (74, 75) vigor (buff 0).
     * A grown pet is brought out and stays in the bag: the pet's buff, the cub following its owner.
     * Other items are not the fights' business.
     */
    private boolean useItem(int itemId) throws IOException {
        World.Hero h = session.hero;
        World.Bagged it = null;
        for (World.Bagged b : h.bag) {
            if ((int) b.id == itemId) {
                it = b;
            }
        }
        if (it != null && isPet(it)) {
            addBuff(PET, CUB, PET_MS);
            return true;
        }
        if (it == null || it.typeId < 70 || it.typeId > 75) {
            return false;
        }
        boolean large = it.typeId % 2 == 1;
        if (it.typeId <= 71) {
            h.hp = Math.min(h.maxHp, h.hp + (large ? 200 : 50));
            addBuff(6, 5000);
        } else if (it.typeId <= 73) {
            h.mp = Math.min(h.maxMp, h.mp + (large ? 100 : 30));
            addBuff(7, 5000);
        } else {
            addBuff(0, 60000);
        }
        --it.count;
        Packet bag = new Packet(Protocol.APPLY_ITEM_UPDATES);
        bag.writeShort(1);
        if (it.count > 0) {
            Encode.item(bag, it);
        } else {
            h.bag.remove(it);
            Encode.item(bag, new World.Bagged(0, h.id, it.typeId, it.slot, 0));
        }
        session.send(bag);
        vitals(false, null);
        return true;
    }

    // ---- the arena: a match's two players fight it out

    /** A match being fought: its two sessions and where each came from (map, x, y). */
    private static final class Bout {
        final Market.Match match;
        final Session left;
        final Session right;
        final int[] leftFrom;
        final int[] rightFrom;

        Bout(Market.Match match, Session left, Session right) {
            this.match = match;
            this.left = left;
            this.right = right;
            leftFrom = new int[] {left.hero.map, left.hero.x, left.hero.y};
            rightFrom = new int[] {right.hero.map, right.hero.x, right.hero.y};
        }
    }

    private static final List<Bout> bouts = new ArrayList<>();

    /** The match the character is fighting, null when none. */
    private static Bout bout(World.Hero h) {
        synchronized (bouts) {
            for (Bout b : bouts) {
                if (b.match.left == h || b.match.right == h) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * When the match's countdown ends, its two players, when both are in the world and alive,
     * are taken to the arena, left and right, and both clients are told that both are on the
     * fighting team; else the match is left to the arena's own rule (Market.resolveMatches).
     */
    static void fightAt(Session from, Market.Match m) {
        later((int) Math.max(0, m.due - System.currentTimeMillis()), () -> {
            Session left = null;
            Session right = null;
            for (Session s : from.everyone()) {
                left = s.hero == m.left ? s : left;
                right = s.hero == m.right ? s : right;
            }
            if (left == null || right == null || m.left.hp <= 0 || m.right.hp <= 0 || bout(m.left) != null || bout(m.right) != null) {
                return;
            }
            synchronized (Market.state(from.world())) {
                if (m.result != 0) {
                    return;
                }
                m.result = -1; // being fought: the list shows VS, and the level rule leaves it
            }
            Bout b = new Bout(m, left, right);
            synchronized (bouts) {
                bouts.add(b);
            }
            move(left, ARENA, World.MAP_WIDTH / 3, World.GROUND);
            move(right, ARENA, 2 * World.MAP_WIDTH / 3, World.GROUND);
            teams(b, FIGHTING);
        });
    }

    /** The character leaves its map (the others there no longer see it) and enters that one at (x, y). */
    private static void move(Session s, int map, int x, int y) throws IOException {
        WorldArea.left(s);
        s.hero.map = map;
        s.hero.x = x;
        s.hero.y = y;
        s.enterMap();
    }

    /** Both clients of the match, and whoever else is on the arena, hear both players' team. */
    private static void teams(Bout b, int team) throws IOException {
        for (World.Hero h : new World.Hero[] {b.match.left, b.match.right}) {
            Packet p = new Packet(Protocol.HANDLE_SET_FLAG);
            p.writeInt(h.id);
            p.writeByte(team);
            List<Session> all = b.left.others();
            all.add(b.left);
            for (Session s : all) {
                WorldArea.tell(s, p);
            }
        }
    }

    /**
     * The player's skill hits its opponent: everyone there sees the blow (hp 0 carries where it
     * fell and why); a fallen opponent loses the match, the teams are taken back and both go back
     * to where they came from, the loser up again (the client shows no respawn window on the
     * arena).
     */
    private void strike(Bout b, World.Hero foe, int damage, boolean critical) throws IOException {
        World.Hero h = session.hero;
        foe.hp = Math.max(0, foe.hp - damage);
        Packet p = new Packet(Protocol.ON_BUILDING_HEALTH);
        p.writeInt(foe.id);
        p.writeInt(foe.mp);
        p.writeInt(foe.hp);
        p.writeBoolean(critical);
        if (foe.hp == 0) {
            Fighter f = fighter(foe);
            synchronized (f) {
                f.buffs.clear();
            }
            p.writeShort(foe.x);
            p.writeShort(foe.y);
            p.writeString("Defeated by " + h.name + " in the arena");
        }
        session.send(p);
        for (Session o : session.others()) {
            WorldArea.tell(o, p);
        }
        vitals(false, null);
        if (foe.hp > 0) {
            return;
        }
        synchronized (bouts) {
            bouts.remove(b);
        }
        synchronized (Market.state(session.world())) {
            Market.state(session.world()).finish(b.match, b.match.left == h);
        }
        teams(b, 0);
        later(HOME_MS, () -> {
            home(b.left, b.match.left, b.leftFrom);
            home(b.right, b.match.right, b.rightFrom);
        });
    }

    /** A player of a match that is over goes back from the arena to where it came from, a fallen one with full hp and mp. */
    private static void home(Session s, World.Hero h, int[] from) throws IOException {
        if (s.hero != h || h.map != ARENA) {
            return;
        }
        if (h.hp <= 0) {
            h.hp = h.maxHp;
            h.mp = h.maxMp;
            Packet p = new Packet(Protocol.ON_REFRESH);
            state(p, h);
            s.send(p); // alive first, so the reloaded map does not find the player dead
        }
        move(s, from[0], from[1], from[2]);
    }
}
