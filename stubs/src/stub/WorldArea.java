/*
 * Stand-in for the game server (see StandInServer): moving on the map, chat, other players and the heartbeat.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.IOException;

final class WorldArea implements Area {

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        switch (p.opcode) {
        case -38: // the keep-alive while a map loads (empty; with a body it is a fusion, Items')
            if (p.getBytes().length > 0) {
                return false;
            }
        case -87: // the world's heartbeat, every 300 s
            if (session.hero != null) {
                session.hero.lastHeard = System.currentTimeMillis();
            }
            return true;
        case 21:
            mapChat(session, p.readString());
            return true;
        case 22: // channel 1, or 9 with the flag: no handler of the client files a line under them
            p.readBoolean();
            p.readString();
            return true;
        case 23:
            toEveryone(session, Protocol.ON_INFO_MESSAGE, p.readString());
            return true;
        case 24:
            toEveryone(session, Protocol.ON_WARN_MESSAGE, p.readString());
            return true;
        case 25:
            toEveryone(session, Protocol.ON_ERROR_MESSAGE, p.readString());
            return true;
        case 26: // the party channel: the party's members hear it (one in no party, itself)
            String said = p.readString();
            Packet r = line(Protocol.ON_NOTICE_MESSAGE, session.hero.name, said);
            for (Session s : session.everyone()) {
                if (Social.sameParty(session.hero, s.hero)) {
                    hear(s, r, session.hero.name, said);
                }
            }
            return true;
        case 27:
            toEveryone(session, Protocol.ON_DEBUG_MESSAGE, p.readString());
            return true;
        case -59:
            toEveryone(session, Protocol.ON_SYSTEM_NOTICE, p.readString());
            return true;
        case 28:
            whisper(session, p.readString());
            return true;
        case Protocol.WALK:
            walk(session, p.readShort(), p.readShort(), p.readShort(), p.readShort());
            return true;
        case Protocol.LEAVE_MAP:
            leaveMap(session, p.readByte());
            return true;
        default:
            return false;
        }
    }

    /** Said on channel 0: the characters on the speaker's map hear it (the speaker too). */
    private static void mapChat(Session from, String text) {
        Packet r = line(Protocol.ON_WHISPER, from.hero.name, text);
        hear(from, r, from.hero.name, text);
        for (Session s : from.others()) {
            hear(s, r, from.hero.name, text);
        }
    }

    /** Said on a channel every character hears. */
    private static void toEveryone(Session from, byte command, String text) {
        Packet r = line(command, from.hero.name, text);
        for (Session s : from.everyone()) {
            hear(s, r, from.hero.name, text);
        }
    }

    /**
     * "/name: text" (the client puts the name in front): the named character and the sender get
     * the line with both names; the sender alone hears it when nobody of that name is in the world.
     */
    private static void whisper(Session from, String line) {
        int colon = line.indexOf(": ");
        String name = colon < 0 ? "" : line.substring(0, colon).replace("/", "");
        String text = colon < 0 ? line : line.substring(colon + 2);
        Session to = null;
        for (Session s : from.everyone()) {
            if (s.hero.name.equalsIgnoreCase(name)) {
                to = s;
            }
        }
        if (to == null) {
            tell(from, line(Protocol.ON_ERROR_MESSAGE, name, "is not in the world"));
            return;
        }
        Packet r = line(Protocol.ON_PRIVATE_MESSAGE, from.hero.name, text);
        r.writeString(to.hero.name);
        hear(to, r, from.hero.name, text);
        if (to != from) {
            hear(from, r, from.hero.name, text);
        }
    }

    /** The chat lines passed on to each character ("sender: text"), oldest first: its chat log (UI 98). */
    static final java.util.Map<World.Hero, java.util.List<String>> heard = new java.util.WeakHashMap<>();

    /** Passes a chat line on to that client and keeps it in its character's chat log. */
    private static void hear(Session to, Packet r, String sender, String text) {
        synchronized (heard) {
            heard.computeIfAbsent(to.hero, h -> new java.util.ArrayList<>()).add(sender + ": " + text);
        }
        tell(to, r);
    }

    private static Packet line(byte command, String sender, String text) {
        Packet r = new Packet(command);
        r.writeString(sender);
        r.writeString(text);
        return r;
    }

    /** How near the client's walk to an NPC stops and talks to it (GameWorld.range, 33). */
    private static final int TALK_REACH = 33;

    /**
     * The character walks to (x, y) from (atX, atY), where it stands now (its client tells where a
     * walk ends with a walk to there): the others on its map see it go. Standing at a walk step's
     * place does the step; within talking reach of the stage's giver, with the stage done at its required
     * level, hands it in.
     */
    private static void walk(Session from, short x, short y, short atX, short atY) throws IOException {
        from.hero.x = atX;
        from.hero.y = atY;
        World.Step step = from.world().step(from.hero);
        if (step != null && step.type == 0 && step.mapId == from.hero.map && Math.abs(atX - step.x) <= 8 && Math.abs(atY - step.y) <= 8) {
            stepDone(from);
        }
        int[] giver = from.world().stageGivers.get(from.hero.stage);
        if (from.world().stageDone(from.hero) && Items.level(from.hero) >= giver[4] && giver[0] == from.hero.map
                && (int) Math.hypot(atX - giver[1], atY - giver[2]) <= TALK_REACH) {
            // back at the stage's giver at the stage's level (where the client stops to talk to it, measured as it
            // measures, Util.distance rounding down): the stage is handed in and the next one begins
            from.hero.stage++;
            from.hero.step = 0;
            from.hero.count = 0;
            tell(from, mainQuest(from.hero));
        }
        for (Session s : from.others()) {
            Packet r = new Packet(Protocol.APPLY_MOVE);
            r.writeInt(from.hero.id);
            r.writeShort(x);
            r.writeShort(y);
            tell(s, r);
        }
    }

    /** The character walked off its map's side: it goes through the way there, if there is one, onto the next map. */
    private static void leaveMap(Session from, byte side) throws IOException {
        int map = from.hero.map;
        if (from.world().leaveMap(from.hero, side)) {
            gone(from, map);
            from.enterMap();
        }
    }

    /** The client left the world (or chose another character): the others on its map no longer see it. */
    static void left(Session from) throws IOException {
        if (from.hero != null) {
            gone(from, from.hero.map);
        }
    }

    private static void gone(Session from, int map) {
        for (Session s : from.everyone()) {
            if (s != from && s.hero.map == map) {
                Packet r = new Packet(Protocol.REMOVE_ENTITY);
                r.writeInt(from.hero.id);
                tell(s, r);
            }
        }
    }

    /** The UI codes (handleMessage2) whose screen reads nothing more than the code. */
    private static final java.util.Set<Integer> PLAIN_SCREENS = new java.util.HashSet<>(java.util.Arrays.asList(
            51, 52, 53, 55, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 75, 76, 78, 79, 80, 81, 82, 83, 84, 85,
            90, 94, 95, 96, 97, 99, 100, 103, 104));

    /**
     * A request no part took. A window asked for with packet 122 (int code) whose screen needs no
     * data is opened with the same code (handleMessage2); the parts answer the ones with data.
     */
    static boolean unclaimed(Session from, Packet p) throws IOException {
        if (p.opcode == 122 && p.getBytes().length == 4) {
            int code = p.readInt();
            if (PLAIN_SCREENS.contains(code)) {
                Packet r = new Packet(Protocol.HANDLE_MESSAGE2);
                r.writeByte(code);
                from.send(r);
                return true;
            }
        }
        return false;
    }

    /** Sends to a client; one that is gone misses it. */
    /** Sends p to that client; one that left is passed over. */
    static void tell(Session to, Packet p) {
        try {
            to.send(p);
        } catch (IOException e) {
        }
    }

    // ---- the quests: the main quest's stage and step (108) and the event task (106)

    /**
     * The character's quests as it enters a map: the event task (106 type 5: its progress byte and
     * the monster kind) and then the main quest (108: stage, step, count), so the tracker, which
     * turns to the side view on a side task, ends on the main quest.
     */
    static void quests(Session s) throws IOException {
        tell(s, eventTask(s.hero));
        tell(s, mainQuest(s.hero));
    }

    private static Packet eventTask(World.Hero h) throws IOException {
        Packet r = new Packet(Protocol.HANDLE_EFFECT_UPDATE);
        r.writeByte(5);
        r.writeByte(0);
        r.writeByte(h.eventProgress);
        r.writeShort(h.eventKind);
        return r;
    }

    private static Packet mainQuest(World.Hero h) throws IOException {
        Packet r = new Packet(Protocol.HANDLE_SLOT_UPDATE);
        r.writeShort(h.stage);
        r.writeByte(h.step);
        r.writeShort(h.count);
        return r;
    }

    /** One more of the current step done: at its count the next step begins; the client is told. */
    private static void stepDone(Session s) throws IOException {
        World.Hero h = s.hero;
        if (++h.count >= s.world().step(h).requiredCount) {
            h.step++;
            h.count = 0;
        }
        tell(s, mainQuest(h));
    }

    /** The monsters standing on the character's map (a copy). */
    static java.util.List<World.Mob> standing(Session s) {
        java.util.List<World.Mob> list = new java.util.ArrayList<>();
        if (s.hero != null) {
            java.util.List<World.Mob> mobs = s.world().mobs(s.hero.map);
            synchronized (mobs) {
                for (World.Mob m : mobs) {
                    if (m.hp > 0) {
                        list.add(m);
                    }
                }
            }
        }
        return list;
    }

    /** Of the monsters that stood, the ones now slain: the hunt step's monster and the event task's kind count. */
    static void slain(Session s, java.util.List<World.Mob> standing) throws IOException {
        for (World.Mob m : standing) {
            if (m.hp > 0 || s.hero == null) {
                continue;
            }
            World.Step step = s.world().step(s.hero);
            if (step != null && step.type == 2 && step.targetId == m.id) {
                stepDone(s);
            }
            if (m.kind == s.hero.eventKind && s.hero.eventProgress < 1) {
                s.hero.eventProgress = 1;
                tell(s, eventTask(s.hero));
            }
        }
    }
}
