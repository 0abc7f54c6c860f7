package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import stub.StandInServer;

/**
 * The world screen's jobs, played as a player would, against the stand-in: entering a map, the
 * HUD, walking and targeting, the map's sides, other players, the player menu, chat, the toolbar
 * and the server's windows, auto-play, voice messages and the heartbeat.
 */
public class WorldTest {

    private static StandInServer server;
    private static GameWorld world;
    private static final GameInputHandler input = new GameInputHandler();

    @BeforeClass
    public static void setUp() throws Exception {
        server = Headless.server();
        Headless.enterWorld("Walker");
        world = GameWorld.getInstance();
        Headless.await("the map shown", () -> {
            frame();
            return world.isReady();
        });
    }

    /** One frame of the program: the world updates (and so the player and the auto-play). */
    private static void frame() {
        Game.getInstance().advanceFrame();
        input.updateGame();
    }

    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; ++i) {
            Headless.onAppThread(WorldTest::frame);
        }
    }

    /** A value worked out on the application's thread (a failure there is thrown here). */
    private static <T> T get(java.util.concurrent.Callable<T> c) throws Exception {
        Object[] out = {null, null};
        Headless.onAppThread(() -> {
            try {
                out[0] = c.call();
            } catch (Throwable t) {
                out[1] = t;
            }
        });
        if (out[1] != null) {
            throw new AssertionError(out[1]);
        }
        @SuppressWarnings("unchecked")
        T t = (T) out[0];
        return t;
    }

    private static void run(Runnable r) throws Exception {
        get(() -> {
            r.run();
            return null;
        });
    }

    private static void tap(int x, int y) throws Exception {
        Headless.onAppThread(() -> {
            input.pressAt(x, y);
            input.releaseAt(x, y);
        });
    }

    private static stub.World.Hero hero() {
        return server.world.find(Unit.getPlayer().name);
    }

    /** Another client of the stand-in: it logs in, makes a character of its name and enters the world. */
    static final class Other implements AutoCloseable {
        final Socket socket;
        final DataOutputStream out;
        final Vector<Packet> got = new Vector<>();

        Other(String name) throws Exception {
            socket = new Socket("localhost", Headless.server().port());
            out = new DataOutputStream(socket.getOutputStream());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte op = in.readByte();
                        byte[] b = new byte[in.readInt()];
                        in.readFully(b);
                        got.add(new Packet(op, b));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            Packet login = new Packet((byte) -113);
            login.writeString(name);
            send(login);
            Packet create = new Packet(Protocol.CREATE_CHARACTER);
            create.writeInt(1);
            create.writeString(name);
            send(create);
            Packet select = new Packet((byte) -127);
            select.writeInt(0);
            send(select);
        }

        void send(Packet p) throws IOException {
            byte[] b = p.getBytes();
            out.writeByte(p.opcode);
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }

        boolean heard(byte opcode) {
            for (Packet p : got) {
                if (p.opcode == opcode) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private static Unit unitNamed(String name) {
        for (Object o : world.actors2) {
            if (((Unit) o).name.equals(name)) {
                return (Unit) o;
            }
        }
        return null;
    }

    /** The monster of the map nearest to the player (in view). */
    private static Monster nearestMonster() {
        Monster nearest = null;
        for (Object o : world.effects2) {
            Monster m = (Monster) o;
            if (nearest == null || Math.abs(m.x - Unit.getPlayer().x) < Math.abs(nearest.x - Unit.getPlayer().x)) {
                nearest = m;
            }
        }
        return nearest;
    }

    private static Screen top() {
        return world.topScreen;
    }

    /** Back to the world alone on top, the player standing on map 1 at the start. */
    private static void reset() throws Exception {
        Headless.onAppThread(() -> {
            world.clearAllScreens();
            world.battle = null;
            world.channelSelector.select((byte) 0);
            world.popup = null;
            world.target = null;
            Session.getInstance().setAutoMode(false);
        });
        Headless.await("the world ready", () -> {
            frame();
            return world.isReady() && !world.disabled;
        });
    }

    // ---- the jobs

    /** Enter a map: its data from the stand-in is read (size, ground, portals, NPCs) and the player stands on it. */
    @Test
    public void aMapIsEnteredAndRead() throws Exception {
        run(() -> {
            assertEquals(hero().map, world.levelId);
            assertEquals(stub.World.MAP_WIDTH, world.mapWidth);
            assertEquals(stub.World.MAP_HEIGHT, world.mapHeight);
            assertTrue("the ground is solid", world.map.isBlocked(600, stub.World.GROUND + 10));
            assertFalse(world.map.isBlocked(600, stub.World.GROUND - 10));
            assertEquals("map 1 has a way to each side (Game.portalTable)", 2, world.portals.size());
            assertEquals("the giver of stage 2 stands on map 1", 3, ((ChatEntry) world.items2.elementAt(0)).spawnId);
        });
        frames(30);
        assertTrue("the player stands on the ground", Math.abs(Unit.getPlayer().y - stub.World.GROUND) <= 2);
    }

    /** Walls that close a room, with one more wall at a corner, are read as one path that ends where it closes. */
    @Test
    public void aWalledRoomIsRead() throws Exception {
        String key = "arr_map_" + world.levelId;
        byte[] map = Prefs.load(key);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(map, 0, map.length - 6); // up to its walls (none), the skipped shorts and the objects
        out.writeShort(2);
        for (int[] wall : new int[][] {{100, 100, 200, 100, 200, 200, 100, 200, 100, 100}, {200, 200, 300, 200}}) {
            out.writeBoolean(false);
            out.writeShort(wall.length / 2);
            for (int c : wall) {
                out.writeShort(c);
            }
        }
        out.write(new byte[4]);
        try {
            run(() -> {
                Prefs.save(key, bytes.toByteArray());
                world.loadLevel();
                assertEquals(1, world.polygons.size());
                assertEquals(6, ((Control) world.polygons.get(0)).nodes.length);
            });
        } finally {
            run(() -> {
                Prefs.save(key, map);
                world.loadLevel();
            });
        }
    }

    /** HUD: its buttons are on the screen where they are drawn, and a press there reaches the world; an empty tool slot does nothing. */
    @Test
    public void hudButtonsTakePresses() throws Exception {
        reset();
        Button2[] auto = {null};
        run(() -> {
            for (Object c : world.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == 1085) {
                    auto[0] = (Button2) c;
                }
            }
        });
        Button2 b = auto[0];
        assertTrue("inside the screen", b.getX() >= 0 && b.getX() < world.width && b.getY() >= 0 && b.getY() < world.height);
        frames(2);
        tap(b.getX() + b.width - 2, b.getY() + b.height - 2);
        assertTrue("the auto switch (1085) is on", Session.getInstance().autoMode);
        run(() -> world.handleMessage(1021 + world.chatLog.size(), null, world)); // a tool slot with no order behind it
        reset();
    }

    /** Walk: a tap on an empty place walks the player there, and the server is told where it stands then. */
    @Test
    public void aTapWalksThere() throws Exception {
        reset();
        frames(2);
        int[] to = {0};
        Headless.await("no monster where the tap goes (a tap there picks it)", () -> {
            frame();
            to[0] = Unit.getPlayer().x < 600 ? Unit.getPlayer().x + 100 : Unit.getPlayer().x - 100;
            for (Object o : world.effects2) {
                if (Math.abs(((Monster) o).x - to[0]) < 60) {
                    return false;
                }
            }
            return true;
        });
        int x = to[0];
        tap(x - Game.getInstance().cameraX, stub.World.GROUND - 10 - Game.getInstance().cameraY);
        frames(40);
        assertEquals(x, Unit.getPlayer().x, 6);
        Headless.await("the server knows where the player stands", () -> hero().x == Unit.getPlayer().x && hero().y == Unit.getPlayer().y);
    }

    /** Target: a tap on a monster picks it; the target frame (1002) opens its panel. */
    @Test
    public void aTapPicksAMonsterAndItsFrameOpensItsPanel() throws Exception {
        reset();
        frames(2);
        Monster[] near = {null};
        Headless.await("a monster standing alone (a tap where two stand picks either)", () -> {
            frame();
            near[0] = nearestMonster();
            for (Object o : world.effects2) {
                if (o != near[0] && Math.abs(((Monster) o).x - near[0].x) < 40) {
                    return false;
                }
            }
            return true;
        });
        Monster m = near[0];
        run(() -> {
            input.pressAt(m.x - Game.getInstance().cameraX, m.y - 4 - Game.getInstance().cameraY);
            input.releaseAt(m.x - Game.getInstance().cameraX, m.y - 4 - Game.getInstance().cameraY);
            assertEquals(m, world.target);
            world.onAction(new Event2(1002, 0, 0, 0, 0, null, world), 140, 20);
            assertTrue(world.popup instanceof ItemDetailPanel);
        });
        reset();
    }

    /** Map's side: walking into the way at the right side (the dial) leads onto the next map. */
    @Test
    public void theWayAtTheSideLeadsToTheNextMap() throws Exception {
        reset();
        openBuffPanel();
        int start = hero().map;
        for (int i = 0; i < 600 && world.levelId == start; ++i) {
            run(() -> {
                world.board.dial.angle = 0;
                world.onKey(1011);
                frame();
            });
        }
        assertEquals(start + 1, world.levelId);
        assertEquals(start + 1, hero().map);
        Headless.await("the wait for the map is over", () -> {
            frame();
            return !world.disabled;
        });
        run(() -> assertEquals(60, Unit.getPlayer().x, 8));
        assertNull("the buff panel closed with the map", world.popup);
        run(() -> Unit.getPlayer().buffs.clear());
        // and back through the way at the left side
        for (int i = 0; i < 600 && world.levelId != start; ++i) {
            run(() -> {
                world.board.dial.angle = 180;
                world.onKey(1011);
                frame();
            });
        }
        assertEquals(start, world.levelId);
    }

    /** Other players: one entering the map is shown, its walk is seen, it is gone when it leaves. */
    @Test
    public void otherPlayersComeWalkAndGo() throws Exception {
        reset();
        try (Other other = new Other("Visitor")) {
            Headless.await("the visitor shown", () -> unitNamed("Visitor") != null);
            Packet walk = new Packet(Protocol.WALK);
            walk.writeShort(stub.World.MAP_WIDTH - 200);
            walk.writeShort(stub.World.GROUND);
            walk.writeShort(100);
            walk.writeShort(stub.World.GROUND);
            other.send(walk);
            Headless.await("the visitor walks", () -> {
                frame();
                return unitNamed("Visitor").x > 200;
            });
        }
        Headless.await("the visitor gone", () -> unitNamed("Visitor") == null);
    }

    /** The player menu: the target frame of another player opens its menu; whisper opens the chat on it. */
    @Test
    public void thePlayerMenuOfAnotherPlayer() throws Exception {
        reset();
        try (Other other = new Other("Guest")) {
            Headless.await("the guest shown", () -> unitNamed("Guest") != null);
            run(() -> {
                world.target = unitNamed("Guest");
                world.onAction(new Event2(1002, 0, 0, 0, 0, null, world), 140, 20);
            });
            assertTrue(top() instanceof ChoiceMenu);
            ChoiceMenu menu = (ChoiceMenu) top();
            java.lang.reflect.Field f = ChoiceMenu.class.getDeclaredField("actionCodes");
            f.setAccessible(true);
            int[] codes = (int[]) f.get(menu);
            int whisper = -1;
            for (int i = 0; i < codes.length; ++i) {
                assertTrue(codes[i] >= 50 && codes[i] <= 61);
                if (codes[i] == 54) {
                    whisper = i;
                }
            }
            int row = whisper;
            run(() -> {
                for (Object o : menu.getEvents()) {
                    Event2 e = (Event2) o;
                    if (e.id == 1001) {
                        e.source.hoveredIndex = row;
                        menu.onAction(e, 0, 0);
                    }
                }
            });
            Headless.await("the chat window", () -> {
                frame();
                return world.battle != null;
            });
            assertEquals("/Guest: ", world.battle.panel.getText());
        }
        reset();
    }

    /** Chat: a line sent on the chat window comes back into the chat; a whisper reaches the one named. */
    @Test
    public void chatGoesOutAndComesBack() throws Exception {
        reset();
        try (Other other = new Other("Friend")) {
            Headless.await("the friend shown", () -> unitNamed("Friend") != null);
            run(() -> {
                Chat chat = new Chat(world, 0);
                world.pushScreen(chat);
                chat.panel.setText("hello there");
                chat.panel.pressKey(com.badlogic.gdx.Input.Keys.ENTER);
                chat.panel.setText("/Friend: psst");
                chat.panel.pressKey(com.badlogic.gdx.Input.Keys.ENTER);
            });
            Headless.await("the line in the chat", () -> lastLine() != null && lastLine().text.equals("psst"));
            assertTrue(other.heard(Protocol.ON_WHISPER));
            assertTrue(other.heard(Protocol.ON_PRIVATE_MESSAGE));
            run(() -> {
                ChatLog.Line said = (ChatLog.Line) ChatLog.lines.elementAt(ChatLog.lines.size() - 2);
                assertEquals(0, said.channel);
                assertEquals("hello there", said.text);
                assertEquals(ChatState.PRIVATE, lastLine().channel);
                assertEquals("Friend", lastLine().sender);
            });
            run(() -> GameWorld.sendCode(98)); // the timetable's chat log row
            Headless.await("the chat log", () -> {
                frame();
                return top() instanceof ChatLogScreen;
            });
            java.util.Vector rows = ((ChatLogScreen) top()).rows;
            String me = Unit.getPlayer().name;
            assertEquals(java.util.Arrays.asList(me + ": hello there", me + ": psst"), rows.subList(rows.size() - 2, rows.size()));
        }
        reset();
    }

    /** The HUD's chat line (1083, pushed with the high display setting): Enter sends what was typed. */
    @Test
    public void theChatLineSendsOnEnter() throws Exception {
        reset();
        int setting = Features.getInstance().getInt(9);
        run(() -> {
            Features.getInstance().setValue(9, 0); // the default: the line shows above the HUD, not as a window
            world.handleMessage(1083, null, world);
            for (char c : "from the line".toCharArray()) {
                world.onKeyTyped(c);
            }
            world.onKeyPressed(com.badlogic.gdx.Input.Keys.ENTER);
            Features.getInstance().setValue(9, setting);
        });
        Headless.await("the line said", () -> lastLine() != null && lastLine().text.equals("from the line"));
        reset();
    }

    /** Opens the toolbar by its toggle (1100), once it has settled. */
    private static void openToolbar() throws Exception {
        Headless.await("the toolbar settled", () -> {
            frame();
            return !world.footerPanel.isAnimating();
        });
        if (!get(() -> world.footerPanel.isExpanded())) {
            press(1100);
        }
        Headless.await("the toolbar open", () -> {
            frame();
            return world.footerPanel.isReady();
        });
    }

    private static ChatLog.Line lastLine() {
        return ChatLog.lines.isEmpty() ? null : (ChatLog.Line) ChatLog.lines.lastElement();
    }

    /** Toolbar: opened by its toggle (1100), its buttons open their screens (the mail box, the party, the friends). */
    @Test
    public void toolbarButtonsOpenTheirScreens() throws Exception {
        reset();
        openToolbar();
        press(1032);
        assertTrue("" + top(), top() instanceof MailInbox);
        reset();
        press(1065);
        assertTrue("" + top(), top() instanceof DiplomacyPanel);
        reset();
        press(1062);
        assertTrue("" + top(), top() instanceof FriendListPanel);
        reset();
    }

    /** A tap in the middle of the HUD button of that id. */
    private static void press(int id) throws Exception {
        Button2 b = get(() -> {
            for (Object c : world.children) {
                if (c instanceof Button2 && ((Button2) c).actionId == id) {
                    return (Button2) c;
                }
            }
            return null;
        });
        frames(1);
        tap(b.getX() + b.width / 2, b.getY() + b.height / 2);
    }

    /** The server's windows: a window asked for by its code (packet 122) comes back and opens. */
    @Test
    public void aWindowAskedForOpens() throws Exception {
        reset();
        run(() -> GameWorld.sendCode122(94));
        Headless.await("the world map", () -> top() instanceof WorldMapScreen);
        reset();
    }

    /** Auto-play: switched on, it picks the nearest monster and uses the player's skill on it. */
    @Test
    public void autoPlayFightsTheNearestMonster() throws Exception {
        reset();
        int spot = get(() -> {
            Monster nearest = nearestMonster();
            int x = nearest.x + (Unit.getPlayer().x < nearest.x ? -60 : 60);
            Unit.getPlayer().moveTo(x, stub.World.GROUND - 1);
            return x;
        });
        Headless.await("next to a monster", () -> {
            frame();
            return Math.abs(Unit.getPlayer().x - spot) < 8;
        });
        run(() -> world.handleMessage(1085, null, world));
        long before = Unit.getPlayer().selectedSkill.readyAt;
        Headless.await("a skill used", () -> {
            frame();
            return Unit.getPlayer().selectedSkill.readyAt != before;
        });
        assertTrue(world.target instanceof Monster);
        reset();
    }

    /** Voice message: played unless the options mute it (21: the others' messages). */
    @Test
    public void voiceMessagesFollowTheMuteOptions() throws Exception {
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(packed)) {
            d.write(new byte[64]);
        }
        boolean muted = Features.getInstance().isEnabled(21);
        SoundManager.getInstance().muted = false;
        for (boolean mute : new boolean[] {true, false}) {
            Packet p = new Packet(Protocol.HANDLE_MESSAGE);
            p.writeInt(12345);
            p.writeBoolean(false);
            p.writeBytes(packed.toByteArray());
            Packet in = new Packet(p.opcode, p.getBytes());
            run(() -> {
                Features.getInstance().setEnabled(21, mute);
                Protocol.handle(in);
            });
            if (mute) {
                assertTrue("left unplayed", in.reader.readAvailable().length > 0);
            } else {
                Headless.await("played", () -> in.payload.getBytes().length == 0);
            }
        }
        Features.getInstance().setEnabled(21, muted);
    }

    /** Heartbeat: the world's update tells the server it is there. */
    @Test
    public void theHeartbeatReachesTheServer() throws Exception {
        frames(2);
        Headless.await("heard", () -> hero().lastHeard > 0);
    }

    /**
     * Quest tracker (opened with the HUD's 1101): the main quest's step the stand-in sends (108); a
     * tap on it (4000) walks the player to the step's place, and the stand-in moves the quest on;
     * the slay step's monster slain, a tap walks the player back to the giver on map 0, where the
     * stage is handed in (the player is then put back on map 1 at the walk step's place, on the slay
     * step).
     */
    @Test
    public void theQuestTrackerLeadsToTheStep() throws Exception {
        reset();
        boolean open = get(() -> world.centerPanel.isVisible());
        if (!open) {
            run(() -> world.handleMessage(1101, null, world));
        }
        Headless.await("the tracker open", () -> {
            frame();
            return world.centerPanel.isReady() && world.cursorX == 0 && world.cursorY == 0;
        });
        tap(world.chatWindow.getX() + 20, world.chatWindow.getY() + 30);
        for (int i = 0; i < 600 && Unit.getPlayer().x != 400; ++i) {
            frames(1);
        }
        Headless.await("the next step", () -> world.cursorY == 1 && hero().step == 1);
        for (stub.World.Mob mob : server.world.mobs(1)) {
            mob.hp = mob.id == 100 ? 1 : mob.hp;
        }
        tap(world.chatWindow.getX() + 20, world.chatWindow.getY() + 30);
        Headless.await("the slime slain", () -> {
            frame();
            for (Object o : world.effects2) {
                if (((Monster) o).id == 100 && !Unit.getPlayer().isMoving()) {
                    world.target = (Monster) o;
                    world.handleTargetAction();
                }
            }
            return hero().step == 2;
        });
        tap(world.chatWindow.getX() + 20, world.chatWindow.getY() + 30);
        for (int i = 0; i < 1200 && hero().stage == 0; ++i) {
            frames(1);
        }
        Headless.await("the stage handed in at its giver", () -> hero().stage == 1 && world.cursorX == 1 && world.levelId == 0);
        run(() -> Unit.getPlayer().moveTo(400, stub.World.GROUND - 1)); // past the next giver (Smith), below its level 3
        Headless.await("past Smith", () -> {
            frame();
            return Unit.getPlayer().x == 400;
        });
        frames(30);
        assertEquals(1, hero().stage);
        run(() -> Unit.getPlayer().moveTo(300, stub.World.GROUND - 1));
        Headless.await("left of Smith", () -> {
            frame();
            return Unit.getPlayer().x == 300;
        });
        run(() -> {
            Unit.getPlayer().experience = hero().experience = 500; // level 3
            world.chatWindow.rebuildList();
        });
        run(() -> world.chatWindow.onAction((Event2) world.chatWindow.getEvents().get(0), 20, 30)); // the tracker's tap
        Headless.await("the stage handed in at its level", () -> {
            frame();
            return hero().stage == 2;
        });
        run(() -> Unit.getPlayer().experience = hero().experience = 0);
        hero().stage = 0;
        hero().step = 1;
        reset();
        for (int i = 0; i < 600 && world.levelId != 1; ++i) {
            run(() -> {
                world.board.dial.angle = 0;
                world.onKey(1011);
                frame();
            });
        }
        reset();
        run(() -> Unit.getPlayer().moveTo(400, stub.World.GROUND - 1));
        Headless.await("back at the walk step's place on map 1", () -> {
            frame();
            return world.levelId == 1 && Unit.getPlayer().x == 400;
        });
        if (!open) {
            run(() -> world.handleMessage(1101, null, world));
        }
    }

    // ---- rules the jobs rest on

    /** Entities: a unit added twice (the same id) is listed once; a move of an unknown id moves nobody. */
    @Test
    public void entitiesAreListedOnceByTheirId() throws Exception {
        reset();
        try (Other first = new Other("Early")) {
            Headless.await("the first shown here", () -> unitNamed("Early") != null);
            try (Other second = new Other("Late")) {
                Headless.await("the later one shown here", () -> unitNamed("Late") != null);
            }
            Headless.await("the later one shown to the first", () -> first.heard(Protocol.ADD_ENTITY));
            Packet added = null;
            for (Packet p : first.got) {
                if (p.opcode == Protocol.ADD_ENTITY) {
                    added = p;
                }
            }
            byte[] record = added.getBytes();
            Headless.await("the later one gone", () -> unitNamed("Late") == null);
            run(() -> {
                Protocol.handle(new Packet(Protocol.ADD_ENTITY, record));
                Protocol.handle(new Packet(Protocol.ADD_ENTITY, record));
                int n = 0;
                for (Object o : world.actors2) {
                    n += ((Unit) o).name.equals("Late") ? 1 : 0;
                }
                assertEquals(1, n);
                Packet move = new Packet(Protocol.APPLY_MOVE);
                move.writeInt(-5);
                move.writeShort(10);
                move.writeShort(10);
                Protocol.handle(new Packet(move.opcode, move.getBytes()));
            });
        }
        reset();
    }

    /** Chat channels: a line sent on channel c (0-9 but 1, 9 and the whisper) comes back filed under c. */
    @Test
    public void aLineComesBackUnderItsChannel() throws Exception {
        reset();
        for (int c : new int[] {0, 2, 3, 4, 5, 7, 8}) {
            run(() -> {
                world.channelSelector.select((byte) c);
                Banner2 field = new Banner2(0, 0, 100, "", world, 0);
                field.setText("line " + c);
                world.handleChatInput(field);
                assertEquals("the field is emptied", "", field.getText());
            });
            Headless.await("line " + c, () -> lastLine() != null && lastLine().text.endsWith("line " + c));
            assertEquals(c, lastLine().channel);
        }
    }

    // ---- monsters, the chat line's menu, the requests the stand-in answers, the commands' controls

    /** The monster of that id as the client shows it, null when none. */
    private static Monster shownMonster(int id) {
        for (Object o : world.effects2) {
            if (((Monster) o).id == id) {
                return (Monster) o;
            }
        }
        return null;
    }

    /** Monsters move: one that is hit goes after the one who hit it (packet 113) and is seen walking there; the others wander; every player there hears of the hit. */
    @Test
    public void aMonsterGoesAfterItsAttackerAndTheOthersWander() throws Exception {
        reset();
        try (Other hunter = new Other("Hunter"); Other watcher = new Other("Watcher")) {
            Headless.await("the hunter shown", () -> unitNamed("Hunter") != null && unitNamed("Watcher") != null);
            java.util.List<stub.World.Mob> mobs = server.world.mobs(hero().map);
            stub.World.Mob mob;
            synchronized (mobs) {
                mob = mobs.get(0);
            }
            int beside = mob.spawnX + 220;
            Packet walk = new Packet(Protocol.WALK);
            walk.writeShort(beside + 30);
            walk.writeShort(stub.World.GROUND);
            walk.writeShort(beside + 30);
            walk.writeShort(stub.World.GROUND);
            hunter.send(walk);
            Packet hit = new Packet(Interaction.USE);
            hit.writeShort(1);
            hit.writeByte(1);
            hit.writeInt(mob.id);
            hunter.send(hit);
            boolean[] wandered = {false};
            for (int i = 0; i < 1000 && get(() -> (int) shownMonster(mob.id).x) != beside; ++i) {
                run(() -> {
                    frame();
                    for (Object o : world.effects2) {
                        wandered[0] |= ((Monster) o).id != mob.id && ((Monster) o).targetX != ((Monster) o).spawnX;
                    }
                });
                Thread.sleep(10);
            }
            assertEquals("beside the hunter", beside, (int) get(() -> (int) shownMonster(mob.id).x));
            assertTrue("another monster wandered", wandered[0]);
            assertTrue("the hit heard by one who never fought", watcher.heard(Protocol.ON_UNIT_TURN));
        }
        reset();
    }

    /** A tap on a chat line opens the menu on its sender (6004-6008); its "ignore" puts the sender on the enemy list. */
    @Test
    public void aTappedChatLineOpensItsSendersMenu() throws Exception {
        reset();
        try (Other talker = new Other("Talker")) {
            Headless.await("the talker shown", () -> unitNamed("Talker") != null);
            Packet say = new Packet((byte) 21);
            say.writeString("hi all");
            talker.send(say);
            Headless.await("the line", () -> lastLine() != null && "Talker".equals(lastLine().sender));
            int shown = get(() -> {
                int n = 0;
                for (Object o : ChatLog.lines) {
                    n += ChatState.isShown(((ChatLog.Line) o).channel) ? 1 : 0;
                }
                return Math.min(n, 2);
            });
            run(() -> world.chatState.layout()); // the box takes its lines as it is drawn, which the headless backend does not do
            frames(1);
            tap(world.chatState.getX() + 10, world.chatState.getY() + (shown - 1) * 12 + 6); // the newest line is the box's last
            assertEquals("Talker", ChatState.selected.name);
            assertTrue("" + world.popup, world.popup instanceof PopupMenu);
            run(() -> {
                Event2 e = (Event2) world.popup.getEvents().elementAt(0);
                e.source.hoveredIndex = 4;
                world.popup.onAction(e, 0, 0);
            });
            Headless.await("the talker an enemy", () -> {
                for (Object o : world.queue2) {
                    if (((Config) o).title.equals("Talker")) {
                        return true;
                    }
                }
                return false;
            });
        }
        reset();
    }

    /**
     * The requests the stand-in answers: the text form (9997, -110: a gift code), the roster (9999:
     * UI 54), the looks (1067: UI 86), the quest (7004: 31, answered with the quest's step), a
     * category (1090: UI 14) and a pack's "Open" (its category, 30: the packs on sale).
     */
    @Test
    public void theWorldsRequestsAreAnswered() throws Exception {
        reset();
        long gold = hero().gold;
        run(() -> world.handleMessage(9997, null, world));
        InputScreen form = (InputScreen) top();
        java.lang.reflect.Field field = InputScreen.class.getDeclaredField("nameField");
        field.setAccessible(true);
        Banner2 text = (Banner2) field.get(form);
        run(() -> {
            text.setText("welcome");
            form.onAction(new Event2(1001, 0, 0, 0, 0, null, form), 0, 0);
        });
        Headless.await("the code's gold", () -> hero().gold == gold + 500);
        reset();
        run(() -> world.handleMessage(9999, null, world));
        Headless.await("the roster", () -> top() instanceof RosterPanel && ((RosterPanel) top()).tiers.length >= 1);
        reset();
        run(() -> world.handleMessage(1067, null, world));
        Headless.await("the looks", () -> top() instanceof LookSelector);
        reset();
        int step = hero().step;
        run(() -> {
            world.cursorY = -5;
            world.handleMessage(7004, null, world);
        });
        Headless.await("the quest window and its step", () -> top() instanceof QuestScreen && world.cursorY == step);
        reset();
        run(() -> world.handleMessage(1090, null, world));
        Headless.await("the seventh category", () -> top() instanceof DialogMenu && ((DialogMenu) top()).code == 14);
        reset();
        run(() -> GameWorld.openCategory(30));
        Headless.await("the packs", () -> top() instanceof DialogMenu && ((DialogMenu) top()).rows.size() == 5);
        reset();
    }

    /**
     * The commands with a handler and no control: their toolbar buttons, the option-list button
     * (1012), the strip under the toolbar (9001: the buffs' timers) and the task list's main-quest
     * row (3006: UI 72, its steps).
     */
    @Test
    public void theCommandsHaveTheirControls() throws Exception {
        reset();
        openToolbar();
        Object[][] opens = {{1060, QuestScreen.class}, {1061, Layout.class}, {1064, MarketPanel.class}, {1069, RosterPanel.class},
            {1086, MailPanel.class}, {1087, RosterPanel.class}, {1088, NoticeLog.class}, {1089, DiplomacyPanel.class}, {1012, OptionDialog.class}};
        for (Object[] o : opens) {
            press((Integer) o[0]);
            Headless.await(o[0] + " opens " + o[1], () -> ((Class<?>) o[1]).isInstance(top()));
            reset();
        }
        frames(1);
        tap(world.width - 10, world.toolbar.height + 16);
        assertTrue("" + world.popup, world.popup instanceof TimerPanel);
        reset();
        run(() -> world.handleMessage(1102, null, world));
        java.lang.reflect.Field model = PopupMenu.class.getDeclaredField("model");
        model.setAccessible(true);
        short[] rows = ((ListModel) model.get(world.popup)).icons;
        int row = java.util.Arrays.binarySearch(rows, (short) 3006);
        run(() -> {
            Event2 e = (Event2) world.popup.getEvents().elementAt(0);
            e.source.hoveredIndex = row;
            world.popup.onAction(e, 0, 0);
        });
        int steps = server.world.stages.get(hero().stage).size();
        Headless.await("the steps", () -> top() instanceof ChatScreen && ((ChatScreen) top()).rows.size() == steps);
        reset();
    }

    // ---- moves the server hears of, portals, the chat line

    /** The x of the last move of the player the other client was sent (APPLY_MOVE: int id, short x, short y), or -1. */
    private static int lastMoveX(Other other) throws IOException {
        int x = -1;
        for (Packet p : new Vector<>(other.got)) {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(p.getBytes()));
            if (p.opcode == Protocol.APPLY_MOVE && in.readInt() == hero().id) {
                x = in.readShort();
            }
        }
        return x;
    }

    /** The dial held: the player walks, the others see it go; let go, the server knows where it stands. */
    @Test
    public void aDialWalkIsSeenWhereItEnds() throws Exception {
        reset();
        try (Other other = new Other("Onlooker")) {
            Headless.await("the onlooker shown", () -> unitNamed("Onlooker") != null);
            int from = get(() -> Unit.getPlayer().x);
            run(() -> {
                Sprite.pressed = true;
                world.board.dial.held = true;
                world.board.dial.knobX = 10;
                world.board.dial.angle = from < 600 ? 0 : 180;
            });
            frames(60);
            int seen = lastMoveX(other);
            assertTrue("seen going while the dial is held", seen != -1 && Math.abs(seen - from) > 24);
            run(() -> Sprite.pressed = false);
            frames(5);
            int x = get(() -> Unit.getPlayer().x);
            assertTrue("walked", Math.abs(x - from) > 100);
            Headless.await("the server knows where the player stands", () -> hero().x == x);
            Headless.await("the onlooker sees it there", () -> lastMoveX(other) == x);
        }
        reset();
    }

    /** A drop tapped from afar: the player walks to it (the world's walk), the others see it go there, the server knows where it ends. */
    @Test
    public void aWalkToADropIsSeenThere() throws Exception {
        reset();
        try (Other other = new Other("Picker")) {
            Headless.await("the picker shown", () -> unitNamed("Picker") != null);
            Monster m = get(WorldTest::nearestMonster);
            for (stub.World.Mob mob : server.world.mobs(hero().map)) {
                mob.hp = mob.id == m.id ? 1 : mob.hp;
            }
            run(() -> Unit.getPlayer().moveTo(m.x - 40, stub.World.GROUND - 1));
            Headless.await("next to the monster", () -> {
                frame();
                return !Unit.getPlayer().isMoving();
            });
            run(() -> {
                world.target = m;
                world.handleTargetAction();
            });
            Headless.await("its drop", () -> {
                frame();
                return !world.actions.isEmpty();
            });
            Item2 drop = (Item2) world.actions.firstElement();
            run(() -> Unit.getPlayer().moveTo(drop.x - 200, stub.World.GROUND - 1));
            Headless.await("away from the drop", () -> {
                frame();
                return !Unit.getPlayer().isMoving();
            });
            int at = drop.x; // a drop picked up (by itself within 50 px: runAutoActions) flies to the player
            tap(at - Game.getInstance().cameraX, drop.y - 4 - Game.getInstance().cameraY);
            Headless.await("the picker sees the player go to the drop", () -> lastMoveX(other) == at);
            Headless.await("at the drop", () -> {
                frame();
                return !Unit.getPlayer().isMoving();
            });
            assertEquals(at, Unit.getPlayer().x, 2);
            Headless.await("the server knows where the player stands", () -> hero().x == Unit.getPlayer().x);
        }
        reset();
    }

    /** A portal: a tap from afar walks the player to it, a tap from near takes it through (the others on the map see it go). */
    @Test
    public void aTapOnAPortalTakesThePlayerThrough() throws Exception {
        reset();
        int start = hero().map;
        try (Other other = new Other("Stayer")) {
            Headless.await("the stayer shown", () -> unitNamed("Stayer") != null);
            Portal right = get(() -> {
                for (Object o : world.portals) {
                    if (((Portal) o).x > stub.World.MAP_WIDTH / 2) {
                        return (Portal) o;
                    }
                }
                return null;
            });
            run(() -> Unit.getPlayer().moveTo(right.x - 300, stub.World.GROUND - 1));
            Headless.await("far from the portal", () -> {
                frame();
                return !Unit.getPlayer().isMoving();
            });
            for (int i = 0; i < 2; ++i) {
                frames(1);
                tap(right.x - Game.getInstance().cameraX, right.y - 10 - Game.getInstance().cameraY);
                Headless.await("walked to the portal, or through it", () -> {
                    frame();
                    return world.levelId != start || !Unit.getPlayer().isMoving();
                });
            }
            Headless.await("on the next map", () -> {
                frame();
                return hero().map == start + 1 && world.levelId == start + 1 && !world.disabled;
            });
            Headless.await("gone from the stayer's map", () -> other.heard(Protocol.REMOVE_ENTITY));
        }
        Headless.await("back through the left portal", () -> {
            frame();
            if (!Unit.getPlayer().isMoving() && world.levelId != start) {
                for (Object o : world.portals) {
                    Portal p = (Portal) o;
                    if (p.x < stub.World.MAP_WIDTH / 2) {
                        input.pressAt(p.x - Game.getInstance().cameraX, p.y - 10 - Game.getInstance().cameraY);
                        input.releaseAt(p.x - Game.getInstance().cameraX, p.y - 10 - Game.getInstance().cameraY);
                    }
                }
            }
            return world.levelId == start && !world.disabled;
        });
    }

    /**
     * The HUD's chat line (1083): seen while typed with its row; the channel picked in its picker
     * (1047) sends the line on that channel; a whisper goes to the one named and the next plain
     * line on the channel picked, not as a whisper.
     */
    @Test
    public void theChatLineShowsItsChannelAndAWhisperDoesNotKeepIt() throws Exception {
        reset();
        try (Other other = new Other("Hearer")) {
            Headless.await("the hearer shown", () -> unitNamed("Hearer") != null);
            run(() -> {
                world.handleMessage(1083, null, world);
                for (char c : "on two".toCharArray()) {
                    world.onKeyTyped(c);
                }
                Vector<Component> row = new Vector<>();
                row.add(world.arena);
                row.add(world.activeEnv);
                for (Object c : world.children) {
                    if (c instanceof Button2 && (((Button2) c).actionId == 1043 || ((Button2) c).actionId == 1042)) {
                        row.add((Component) c);
                    }
                }
                assertEquals("the line, its picker, the text dialog and 1042", 4, row.size());
                for (Component c : row) {
                    assertTrue("among the world's widgets", world.children.contains(c));
                    assertTrue("on the screen", c.getX() >= 0 && c.getX() < world.width && c.getY() >= 0 && c.getY() < world.height);
                }
                assertEquals("on two", world.arena.getText());
            });
            PuzzleScreen picker = world.activeEnv;
            frames(1);
            tap(picker.getX() + 5, picker.getY() + 5);
            assertTrue("the picker open", picker.expanded);
            run(() -> {
                picker.listPanel.hoveredIndex = 2;
                picker.onAction(new Event2(-1002, 0, 0, 0, 0, picker.listPanel, picker), 0, 0);
            });
            Headless.await("the line said on channel 2", () -> {
                frame();
                return lastLine() != null && lastLine().text.endsWith("on two") && lastLine().channel == 2;
            });
            run(() -> {
                for (String line : new String[] {"/Hearer: psst", "after"}) {
                    for (char c : line.toCharArray()) {
                        world.onKeyTyped(c);
                    }
                    world.onKeyPressed(com.badlogic.gdx.Input.Keys.ENTER);
                }
            });
            Headless.await("the plain line after the whisper", () -> lastLine() != null && lastLine().text.endsWith("after"));
            assertEquals(2, lastLine().channel);
            assertTrue("the whisper reached the one named", other.heard(Protocol.ON_PRIVATE_MESSAGE));
        }
        reset();
    }

    // ---- the buff panel

    /** A buff of the player's, its icon drawn in the HUD's row at (200, 60): a tap on it opens its panel. */
    private static void openBuffPanel() throws Exception {
        run(() -> {
            Buff buff = new Buff((short) 2, 0, 60000, 0, Unit.getPlayer());
            buff.setPosition(200, 60);
            Unit.getPlayer().buffs.add(buff);
        });
        frames(1);
        tap(205, 65);
        assertTrue("" + world.popup, world.popup instanceof BuffPanel);
    }

    /** The buff panel closes on a tap beside it (and on another map: theWayAtTheSideLeadsToTheNextMap). */
    @Test
    public void theBuffPanelClosesOnATapBesideIt() throws Exception {
        reset();
        openBuffPanel();
        frames(1);
        tap(world.width / 2, world.height / 2);
        assertNull(world.popup);
        run(() -> Unit.getPlayer().buffs.clear());
    }
}
