/*
 * Stand-in for the game server (see StandInServer): friends, party, enemies and mail.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every character's friends, enemies, party and mail (shared by all connections, keyed by
 * World.Hero) and answers the client's requests from that state; what changes for another
 * character goes to that character's connection when it is online.
 *
 * A character counts as online while its connection is in the world (Session.everyone); its
 * lists (friends, enemies, party, inbox) are sent to it once, at the first request any connection
 * makes of this part after it came.
 */
final class Social implements Area {

    /** Friend entry modes as the client reads them (GameState.mode): friends, asked, asking. */
    private static final int FRIEND = 0;
    private static final int ASKED = 1;
    private static final int ASKING = 2;
    /** The party size the client's roster treats as full (RosterList.isFull). */
    private static final int PARTY_MAX = 6;
    /** A mail's fee in gold, paid with the gold it carries (MailCompose's rule). */
    private static final long MAIL_FEE = 10;
    /** How long a mail is kept, in seconds. */
    private static final long MAIL_LIFE = 30L * 24 * 3600;

    /** A party: its members, the leader first, and the leader's ready flag. */
    private static final class Party {
        final List<World.Hero> members = new ArrayList<>();
        boolean ready;
    }

    /** A mail in a character's inbox. */
    private static final class Mail {
        final int id;
        final String sender;
        final String title;
        final String body;
        final long expiresAt;
        boolean read;
        long gold;
        World.Bagged item;

        Mail(int id, String sender, String title, String body) {
            this.id = id;
            this.sender = sender;
            this.title = title;
            this.body = body;
            this.expiresAt = System.currentTimeMillis() / 1000 + MAIL_LIFE;
        }
    }

    private static final Map<World.Hero, Session> online = new HashMap<>();
    private static final Map<World.Hero, Map<World.Hero, Integer>> friends = new HashMap<>();
    private static final Map<World.Hero, Set<World.Hero>> enemies = new HashMap<>();
    private static final Map<World.Hero, Party> parties = new HashMap<>();
    /** Party invitations waiting for an answer: invitee -> inviters. */
    private static final Map<World.Hero, Set<World.Hero>> invites = new HashMap<>();
    private static final Map<World.Hero, List<Mail>> inboxes = new HashMap<>();
    private static int nextMailId = 1;

    @Override
    public boolean handle(Session session, Packet p) throws IOException {
        World.Hero hero = session.hero;
        if (hero == null) {
            return false;
        }
        synchronized (Social.class) {
            arrived(session);
            switch (p.opcode) {
            case 41:
                if (p.getBytes().length == 0) {
                    createParty(hero);
                } else {
                    invite(session, hero, p.readString());
                }
                return true;
            case 42:
                toggleReady(hero);
                return true;
            case 43:
                sendRoster(session, parties.get(hero));
                return true;
            case 44:
                leave(hero);
                return true;
            case 45:
                sendParties(session, hero);
                return true;
            case 46:
                promote(hero, p.readString());
                return true;
            case 47:
                expelOrJoin(session, hero, p.readString());
                return true;
            case -101:
                acceptInvite(session, hero, p.readString());
                return true;
            case -103:
                declineInvite(hero, p.readString());
                return true;
            case 79:
                addFriend(session, hero, p.readString());
                return true;
            case 76:
                removeFriend(session, hero, p.readString());
                return true;
            case -18:
                toggleEnemy(session, hero, p.readString());
                return true;
            case 87:
                sendMail(session, hero, p);
                return true;
            case 88:
                deleteMails(session, hero, p);
                return true;
            case 96:
                markRead(hero, p.readInt());
                return true;
            case 95:
                claim(session, hero, p.readInt());
                return true;
            case -50:
                deleteAll(session, hero);
                return true;
            case -106:
                compose(session, hero, p.readString(), p.readString());
                return true;
            default:
                return false;
            }
        }
    }

    /** Whether the two characters are in one party (or are the same character). */
    static boolean sameParty(World.Hero a, World.Hero b) {
        synchronized (Social.class) {
            return a == b || parties.get(a) != null && parties.get(a) == parties.get(b);
        }
    }

    /** Every character in the world is online: each gets its lists before any change, its friends see it online. */
    static void arrived(Session session) throws IOException {
        synchronized (Social.class) {
            for (Session s : session.everyone()) {
                if (online.get(s.hero) != s) {
                    online.put(s.hero, s);
                    new Social().greet(s, s.hero);
                }
            }
        }
    }

    /** The character's connection left the world: its friends see it offline. */
    static void left(Session session) {
        synchronized (Social.class) {
            World.Hero hero = session.hero;
            if (hero == null || online.get(hero) != session) {
                return;
            }
            online.remove(hero);
            for (Map.Entry<World.Hero, Integer> e : friendsOf(hero).entrySet()) {
                Integer back = friendsOf(e.getKey()).get(hero);
                if (back != null) {
                    try {
                        sendTo(e.getKey(), buddyUpdate(hero.name, back, false));
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    // ---- the lists a character gets when it comes online

    private void greet(Session session, World.Hero hero) throws IOException {
        for (Map.Entry<World.Hero, Integer> e : friendsOf(hero).entrySet()) {
            Packet r = new Packet(Protocol.ADD_FRIEND_RECORD);
            r.writeString(e.getKey().name);
            r.writeByte(e.getValue());
            r.writeBoolean(online.containsKey(e.getKey()));
            session.send(r);
            // the friend sees this character online now
            Integer back = friendsOf(e.getKey()).get(hero);
            if (back != null) {
                sendTo(e.getKey(), buddyUpdate(hero.name, back, true));
            }
        }
        for (World.Hero enemy : enemiesOf(hero)) {
            Packet r = new Packet(Protocol.ADD_CONTACT);
            r.writeString(enemy.name);
            r.writeBoolean(online.containsKey(enemy));
            session.send(r);
        }
        if (parties.containsKey(hero)) {
            sendRoster(session, parties.get(hero));
        }
        sendInbox(session, hero);
    }

    // ---- party

    private void createParty(World.Hero hero) throws IOException {
        if (parties.containsKey(hero)) {
            return;
        }
        Party party = new Party();
        party.members.add(hero);
        parties.put(hero, party);
        sendRosterToAll(party);
    }

    /** The inviter leads (or starts) a party; the invitee is asked (showServerMessage). */
    private void invite(Session session, World.Hero hero, String name) throws IOException {
        World.Hero target = session.world().find(name);
        Party party = parties.get(hero);
        String refusal = null;
        if (target == null || target == hero) {
            refusal = "No such player: " + name;
        } else if (parties.containsKey(target)) {
            refusal = target.name + " is in a party already";
        } else if (party != null && (party.members.get(0) != hero || party.members.size() >= PARTY_MAX)) {
            refusal = "Only the leader of a party that is not full can invite";
        } else if (!online.containsKey(target)) {
            refusal = target.name + " is not online";
        }
        if (refusal != null) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, refusal));
            return;
        }
        if (party == null) {
            createParty(hero);
        }
        invites.computeIfAbsent(target, k -> new LinkedHashSet<>()).add(hero);
        Packet r = new Packet(Protocol.SHOW_SERVER_MESSAGE);
        r.writeString(hero.name);
        r.writeShort(hero.level);
        r.writeInt(60); // the invitation's time to answer, in seconds
        sendTo(target, r);
        session.send(notice(Protocol.ON_INFO_MESSAGE, target.name + " was invited"));
    }

    private void acceptInvite(Session session, World.Hero hero, String inviterName) throws IOException {
        World.Hero inviter = session.world().find(inviterName);
        Set<World.Hero> pending = invites.get(hero);
        if (inviter == null || pending == null || !pending.remove(inviter)) {
            return;
        }
        Party party = parties.get(inviter);
        if (party == null || parties.containsKey(hero) || party.members.size() >= PARTY_MAX) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, "The party can't be joined"));
            return;
        }
        join(hero, party);
    }

    private void declineInvite(World.Hero hero, String inviterName) throws IOException {
        Set<World.Hero> pending = invites.get(hero);
        for (Iterator<World.Hero> it = pending == null ? null : pending.iterator(); it != null && it.hasNext();) {
            World.Hero inviter = it.next();
            if (inviter.name.equalsIgnoreCase(inviterName)) {
                it.remove();
                sendTo(inviter, notice(Protocol.ON_INFO_MESSAGE, hero.name + " declined the invitation"));
            }
        }
    }

    private void join(World.Hero hero, Party party) throws IOException {
        party.members.add(hero);
        parties.put(hero, party);
        sendRosterToAll(party);
    }

    private void toggleReady(World.Hero hero) throws IOException {
        Party party = parties.get(hero);
        if (party != null && party.members.get(0) == hero) {
            party.ready = !party.ready;
            sendRosterToAll(party);
        }
    }

    private void leave(World.Hero hero) throws IOException {
        Party party = parties.remove(hero);
        if (party == null) {
            return;
        }
        party.members.remove(hero);
        sendTo(hero, roster(null));
        sendRosterToAll(party);
    }

    private void promote(World.Hero hero, String name) throws IOException {
        Party party = parties.get(hero);
        World.Hero member = party == null ? null : member(party, name);
        if (member != null && party.members.get(0) == hero) {
            party.members.remove(member);
            party.members.add(0, member);
            sendRosterToAll(party);
        }
    }

    /**
     * 47 with a name: the leader expels that member; a player without a party asks to join the
     * party that name leads (the requests tab), which works while it is neither full nor ready.
     */
    private void expelOrJoin(Session session, World.Hero hero, String name) throws IOException {
        Party party = parties.get(hero);
        if (party != null) {
            World.Hero member = member(party, name);
            if (member != null && member != hero && party.members.get(0) == hero) {
                party.members.remove(member);
                parties.remove(member);
                sendTo(member, roster(null));
                sendRosterToAll(party);
            }
            return;
        }
        World.Hero leader = session.world().find(name);
        Party theirs = leader == null ? null : parties.get(leader);
        if (theirs == null || theirs.members.get(0) != leader || theirs.ready || theirs.members.size() >= PARTY_MAX) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, "The party can't be joined"));
            return;
        }
        join(hero, theirs);
    }

    private static World.Hero member(Party party, String name) {
        for (World.Hero h : party.members) {
            if (h.name.equals(name)) {
                return h;
            }
        }
        return null;
    }

    /** The parties the player could ask to join (all but the player's own), as onMenuUpdate reads them. */
    private void sendParties(Session session, World.Hero hero) throws IOException {
        List<Party> list = new ArrayList<>();
        for (Party party : parties.values()) {
            if (!list.contains(party) && !party.members.contains(hero)) {
                list.add(party);
            }
        }
        Packet r = new Packet(Protocol.ON_MENU_UPDATE);
        r.writeByte(list.size());
        for (Party party : list) {
            r.writeBoolean(party.ready);
            r.writeByte(party.members.size());
            member(r, party.members.get(0));
        }
        session.send(r);
    }

    private void sendRosterToAll(Party party) throws IOException {
        for (World.Hero h : party.members) {
            sendTo(h, roster(party));
        }
    }

    private void sendRoster(Session session, Party party) throws IOException {
        session.send(roster(party));
    }

    /** The party as onFilterUpdate reads it; no party is an empty roster. */
    private static Packet roster(Party party) throws IOException {
        Packet r = new Packet(Protocol.ON_FILTER_UPDATE);
        r.writeBoolean(party != null && party.ready);
        r.writeByte(party == null ? 0 : party.members.size());
        for (int i = 0; party != null && i < party.members.size(); ++i) {
            member(r, party.members.get(i));
        }
        return r;
    }

    private static void member(Packet r, World.Hero h) throws IOException {
        r.writeByte(h.characterClass);
        r.writeByte(h.level);
        r.writeShort(h.characterClass); // icon
        r.writeString(h.name);
    }

    // ---- friends and enemies

    private static Map<World.Hero, Integer> friendsOf(World.Hero hero) {
        return friends.computeIfAbsent(hero, k -> new LinkedHashMap<>());
    }

    private static Set<World.Hero> enemiesOf(World.Hero hero) {
        return enemies.computeIfAbsent(hero, k -> new LinkedHashSet<>());
    }

    /** Asks the named character to be a friend, or accepts that character's request. */
    private void addFriend(Session session, World.Hero hero, String name) throws IOException {
        World.Hero target = session.world().find(name);
        if (target == null || target == hero) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, "No such player: " + name));
            return;
        }
        Map<World.Hero, Integer> mine = friendsOf(hero);
        Map<World.Hero, Integer> theirs = friendsOf(target);
        Integer mode = mine.get(target);
        if (mode != null && mode == ASKING) {
            mine.put(target, FRIEND);
            theirs.put(hero, FRIEND);
            session.send(buddyUpdate(target.name, FRIEND, online.containsKey(target)));
            sendTo(target, buddyUpdate(hero.name, FRIEND, true));
        } else if (mode != null) {
            session.send(notice(Protocol.ON_INFO_MESSAGE, target.name + " is on the list already"));
        } else {
            mine.put(target, ASKED);
            theirs.put(hero, ASKING);
            Packet r = new Packet(Protocol.ADD_FRIEND_RECORD);
            r.writeString(target.name);
            r.writeByte(ASKED);
            r.writeBoolean(online.containsKey(target));
            session.send(r);
            Packet t = new Packet(Protocol.ON_BUDDY_ADD);
            t.writeString(hero.name);
            t.writeByte(ASKING);
            sendTo(target, t);
        }
    }

    /** Removes a friend, declines a request or withdraws one: both sides lose the entry. */
    private void removeFriend(Session session, World.Hero hero, String name) throws IOException {
        World.Hero target = session.world().find(name);
        if (target == null || friendsOf(hero).remove(target) == null) {
            return;
        }
        friendsOf(target).remove(hero);
        Packet r = new Packet(Protocol.ON_BUDDY_REMOVE);
        r.writeString(target.name);
        session.send(r);
        Packet t = new Packet(Protocol.ON_BUDDY_REMOVE);
        t.writeString(hero.name);
        sendTo(target, t);
    }

    private static Packet buddyUpdate(String name, int mode, boolean isOnline) throws IOException {
        Packet r = new Packet(Protocol.ON_BUDDY_UPDATE);
        r.writeString(name);
        r.writeByte(mode);
        r.writeBoolean(isOnline);
        return r;
    }

    /** -18: a name on the enemy list is taken off it, any other character is put on it. */
    private void toggleEnemy(Session session, World.Hero hero, String name) throws IOException {
        World.Hero target = session.world().find(name);
        if (target == null || target == hero) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, "No such player: " + name));
            return;
        }
        if (enemiesOf(hero).remove(target)) {
            Packet r = new Packet(Protocol.REMOVE_CONTACT);
            r.writeString(target.name);
            session.send(r);
        } else {
            enemiesOf(hero).add(target);
            Packet r = new Packet(Protocol.ADD_CONTACT);
            r.writeString(target.name);
            r.writeBoolean(online.containsKey(target));
            session.send(r);
        }
    }

    // ---- mail

    private static List<Mail> inboxOf(World.Hero hero) {
        return inboxes.computeIfAbsent(hero, k -> new ArrayList<>());
    }

    /**
     * 87: receiver, title, text, gold, bag slot or -1. The fee and the gold are paid from the
     * sender's gold, an attached item leaves the sender's bag; the mail goes to the receiver's
     * inbox. The sender gets its gold and the cleared form (clearHistory).
     */
    private void sendMail(Session session, World.Hero hero, Packet p) throws IOException {
        String receiver = p.readString();
        String title = p.readString();
        String body = p.readString();
        long gold = p.readLong();
        int slot = p.readInt();
        World.Hero target = session.world().find(receiver.trim());
        World.Bagged item = null;
        for (World.Bagged b : hero.bag) {
            if (slot >= 0 && b.slot == slot) {
                item = b;
            }
        }
        String refusal = null;
        if (target == null) {
            refusal = "No such player: " + receiver;
        } else if (gold < 0 || hero.gold < MAIL_FEE + gold) {
            refusal = "Not enough gold";
        } else if (slot >= 0 && item == null) {
            refusal = "No item in that slot";
        }
        if (refusal != null) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, refusal));
            return;
        }
        hero.gold -= MAIL_FEE + gold;
        Mail mail = new Mail(nextMailId++, hero.name, title, body);
        mail.gold = gold;
        if (item != null) {
            hero.bag.remove(item);
            mail.item = item;
        }
        inboxOf(target).add(mail);
        Packet g = new Packet(Protocol.SYNC_LONG_FLAG_OFF);
        g.writeLong(hero.gold);
        g.writeBoolean(false);
        session.send(g);
        Packet r = new Packet(Protocol.CLEAR_HISTORY);
        r.writeInt((int) hero.gems);
        r.writeInt((int) hero.coins);
        r.writeShort(item == null ? -1 : slot);
        session.send(r);
        Session to = online.get(target);
        if (to != null) {
            sendInbox(to, target);
        }
    }

    private void markRead(World.Hero hero, int id) {
        for (Mail m : inboxOf(hero)) {
            if (m.id == id) {
                m.read = true;
            }
        }
    }

    /** 88: the listed mails are deleted, except those still carrying something. */
    private void deleteMails(Session session, World.Hero hero, Packet p) throws IOException {
        int n = p.readInt();
        Set<Integer> ids = new LinkedHashSet<>();
        for (int i = 0; i < n; ++i) {
            ids.add(p.readInt());
        }
        inboxOf(hero).removeIf(m -> ids.contains(m.id) && !carries(m));
        sendInbox(session, hero);
    }

    /** -50: every mail that carries nothing is deleted. */
    private void deleteAll(Session session, World.Hero hero) throws IOException {
        inboxOf(hero).removeIf(m -> !carries(m));
        sendInbox(session, hero);
    }

    private static boolean carries(Mail m) {
        return m.gold > 0 || m.item != null;
    }

    /** 95: the mail's gold and item go to the character; the mail then carries nothing. */
    private void claim(Session session, World.Hero hero, int id) throws IOException {
        Mail mail = null;
        for (Mail m : inboxOf(hero)) {
            if (m.id == id) {
                mail = m;
            }
        }
        if (mail == null || !carries(mail)) {
            return;
        }
        if (mail.item != null) {
            int slot = freeSlot(hero);
            if (slot < 0) {
                session.send(notice(Protocol.ON_ERROR_MESSAGE, "The bag is full"));
                return;
            }
            World.Bagged it = mail.item;
            it.slot = slot;
            hero.bag.add(it);
            mail.item = null;
            Packet r = new Packet(Protocol.APPLY_ITEM_UPDATES);
            r.writeShort(1);
            Encode.item(r, it);
            session.send(r);
        }
        if (mail.gold > 0) {
            hero.gold += mail.gold;
            mail.gold = 0;
            Packet g = new Packet(Protocol.SYNC_LONG_FLAG_OFF);
            g.writeLong(hero.gold);
            g.writeBoolean(true);
            session.send(g);
        }
        sendInbox(session, hero);
    }

    private static int freeSlot(World.Hero hero) {
        for (int slot = 0; slot < World.BAG_SIZE; ++slot) {
            boolean used = false;
            for (World.Bagged b : hero.bag) {
                used |= b.slot == slot;
            }
            if (!used) {
                return slot;
            }
        }
        return -1;
    }

    /** The inbox as updateItemList reads it (MailEntry.readFrom per mail). */
    private static void sendInbox(Session session, World.Hero hero) throws IOException {
        List<Mail> inbox = inboxOf(hero);
        inbox.removeIf(m -> m.expiresAt < System.currentTimeMillis() / 1000);
        Packet r = new Packet(Protocol.UPDATE_ITEM_LIST);
        r.writeShort(inbox.size());
        for (Mail m : inbox) {
            r.writeInt(m.id);
            r.writeString(m.sender);
            r.writeString(m.title);
            r.writeString(m.body);
            r.writeBoolean(m.read);
            r.writeLong(m.expiresAt);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeInt(0);
            r.writeLong(m.gold);
            r.writeBoolean(m.item != null);
            if (m.item != null) {
                Encode.item(r, m.item);
            }
        }
        session.send(r);
    }

    // ---- the two-field form

    /** -106: a name and a short text; the text goes to that character as a private message. */
    private void compose(Session session, World.Hero hero, String name, String text) throws IOException {
        World.Hero target = session.world().find(name.trim());
        if (target == null) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, "No such player: " + name));
            return;
        }
        Packet r = new Packet(Protocol.ON_PRIVATE_MESSAGE);
        r.writeString(hero.name);
        r.writeString(text);
        r.writeString(target.name);
        if (!sendTo(target, r)) {
            session.send(notice(Protocol.ON_ERROR_MESSAGE, target.name + " is not online"));
        }
    }

    // ---- sending

    /** Sends to the character's connection if it is online; false when it is not (or has gone). */
    private static boolean sendTo(World.Hero hero, Packet p) {
        Session s = online.get(hero);
        if (s == null) {
            return false;
        }
        try {
            s.send(p);
            return true;
        } catch (IOException e) {
            online.remove(hero);
            return false;
        }
    }

    /** A chat line from the system (onInfoMessage / onErrorMessage: sender, text). */
    private static Packet notice(byte kind, String text) throws IOException {
        Packet r = new Packet(kind);
        r.writeString("System");
        r.writeString(text);
        return r;
    }
}
