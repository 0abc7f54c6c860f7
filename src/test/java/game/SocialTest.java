/*
 * Drives the social windows end to end: each test calls enter(), which makes a fresh player in the
 * world and connects a Peer over a raw socket to the same local server. Windows are worked by
 * calling their onAction and onValueChanged with synthetic Event2 objects built by row() and
 * button(), always on the application thread through on(). Results are checked by waiting on
 * GameWorld state with Headless.await, or by reading what the Peer receives with expect(). The
 * static counter gives every test new names, so server state left by earlier tests cannot collide.
 * tearDown closes the peer and the world's windows, so every test must have called enter() first.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.text.Texts;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import org.junit.After;
import org.junit.Test;

/**
 * Friends, party, enemies, mail and the two-field form, driven through their windows as a player
 * would, against the stand-in; the other character is a second connection (Peer) speaking the
 * client's protocol.
 */
public class SocialTest {

    /**
     * Incremented before each use in enter(), so the first test gets "soc1" and "peer1", the
     * second "soc2" and "peer2"; being static, names keep growing for the whole run and the server
     * never sees one twice.
     */
    private static int count;
    /**
     * Set only by enter(); tearDown dereferences it, so a test that never calls enter() fails in
     * tearDown with a NullPointerException.
     */
    private Peer peer;

    /** Another character in the world on the stand-in. */
    static final class Peer {
        final String name;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        Peer(String name) throws Exception {
            this.name = name;
            // Connects to the same server port that Headless uses for the player, so both
            // characters share one world.
            socket = new Socket("localhost", Headless.server().port());
            // A 5 second read timeout makes expect() throw instead of hanging forever when the
            // awaited packet never comes.
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            // The login goes first, then character creation (an int 0 and the name), then
            // selection of slot 0, then a bare packet 43; the server is assumed to take them in
            // this order on one connection.
            send(-113, name);
            Packet create = new Packet(Protocol.CREATE_CHARACTER);
            create.writeInt(0);
            create.writeString(name);
            send(create);
            Packet select = new Packet((byte) -127);
            select.writeInt(0);
            send(select);
            send(new Packet((byte) 43));
            // Blocks until ON_FILTER_UPDATE arrives, dropping everything before it, so the
            // constructor returns only once the peer is in the world and tests can message it at
            // once without a race.
            expect(Protocol.ON_FILTER_UPDATE); // its party: the stand-in has it in the world
        }

        /**
         * For packets whose whole body is one string; op is narrowed to a byte, so only values in
         * -128..127 keep their value.
         */
        void send(int op, String text) throws IOException {
            Packet p = new Packet((byte) op);
            p.writeString(text);
            send(p);
        }

        void send(Packet p) throws IOException {
            // Wire framing shared with expect() and WorldTest.Other: one opcode byte, a 4-byte
            // big-endian length from DataOutputStream, then the body.
            out.writeByte(p.opcode);
            out.writeInt(p.getBytes().length);
            out.write(p.getBytes());
            out.flush();
        }

        /** The next packet of that command the stand-in sends this character. */
        Packet expect(byte op) throws IOException {
            // Every packet of another opcode is read and thrown away; a packet skipped here cannot
            // be read later, so a test awaiting two opcodes must expect them in the order they
            // arrive.
            while (true) {
                byte got = in.readByte();
                // The length prefix sizes the buffer, and readFully blocks until the whole body is
                // in, which keeps the stream aligned on the next opcode byte.
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                if (got == op) {
                    return new Packet(got, b);
                }
            }
        }
    }

    /** A player in the world and a peer; the player's only friend or enemy will be the peer (row 0). */
    private GameWorld enter() throws Exception {
        // A new character name every call, for example "soc3" on the third call in the run.
        Headless.enterWorld("soc" + ++count);
        GameWorld world = GameWorld.getInstance();
        GameInputHandler frames = new GameInputHandler();
        // Frames are advanced by hand because nothing else runs the game loop here; the wait ends
        // once the world reports ready.
        Headless.await("the world takes commands", () -> {
            Game.getInstance().advanceFrame();
            frames.updateGame();
            return world.isReady();
        });
        // Empties the friend and enemy lists, so the peer added later is the only entry and sits
        // at row 0, the row the tests tap.
        on(() -> {
            world.buddies.clear();
            world.queue2.clear();
        });
        // The peer joins only after the player is ready, so the player's world is there to see it
        // enter.
        peer = new Peer("peer" + count);
        return world;
    }

    /** The peer leaves; the world is left without the windows opened. */
    @After
    public void tearDown() throws Exception {
        // Closing the socket is how the peer leaves; closeAll runs on the app thread like every
        // other UI change.
        peer.socket.close();
        on(() -> GameWorld.getInstance().closeAll());
    }

    /** Runs r on the application's thread; what it throws is thrown here. */
    private static void on(Runnable r) throws Exception {
        // A one-element array lets the lambda, which runs on another thread, hand its failure
        // back.
        Throwable[] failed = {null};
        Headless.onAppThread(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        // Wrapping in AssertionError makes anything r threw, a failed assert included, fail the
        // test on the test thread with the cause kept.
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    /**
     * Read from the test thread, and only after on() has returned, so the window a just-run action
     * pushed is on top.
     */
    private static Screen top() {
        return GameWorld.getInstance().topScreen;
    }

    /** A tap on a row of a list (or tab strip) with that click id. */
    private static Event2 row(int id, int row, Listener target) {
        // A throwaway ScrollBar with row + 1 items, so hoveredIndex = row is in range (row 2 gives
        // three items, index 2); the target reads the tapped row from its source's hoveredIndex.
        ScrollBar list = new ScrollBar((byte) 1, 0, 0, 10, 10, 10, row + 1);
        list.hoveredIndex = row;
        return new Event2(id, 0, 0, 10, 10, list, target);
    }

    private static Event2 button(int id, Listener target) {
        // A null source makes this a plain button press with no list row.
        return new Event2(id, 0, 0, 10, 10, null, target);
    }

    /** The text fields of a window, in the order it added them. */
    private static Banner2[] fields(Screen window) {
        // Keeps only the Banner2 children, in insertion order, so fields(prompt)[0] is the first
        // field the window added.
        return (Banner2[]) window.children.stream().filter(c -> c instanceof Banner2).toArray(Banner2[]::new);
    }

    private static GameState buddy(GameWorld world, String name) {
        // Matched on label; null when absent, which the tests use both to wait for an entry and to
        // wait for its removal.
        return (GameState) world.buddies.stream().filter(o -> ((GameState) o).label.equals(name)).findFirst().orElse(null);
    }

    private static DiplomacyPanel openRelations(GameWorld world, int view) throws Exception {
        // Message 1065 pushes a DiplomacyPanel; the TAB_EVENT row then picks its view, and the
        // tests use 0 with the party, 1 with friends and 2 with enemies.
        on(() -> world.handleMessage(1065, null, world));
        // The cast fails at once if 1065 did not leave a DiplomacyPanel on top.
        DiplomacyPanel panel = (DiplomacyPanel) top();
        on(() -> panel.onAction(row(Panel.TAB_EVENT, view, panel), 0, 0));
        return panel;
    }

    // ---- party

    @Test
    public void partyIsCreatedReadiedAndLeft() throws Exception {
        GameWorld world = enter();
        DiplomacyPanel panel = openRelations(world, 0);
        // Button 101 with no party makes one; the wait checks a single entry with the local player
        // first.
        on(() -> panel.onAction(button(101, panel), 0, 0));
        Headless.await("a party of one", () -> world.inventory2.entries.size() == 1 && world.inventory2.isLocalPlayerFirst());
        // Setting 104 to true marks the party ready.
        on(() -> panel.onValueChanged(104, Boolean.TRUE, panel));
        Headless.await("the party ready", () -> world.inventory2.ready);
        // Button 102 leaves the party, after which it is empty.
        on(() -> panel.onAction(button(102, panel), 0, 0));
        Headless.await("no party", () -> world.inventory2.isEmpty());
    }

    /** A friend invited from the friends tab who accepts joins; the lead is handed over; the new leader expels. */
    @Test
    public void partyInviteAcceptPromoteExpel() throws Exception {
        GameWorld world = enter();
        DiplomacyPanel panel = openRelations(world, 1);
        // addFriend sends a request; the peer shows on the list once the server's answer is in.
        on(() -> GameWorld.addFriend(peer.name));
        Headless.await("the friend asked", () -> buddy(world, peer.name) != null);
        // 2005 on row 0 invites the only friend, the peer; the peer then receives
        // SHOW_SERVER_MESSAGE carrying the inviter's name.
        on(() -> panel.onValueChanged(2005, new ListModel(0), panel));
        assertEquals(Unit.getPlayer().name, peer.expect(Protocol.SHOW_SERVER_MESSAGE).readString());
        // The peer answers with -101 and the inviter's name, which makes a party of two.
        peer.send(-101, Unit.getPlayer().name);
        Headless.await("two in the party", () -> world.inventory2.entries.size() == 2);
        // Switches the panel to view 0 (the party), then 56 on row 1, the peer's row, hands it the
        // lead.
        on(() -> panel.onAction(row(Panel.TAB_EVENT, 0, panel), 0, 0));
        on(() -> panel.onValueChanged(56, new ListModel(1), panel));
        Headless.await("the friend leads", () -> !world.inventory2.isLocalPlayerFirst());
        // The peer, now leading, sends 47 with the player's name, and the player's party empties.
        peer.send(47, Unit.getPlayer().name);
        Headless.await("expelled", () -> world.inventory2.isEmpty());
    }

    // ---- friends

    @Test
    public void friendAskedByNameIsListed() throws Exception {
        GameWorld world = enter();
        DiplomacyPanel panel = openRelations(world, 1);
        // Button 1002 pushes a TextInputDialog for the name.
        on(() -> panel.onAction(button(1002, panel), 0, 0));
        TextInputDialog prompt = (TextInputDialog) top();
        Banner2 field = fields(prompt)[0];
        on(() -> {
            field.setText(peer.name);
            // 1001 on the prompt submits the name just typed into its first field.
            prompt.onAction(button(1001, prompt), 0, 0);
        });
        // Mode 1 is the entry waiting for the other side's answer.
        Headless.await("asked, waiting for the answer", () -> buddy(world, peer.name) != null && buddy(world, peer.name).mode == 1);
        assertEquals("the prompt is emptied for the next name", "", field.getText());
        // expect() skips any earlier packets, so this reads the first ON_BUDDY_ADD, which carries
        // the asker's name.
        assertEquals(Unit.getPlayer().name, peer.expect(Protocol.ON_BUDDY_ADD).readString());
    }

    @Test
    public void requestAcceptedMakesFriends() throws Exception {
        GameWorld world = enter();
        DiplomacyPanel panel = openRelations(world, 1);
        // The peer sends 79 with the player's name, a friend request arriving at the player; it is
        // listed with mode 2.
        peer.send(79, Unit.getPlayer().name);
        Headless.await("the request listed", () -> buddy(world, peer.name) != null && buddy(world, peer.name).mode == 2);
        // A tap on row 0 of list 1003 opens the row's popup menu.
        on(() -> panel.onAction(row(1003, 0, panel), 0, 0));
        assertTrue("the row's menu", panel.popup != null);
        // 2000 on menu row 0 accepts; the entry turns to mode 0 and the peer is told with
        // ON_BUDDY_UPDATE.
        on(() -> panel.onValueChanged(2000, new ListModel(0), panel));
        Headless.await("friends", () -> buddy(world, peer.name).mode == 0);
        assertEquals(Unit.getPlayer().name, peer.expect(Protocol.ON_BUDDY_UPDATE).readString());
    }

    /** FriendListPanel (tb 1062) on that sub-tab (it opens on the one shown last). */
    private static FriendListPanel openFriendList(GameWorld world, int tab) throws Exception {
        // Message 1062 pushes a FriendListPanel.
        on(() -> world.handleMessage(1062, null, world));
        FriendListPanel list = (FriendListPanel) top();
        // The sub-tab is picked explicitly, because the panel reopens on whatever tab was shown
        // last.
        on(() -> list.onAction(row(1001, tab, list), 0, 0));
        return list;
    }

    /** FriendListPanel's bulk buttons: 1005 declines every request, 1004 removes the ticked rows. */
    @Test
    public void friendListBulkButtons() throws Exception {
        GameWorld world = enter();
        // An incoming request, which sub-tab 0 lists.
        peer.send(79, Unit.getPlayer().name);
        Headless.await("the request", () -> buddy(world, peer.name) != null);
        FriendListPanel list = openFriendList(world, 0);
        // 1005 declines every request, so the peer's entry goes.
        on(() -> list.onAction(button(1005, list), 0, 0));
        Headless.await("declined", () -> buddy(world, peer.name) == null);
        // Asking the peer afresh puts an entry back, this time from the player's side.
        on(() -> GameWorld.addFriend(peer.name));
        Headless.await("asked again", () -> buddy(world, peer.name) != null);
        // A new panel is pushed for the second half of the test; the later actions go to it.
        FriendListPanel again = openFriendList(world, 0);
        on(() -> {
            // 8000 ticks the rows, as in the mail tests, so 1004 has a ticked row to remove.
            again.onAction(button(8000, again), 0, 0);
            again.onAction(button(1004, again), 0, 0);
        });
        Headless.await("removed", () -> buddy(world, peer.name) == null);
    }

    /** The compact rows of the players tab are a setting kept as Features 24. */
    @Test
    public void compactRowsAreKept() throws Exception {
        GameWorld world = enter();
        FriendListPanel list = openFriendList(world, 2);
        // The first ToggleButton among the panel's children; get() throws when the panel has none.
        ToggleButton box = (ToggleButton) list.children.stream().filter(c -> c instanceof ToggleButton).findFirst().get();
        // Read before the tap, so the test holds whatever the setting was; button 106 flips it,
        // and the setting is not put back afterwards.
        boolean before = Features.getInstance().get(24);
        on(() -> box.onAction(button(106, box), 0, 0));
        assertEquals(!before, Features.getInstance().get(24));
    }

    // ---- enemies

    @Test
    public void enemyListedAndRemoved() throws Exception {
        GameWorld world = enter();
        // ignorePlayer puts the peer on the enemy list, which world.queue2 holds; enter() emptied
        // it, so the count is exactly 1.
        on(() -> GameWorld.ignorePlayer(peer.name));
        Headless.await("an enemy", () -> world.queue2.size() == 1);
        DiplomacyPanel panel = openRelations(world, 2);
        // Row 0 of list 1003 opens its menu; 2001 on menu row 0 removes the enemy.
        on(() -> panel.onAction(row(1003, 0, panel), 0, 0));
        on(() -> panel.onValueChanged(2001, new ListModel(0), panel));
        Headless.await("no enemy", () -> world.queue2.isEmpty());
    }

    // ---- mail

    /** The compose form of the inbox, filled in and sent. */
    private static MailInbox compose(GameWorld world, String to, String amount) throws Exception {
        // Message 1032 pushes a MailInbox, 1003 opens its compose form and button 1 sends.
        on(() -> world.handleMessage(1032, null, world));
        MailInbox box = (MailInbox) top();
        on(() -> {
            box.onAction(button(1003, box), 0, 0);
            // The receiver's name goes in subjectField and the title in toField;
            // mailNeedsTheFeeOnTopOfItsGold checks subjectField for the name.
            box.subjectField.setText(to);
            box.toField.setText("Hello");
            box.bodyField.setText("A mail for you");
            box.amountField.setText(amount);
            box.onAction(button(1, box), 0, 0);
        });
        return box;
    }

    /** A mail sent costs 10 gold and the gold it carries, and arrives in the receiver's inbox. */
    @Test
    public void mailSentArrives() throws Exception {
        GameWorld world = enter();
        // Gold read before sending, so the fee can be checked as a difference.
        long gold = Unit.getPlayer().gold;
        MailInbox box = compose(world, peer.name, "100");
        Headless.await("sent: the form is emptied", () -> box.subjectField.getText().isEmpty());
        // 110 is the 10 gold fee plus the 100 the mail carries.
        Headless.await("paid", () -> Unit.getPlayer().gold == gold - 110);
        // The peer's inbox update: a short count, 1 here, followed by one MailEntry record.
        Packet inbox = peer.expect(Protocol.UPDATE_ITEM_LIST);
        assertEquals(1, inbox.readShort());
        MailEntry mail = new MailEntry();
        mail.readFrom(inbox);
        assertEquals(Unit.getPlayer().name, mail.sender);
        // stat5 holds the carried gold, 100 here.
        assertEquals(100, mail.stat5);
        // A MailInbox newly built for the same world lists the peer among its receivers.
        on(() -> assertTrue("the receiver is remembered", new MailInbox(world).receivers.contains(peer.name)));
    }

    @Test
    public void mailNeedsTheFeeOnTopOfItsGold() throws Exception {
        GameWorld world = enter();
        long gold = Unit.getPlayer().gold;
        // Carrying gold - 9 plus the 10 fee costs one more than the player holds; with 1000 gold
        // the mail carries 991 and costs 1001.
        MailInbox box = compose(world, peer.name, String.valueOf(gold - 9));
        Headless.await("refused", () -> Banner.getInstance().text != null && Banner.getInstance().text.startsWith("Not enough"));
        // Refused, the form keeps what was typed and no gold is taken.
        assertEquals(peer.name, box.subjectField.getText());
        assertEquals(gold, Unit.getPlayer().gold);
    }

    /** The peer mails the player (87: to, title, body, gold, no item). */
    private void mailFromPeer(long gold) throws IOException {
        // Fields in the order 87 reads them: receiver, title, body, a long of gold, then -1 for
        // the item.
        Packet p = new Packet((byte) 87);
        p.writeString(Unit.getPlayer().name);
        p.writeString("Hi");
        p.writeString("text");
        p.writeLong(gold);
        p.writeInt(-1);
        peer.send(p);
    }

    /** The inbox opens a mail (marked read), and deletes the ticked one after a confirmation. */
    @Test
    public void inboxOpensAndDeletes() throws Exception {
        GameWorld world = enter();
        mailFromPeer(0);
        // world.items holds the inbox's mails.
        Headless.await("a mail", () -> world.items.size() == 1);
        on(() -> world.handleMessage(1032, null, world));
        MailInbox box = (MailInbox) top();
        // A tap on row 0 of list 1005 opens the mail in an ItemDialog.
        on(() -> box.onAction(row(1005, 0, box), 0, 0));
        assertTrue(box.popup instanceof ItemDialog);
        assertTrue("opened", ((MailEntry) world.items.elementAt(0)).unread);
        on(() -> {
            // 8000 ticks the mail, and 1001 asks to delete the ticked ones, which first pushes a
            // confirmation Dialog.
            box.onAction(button(8000, box), 0, 0);
            box.onAction(button(1001, box), 0, 0);
        });
        Dialog confirm = (Dialog) top();
        // 2001 on the dialog confirms, and the mail is deleted.
        on(() -> confirm.onAction(button(2001, confirm), 0, 0));
        Headless.await("deleted", () -> world.items.isEmpty());
    }

    /** A mail still carrying gold is neither deleted when ticked nor by delete all. */
    @Test
    public void mailWithAttachmentIsKept() throws Exception {
        GameWorld world = enter();
        // Two mails: one carrying 50 gold, one carrying none.
        mailFromPeer(50);
        mailFromPeer(0);
        Headless.await("two mails", () -> world.items.size() == 2);
        on(() -> world.handleMessage(1032, null, world));
        MailInbox box = (MailInbox) top();
        // With both ticked, 1001 deletes nothing: the banner says so and no confirmation is
        // pushed.
        on(() -> {
            box.onAction(button(8000, box), 0, 0);
            box.onAction(button(1001, box), 0, 0);
        });
        assertEquals(Texts.cannotDeleteAttached, Banner.getInstance().text);
        assertFalse(top() instanceof Dialog);
        // 1004 deletes all after its confirmation (2003), and only the mail without gold goes.
        on(() -> box.onAction(button(1004, box), 0, 0));
        Dialog confirm = (Dialog) top();
        on(() -> confirm.onAction(button(2003, confirm), 0, 0));
        Headless.await("the plain one deleted", () -> world.items.size() == 1);
        assertTrue(((MailEntry) world.items.elementAt(0)).hasAttachment());
    }

    // ---- the two-field form

    @Test
    public void twoFieldFormSendsBothFields() throws Exception {
        GameWorld world = enter();
        // Asks the server for form 53; the ChatComposer opens only once its answer arrives, hence
        // the wait.
        on(() -> GameWorld.sendCode122(53));
        Headless.await("the form", () -> top() instanceof ChatComposer);
        ChatComposer form = (ChatComposer) top();
        Banner2[] fields = fields(form);
        on(() -> {
            fields[0].setText(peer.name);
            fields[1].setText("hi!");
            // Button 100 sends both fields; the peer gets ON_PRIVATE_MESSAGE with the sender's
            // name first, then the text.
            form.onAction(button(100, form), 0, 0);
        });
        Packet got = peer.expect(Protocol.ON_PRIVATE_MESSAGE);
        assertEquals(Unit.getPlayer().name, got.readString());
        assertEquals("hi!", got.readString());
    }

    // ---- the party button, a friend who leaves

    /**
     * In a party, the party button (101) opens the chat on the party's channel 5, on its tab 3; a
     * line sent there comes back to the party (here the player alone), not to the peer outside it.
     */
    @Test
    public void partyButtonShowsThePartyChat() throws Exception {
        GameWorld world = enter();
        DiplomacyPanel panel = openRelations(world, 0);
        // The first 101 makes a party.
        on(() -> panel.onAction(button(101, panel), 0, 0));
        Headless.await("a party", () -> !world.inventory2.isEmpty());
        // The second 101, now in a party, pushes the Chat window instead.
        on(() -> panel.onAction(button(101, panel), 0, 0));
        assertTrue(top() instanceof Chat);
        assertEquals(3, ((Chat) top()).getActiveTab());
        assertEquals(5, ((Chat) top()).selector.current());
        Chat chat = (Chat) top();
        on(() -> {
            chat.panel.setText("for the party");
            chat.onAction(button(1, chat), 0, 0);
        });
        // The player's own party line comes back filed under channel 5.
        Headless.await("the line back to the party", () -> ChatLog.lines.size() > 0
                && ((ChatLog.Line) ChatLog.lines.lastElement()).text.equals("for the party") && ((ChatLog.Line) ChatLog.lines.lastElement()).channel == 5);
        // expect() returns the first ON_NOTICE_MESSAGE; if the party line had reached the peer it
        // would come first and carry the player's name instead of the peer's.
        peer.send(26, "mine");
        assertEquals("the peer hears its own line, not the party's", peer.name, peer.expect(Protocol.ON_NOTICE_MESSAGE).readString());
    }

    /** A friend who goes back to the character list, or whose client leaves, shows offline. */
    @Test
    public void friendWhoLeavesShowsOffline() throws Exception {
        GameWorld world = enter();
        // The peer's request plus the player's addFriend make them mutual friends, mode 0.
        peer.send(79, Unit.getPlayer().name);
        Headless.await("the request", () -> buddy(world, peer.name) != null);
        on(() -> GameWorld.addFriend(peer.name));
        Headless.await("an online friend", () -> buddy(world, peer.name).mode == 0 && buddy(world, peer.name).enabled);
        // A bare 48 from the peer takes it back to the character list, and the friend shows
        // offline.
        peer.send(new Packet((byte) 48));
        Headless.await("the friend offline on the list", () -> !buddy(world, peer.name).enabled);
        // Selecting slot 0 again brings the peer back into the world, online.
        Packet select = new Packet((byte) -127);
        select.writeInt(0);
        peer.send(select);
        Headless.await("the friend online again", () -> buddy(world, peer.name).enabled);
        // A dropped connection shows offline too; tearDown closes the socket a second time
        // afterwards.
        peer.socket.close();
        Headless.await("the friend offline", () -> !buddy(world, peer.name).enabled);
    }

    /** Another character chosen in the same client has none of the last one's friends (nor a request), enemies or party. */
    @Test
    public void anotherCharacterHasOnlyItsOwnLists() throws Exception {
        GameWorld world = enter();
        // The await reads the incoming request through world.locked, the enemy through queue2 and
        // the party through inventory2.
        peer.send(79, Unit.getPlayer().name);
        on(() -> GameWorld.ignorePlayer(peer.name));
        DiplomacyPanel panel = openRelations(world, 0);
        on(() -> panel.onAction(button(101, panel), 0, 0));
        Headless.await("a request, an enemy, a party", () -> world.locked && world.queue2.size() == 1 && !world.inventory2.isEmpty());
        Headless.enterWorld("soc" + ++count);
        // Checked with no wait, so entering with the new character must have emptied the lists by
        // the time enterWorld returns.
        assertTrue(world.buddies.isEmpty() && !world.locked && world.queue2.isEmpty() && world.inventory2.isEmpty());
    }
}
