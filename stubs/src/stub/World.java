/*
 * Stand-in for the game server (see StandInServer): its in-memory state.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts and their characters, kept while the stand-in runs.
 */
public final class World {

    /** An account: a name, its password and its characters. */
    public static final class Account {
        public final String name;
        public String password;
        public final List<Hero> heroes = new ArrayList<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    /** A character of an account. */
    public static final class Hero {
        public final int id;
        public final String name;
        public final int characterClass;
        public int level = 1;
        public long experience;
        public int map = 1;
        public int x = 100;
        public int y = GROUND;
        public int hp = 100;
        public int maxHp = 100;
        public int mp = 50;
        public int maxMp = 50;
        public long gold = 1000;
        public long gems;
        public long coins;
        /** Skill ids: the first is the one selected. */
        public int[] skills = {1, 2, 3};
        public final List<Bagged> bag = new ArrayList<>();
        /** When the character's client last said it is there (its heartbeat), 0 before. */
        public long lastHeard;
        /** The main quest: the stage (an index of the stages), its step and how many of that step are done. */
        public int stage;
        public int step;
        public int count;
        /** The event task (the side task of type 5): slay one monster of this kind; 1 once done. */
        public int eventKind = 1;
        public int eventProgress;

        Hero(int id, String name, int characterClass) {
            this.id = id;
            this.name = name;
            this.characterClass = characterClass;
        }
    }

    /** An item in a character's bag. */
    public static final class Bagged {
        public final long id;
        public final long owner;
        public int typeId;
        public int slot;
        public int count;
        public int refine;

        Bagged(long id, long owner, int typeId, int slot, int count) {
            this.id = id;
            this.owner = owner;
            this.typeId = typeId;
            this.slot = slot;
            this.count = count;
        }
    }

    /** A monster on a map. */
    public static final class Mob {
        public final int id;
        public final int kind;
        public int x;
        public int y;
        public int hp;
        public int maxHp;
        public int level;
        /** Where it was put: it wanders near there (Combat.roam). */
        public final int spawnX;
        /** The character that hit it last, whom it goes after; null when none. */
        public Hero attacker;

        Mob(int id, int kind, int x, int y, int hp, int level) {
            this.id = id;
            this.kind = kind;
            this.x = spawnX = x;
            this.y = y;
            this.hp = this.maxHp = hp;
            this.level = level;
        }
    }

    /** Slots in a bag. */
    public static final int BAG_SIZE = 40;
    /** The maps' size, the same for every map: the client's portal table puts the ways out 20 from the sides of a map this wide. */
    public static final int MAP_WIDTH = 1200;
    public static final int MAP_HEIGHT = 600;
    /** The top of the maps' ground, where characters stand and the ways out are. */
    public static final int GROUND = 300;
    private long nextItemId = 1;
    private final Map<Integer, List<Mob>> mobs = new LinkedHashMap<>();

    /** The monsters of a map, placed the first time it is asked for. */
    public synchronized List<Mob> mobs(int map) {
        List<Mob> list = mobs.get(map);
        if (list == null) {
            list = new ArrayList<>();
            if (map != 0 && map != Combat.ARENA) { // the town and the arena have none
                for (int i = 0; i < 4; ++i) {
                    list.add(new Mob(map * 100 + i, i % 3, 300 + i * 200, GROUND, 60 + 20 * map, map * 3));
                }
            }
            mobs.put(map, list);
        }
        return list;
    }

    /**
     * A way between two maps, one row of the client's portal table (data/tables.txt,
     * portalTable): map A with its portal's place and entry spot, then map B with its own.
     */
    public static final class Link {
        public final int mapA, xA, entryXA, entryYA, mapB, xB, entryXB, entryYB;

        Link(int[] row) {
            mapA = row[0];
            xA = row[1];
            entryXA = row[3];
            entryYA = row[4];
            mapB = row[5];
            xB = row[6];
            entryXB = row[8];
            entryYB = row[9];
        }
    }

    /** The ways between maps, read from the table the client reads them from. */
    public final List<Link> links = new ArrayList<>();

    public World() {
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                World.class.getResourceAsStream("/data/tables.txt"), java.nio.charset.StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("stages")) {
                    readStage(Integer.parseInt(f[1]), line);
                }
                if (f[0].equals("portalTable") && f.length >= 12) {
                    int[] row = new int[f.length - 2];
                    for (int i = 0; i < row.length; ++i) {
                        row[i] = Integer.parseInt(f[i + 2]);
                    }
                    links.add(new Link(row));
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in: no portal table: " + e);
        }
    }

    /**
     * Moves the character off its map's side (2 right, 3 left) through the portal on that side
     * half of the map onto the map behind it, at that map's entry spot. False, and the character
     * stays, when no way leaves that side.
     */
    public synchronized boolean leaveMap(Hero h, int side) {
        for (Link l : links) {
            if (l.mapA == h.map && (side == 2) == (l.xA > MAP_WIDTH / 2)) {
                h.map = l.mapB;
                h.x = l.entryXB;
                h.y = l.entryYB;
                return true;
            }
            if (l.mapB == h.map && (side == 2) == (l.xB > MAP_WIDTH / 2)) {
                h.map = l.mapA;
                h.x = l.entryXA;
                h.y = l.entryYA;
                return true;
            }
        }
        return false;
    }

    public static final int MAX_HEROES = 3;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextHeroId = 1;

    /** The account of that name, made on its first login. */
    public synchronized Account login(String name, String password) {
        Account a = accounts.get(name.toLowerCase());
        if (a == null) {
            a = new Account(name, password);
            accounts.put(name.toLowerCase(), a);
        }
        return a;
    }

    /** Makes a character; null when the account is full or the name is taken or empty. */
    public synchronized Hero create(Account account, String name, int characterClass) {
        name = name == null ? "" : name.trim();
        if (name.length() == 0 || name.length() > 12 || account.heroes.size() >= MAX_HEROES || find(name) != null) {
            return null;
        }
        Hero h = new Hero(nextHeroId++, name, characterClass);
        // A new character starts with two small potions of each kind and a starter sword.
        h.bag.add(new Bagged(nextItemId++, h.id, 70, 0, 2));
        h.bag.add(new Bagged(nextItemId++, h.id, 72, 1, 2));
        h.bag.add(new Bagged(nextItemId++, h.id, 41, 2, 1));
        account.heroes.add(h);
        return h;
    }

    public synchronized Hero find(String name) {
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.name.equalsIgnoreCase(name)) {
                    return h;
                }
            }
        }
        return null;
    }

    // ---- the main quest

    /** A step of a main-quest stage as the client's data file lists it (stages ... steps=). */
    public static final class Step {
        /** 0 walk to (x, y) on mapId; 2 slay the monster of id targetId there. */
        public int type;
        public int targetId = -1;
        public int mapId;
        public int x;
        public int y;
        public int requiredCount = 1;
    }

    /** The steps of each stage by its index; a stage not listed has none. */
    public final Map<Integer, List<Step>> stages = new LinkedHashMap<>();

    /** Where the character who gives and takes back each stage stands: map, x, y, its id, and the stage's required level, by the stage's index. */
    public final Map<Integer, int[]> stageGivers = new LinkedHashMap<>();

    /** A stage's record: the giver's place and id (mapId=, x=, y=, npcId=), its level (requiredLevel=) and its steps (steps=). */
    private void readStage(int stage, String line) {
        int[] at = new int[5];
        String[] names = {"mapId", "x", "y", "npcId", "requiredLevel"};
        for (int i = 0; i < names.length; ++i) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(" " + names[i] + "=(-?\\d+)").matcher(line);
            at[i] = m.find() ? Integer.parseInt(m.group(1)) : 0;
        }
        stageGivers.put(stage, at);
        List<Step> steps = new ArrayList<>();
        int from = line.indexOf("steps=");
        for (String record : from < 0 ? new String[0] : line.substring(from + 6).split(";")) {
            Step st = new Step();
            for (String pair : record.split(",")) {
                String[] kv = pair.split(":", 2);
                String v = kv.length > 1 ? kv[1].trim() : "";
                switch (kv[0].trim()) {
                case "type": st.type = Integer.parseInt(v); break;
                case "targetId": st.targetId = Integer.parseInt(v); break;
                case "mapId": st.mapId = Integer.parseInt(v); break;
                case "x": st.x = Integer.parseInt(v); break;
                case "y": st.y = Integer.parseInt(v); break;
                case "requiredCount": st.requiredCount = Integer.parseInt(v); break;
                default: break;
                }
            }
            steps.add(st);
        }
        stages.put(stage, steps);
    }

    /** All the steps of the character's stage are done (it goes back to the stage's giver). */
    public synchronized boolean stageDone(Hero h) {
        List<Step> steps = stages.get(h.stage);
        return stageGivers.containsKey(h.stage) && h.step >= (steps == null ? 0 : steps.size());
    }

    /** The character's current step, null before the first or past the last step of its stage. */
    public synchronized Step step(Hero h) {
        List<Step> steps = stages.get(h.stage);
        return steps != null && h.step >= 0 && h.step < steps.size() ? steps.get(h.step) : null;
    }
}
