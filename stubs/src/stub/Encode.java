/*
 * Stand-in for the game server (see StandInServer): how its state goes on the wire.
 */
package stub;

import game.Packet;
import java.io.IOException;

/**
 * Writes the records the client's readers read, field for field in their order.
 */
final class Encode {

    private Encode() {
    }

    /** A character as Unit.readBasic reads it. */
    static void unitBasic(Packet r, World.Hero h) throws IOException {
        r.writeByte(0); // state
        r.writeString(h.name);
        r.writeByte(0); // race
        r.writeByte(0); // gender
        r.writeByte(h.characterClass);
        r.writeByte(0); // team mode
        r.writeByte(0); // pvp
        r.writeShort(400); // speed x 100
        r.writeInt(h.hp);
        r.writeInt(h.maxHp);
        r.writeInt(h.mp);
        r.writeInt(h.maxMp);
        r.writeLong(h.experience);
        r.writeShort(h.x);
        r.writeShort(h.y);
        r.writeByte(0); // special title
        Combat.worn(r, h);
        Combat.buffs(r, h);
        r.writeByte(0); // title count
        r.writeByte(-1); // title index
        r.writeByte(0); // badge
        r.writeByte(0); // appearance flags
    }

    /** An item record as Item.read reads it. */
    static void item(Packet r, World.Bagged it) throws IOException {
        Items.item(r, it); // with the forge code and option stats the items part keeps
    }

    /** The player's own sheet as Unit.readFull reads it. */
    static void player(Packet r, String account, World.Hero h) throws IOException {
        r.writeString(account);
        r.writeInt(h.id);
        r.writeString(h.name);
        r.writeByte(0); // gender
        r.writeByte(0); // race
        r.writeByte(0); // weapon style
        r.writeByte(h.characterClass);
        r.writeByte(0); // team mode
        r.writeByte(0); // pvp
        r.writeInt(0); // honour
        r.writeShort(400); // speed x 100
        r.writeByte(0);
        r.writeInt(h.hp);
        r.writeInt(h.maxHp);
        r.writeInt(h.mp);
        r.writeInt(h.maxMp);
        r.writeLong(h.experience);
        r.writeLong(h.gold);
        r.writeLong(h.gems);
        r.writeLong(h.coins);
        r.writeLong(0); // bonus coins
        r.writeShort(0); // points
        r.writeByte(Math.min(5, h.level - 1)); // rank: one more a level from level 2, at most 5 (the highest the menus ask for)
        r.writeInt(0); // rank progress (readValue)
        r.writeInt(0); // info value
        r.writeInt(0); // credits
        r.writeShort(World.BAG_SIZE);
        r.writeByte(0); // special slots
        r.writeByte(0); // equipment
        r.writeByte(0); // costume
        r.writeShort(h.bag.size());
        for (World.Bagged it : h.bag) {
            item(r, it);
        }
        Combat.buffs(r, h);
        r.writeShort(0); // map objects
        r.writeShort(0); // records
        r.writeShort(0); // configs
        r.writeShort(h.skills[0]); // selected skill
        r.writeShort(h.skills.length);
        for (int skill : h.skills) {
            r.writeShort(skill);
        }
        r.writeByte(0); // titles
        r.writeByte(-1); // title index
        r.writeByte(0); // badge
        r.writeByte(0); // appearance flags
    }

    /**
     * A map's record as GameWorld.loadLevel reads it: one blank sprite template (layer 0, which
     * holds a pet following its owner: Unit's new WorldObject(0)) and no bones, the map's size, one
     * area (the solid ground from ground down, wider than the map), no paths or objects. Its
     * level id goes first, then the record's bytes.
     */
    static void map(Packet r, int level, int width, int height, int ground) throws IOException {
        Packet m = new Packet((byte) 0);
        m.writeShort(1); // layers: x, y, kind, depth, no polygon groups
        m.writeShort(0);
        m.writeShort(0);
        m.writeByte(0);
        m.writeShort(0);
        m.writeByte(0);
        m.writeShort(0); // bones
        m.writeShort(width);
        m.writeShort(height);
        m.writeShort(1); // areas
        m.writeShort(4);
        int[] corners = {-100, ground, width + 100, ground, width + 100, height + 100, -100, height + 100};
        for (int c : corners) {
            m.writeShort(c);
        }
        m.writeShort(0); // paths
        m.writeShort(0); // skipped shorts
        m.writeShort(0); // objects
        r.writeShort(level);
        r.writeBytes(m.getBytes());
    }

    /** The level packet as GameWorld.loadLevel(Packet) reads it, with the map's monsters, the other characters and the NPCs (npcId, x, y at 3, 1, 2) on it. */
    static void level(Packet r, World.Hero h, java.util.List<World.Mob> mobs, java.util.List<World.Hero> others, java.util.Collection<int[]> npcs) throws IOException {
        r.writeShort(h.map); // level3
        r.writeShort(h.map); // level id
        r.writeShort(h.x);
        r.writeShort(h.y);
        r.writeShort(0); // drops
        r.writeByte(others.size());
        for (World.Hero o : others) {
            r.writeInt(o.id);
            unitBasic(r, o);
        }
        r.writeShort(mobs.size());
        for (World.Mob m : mobs) {
            monster(r, m);
        }
        r.writeShort(npcs.size());
        for (int[] at : npcs) {
            r.writeByte(0); // type
            r.writeShort(at[3]);
            r.writeShort(at[1]);
            r.writeShort(at[2]);
        }
        r.writeByte(0); // stance
        r.writeLong(System.currentTimeMillis());
        r.writeInt((int) h.gold);
        r.writeBoolean(true); // visible
        r.writeBoolean(false); // busy
    }

    /** A monster as Monster.readFrom reads it. */
    static void monster(Packet r, World.Mob m) throws IOException {
        r.writeShort(m.id);
        r.writeShort(m.kind);
        r.writeShort(m.x);
        r.writeShort(m.y);
        r.writeInt(m.hp);
        r.writeInt(m.maxHp);
        r.writeByte(0); // rank
        r.writeByte(m.level);
    }
}
