/*
 * Stand-in for the game server (see StandInServer): one client's connection.
 */
package stub;

import game.Packet;
import game.Protocol;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads the client's packets and answers each from the world's state.
 */
final class Session implements Runnable {

    private final StandInServer server;
    private final Socket socket;
    private DataOutputStream out;
    World.Account account;
    World.Hero hero;
    /** The parts of the stand-in that answer the rest of the client's requests, each its own. */
    private final Area[] areas = {new WorldArea(), new Items(), new Social(), new Market(), new Menus(), new Combat()};

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            server.sessions.add(this);
            while (true) {
                handle(StandInServer.read(in));
            }
        } catch (EOFException e) {
            // the client left
        } catch (IOException e) {
            System.err.println("stand-in: " + e);
        } finally {
            server.sessions.remove(this);
            Social.left(this);
            try {
                WorldArea.left(this);
            } catch (IOException e) {
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    World world() {
        return server.world;
    }

    void send(Packet p) throws IOException {
        StandInServer.write(out, p);
    }

    private void handle(Packet p) throws IOException {
        switch (p.opcode) {
        case -113:
            login(p);
            break;
        case Protocol.CREATE_CHARACTER:
            createCharacter(p);
            break;
        case -127:
            select(p);
            break;
        case 48: // the world's menu: back to the character list, offline for its friends
            WorldArea.left(this);
            Social.left(this);
            hero = null;
            sendCharacters();
            break;
        case 49: // the world's menu, confirmed: the session ends as when the client leaves
            throw new EOFException();
        default:
            // the monsters standing before the packet: one slain by it counts for the quests
            java.util.List<World.Mob> standing = WorldArea.standing(this);
            String look = Combat.look(hero); // what the others see of the character, told again when it changes
            boolean taken = false;
            for (int i = 0; i < areas.length && !taken; ++i) {
                taken = areas[i].handle(this, p);
            }
            WorldArea.slain(this, standing);
            Combat.changed(this, look);
            if (!taken && !WorldArea.unclaimed(this, p)) {
                System.out.println("stand-in: nobody takes packet " + p.opcode + " (" + p.getBytes().length + " bytes)");
            }
            break;
        }
    }

    /** The opening packet: the player's name, then client details that the stand-in ignores. */
    private void login(Packet p) throws IOException {
        String name = p.readString();
        account = server.world.login(name, "");
        sendCharacters();
    }

    /** The client sends its picker's row: row i shows class i + 1 of the class table (0 is none). */
    private void createCharacter(Packet p) throws IOException {
        int characterClass = p.readInt() + 1;
        String name = p.readString();
        server.world.create(account, name, characterClass);
        sendCharacters();
    }

    /** A character is chosen by its place in the list: its sheet, its map and the map's contents. */
    private void select(Packet p) throws IOException {
        int slot = p.readInt();
        if (slot < 0 || slot >= account.heroes.size()) {
            return;
        }
        WorldArea.left(this);
        hero = account.heroes.get(slot);
        Packet sheet = new Packet(Protocol.PLAYER);
        Encode.player(sheet, account.name, hero);
        send(sheet);
        enterMap();
        Social.arrived(this); // its friends see it online
    }

    /**
     * The map's data (the client keeps it) and then the level itself, with the characters already
     * there; they are told of the one coming in.
     */
    void enterMap() throws IOException {
        Packet map = new Packet(Protocol.MAP_DATA);
        Encode.map(map, hero.map, World.MAP_WIDTH, World.MAP_HEIGHT, World.GROUND);
        send(map);
        java.util.List<World.Hero> there = new java.util.ArrayList<>();
        for (Session s : others()) {
            there.add(s.hero);
        }
        Packet level = new Packet(Protocol.LOAD_LEVEL);
        java.util.List<int[]> npcs = new java.util.ArrayList<>(); // the stages' givers who stand on this map
        for (int[] at : server.world.stageGivers.values()) {
            if (at[0] == hero.map) {
                npcs.add(at);
            }
        }
        Encode.level(level, hero, server.world.mobs(hero.map), there, npcs);
        send(level);
        WorldArea.quests(this);
        for (Session s : others()) {
            Packet in = new Packet(Protocol.ADD_ENTITY);
            in.writeInt(hero.id);
            Encode.unitBasic(in, hero);
            try {
                s.send(in);
            } catch (IOException e) {
                // that client is gone
            }
        }
    }

    /** The other clients whose character is on this one's map. */
    java.util.List<Session> others() {
        java.util.List<Session> list = new java.util.ArrayList<>();
        for (Session s : server.sessions) {
            if (s != this && s.hero != null && hero != null && s.hero.map == hero.map) {
                list.add(s);
            }
        }
        return list;
    }

    /** All clients with a character in the world. */
    java.util.List<Session> everyone() {
        java.util.List<Session> list = new java.util.ArrayList<>();
        for (Session s : server.sessions) {
            if (s.hero != null) {
                list.add(s);
            }
        }
        return list;
    }

    /** The account's characters, each as Unit.readFrom reads it. */
    private void sendCharacters() throws IOException {
        Packet r = new Packet(Protocol.CHARACTERS);
        r.writeByte(account.heroes.size());
        for (World.Hero h : account.heroes) {
            r.writeInt(h.id);
            Encode.unitBasic(r, h);
        }
        send(r);
    }
}
