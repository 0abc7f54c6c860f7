/*
 * Drives the client through the Headless harness. Each test logs in a named hero and then steps
 * world frames on the app thread until a condition holds, checking the client's state and, through
 * Headless.server(), the server's. Fixtures are changed directly on the server's hero and mob
 * records, for example hp or experience, so that a single blow has a known outcome. Shared statics
 * (Session settings, the server's Market match delay, FloatingText entries) are either restored in
 * finally blocks or checked with absolute counts. The later tests add other players through bots
 * and other connections to check what the player sees of them.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import org.junit.Test;

/**
 * Characters: loading, moving, skills, death, buffs, pets, floating texts, currency and potions,
 * through Unit and the world against the stand-in; then the movement and buff rules.
 */
public class CharsTest {

    /** Runs n world frames as the launcher does (the packets that arrive are handled between them). */
    private static void frames(int n) throws Exception {
        // Each frame is posted separately to the app thread, so packets that arrive in between are
        // handled before the next frame starts, just as they would be in the running game.
        for (int i = 0; i < n; ++i) {
            Headless.onAppThread(() -> {
                Game.getInstance().advanceFrame();
                new GameInputHandler().updateGame();
            });
        }
    }

    /** Frames until the condition holds (at most 600). */
    private static void framesUntil(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each frame, so a condition that already holds runs no
        // frames at all. Six hundred tries with a 2 ms sleep give slow messages at least 1.2 s of
        // wall time before the test fails with the given text.
        for (int i = 0; i < 600; ++i) {
            if (condition.call()) {
                return;
            }
            frames(1);
            Thread.sleep(2);
        }
        throw new AssertionError(what);
    }

    /** A live monster of that kind on the player's map, as the client has it. */
    private static Monster monster(int kind) {
        // Every element of effects2 is cast to Monster. The first one with that spriteId and hp
        // above 0 is returned; if there is none, the test fails.
        for (Object o : GameWorld.getInstance().effects2) {
            Monster m = (Monster) o;
            if (m.spriteId == kind && m.hp > 0) {
                return m;
            }
        }
        throw new AssertionError("no live monster of kind " + kind);
    }

    /** The player uses its selected skill on the target, its cooldown over (as after waiting). */
    private static void attack(Entity target) throws Exception {
        Unit p = Unit.getPlayer();
        Headless.onAppThread(() -> {
            // Clearing readyAt removes any cooldown left from an earlier use, so back-to-back
            // calls in one test are not refused on timing.
            p.selectedSkill.readyAt = 0;
            p.perform(p.selectedSkill, target);
        });
    }

    private static stub.World.Hero hero(String name) throws Exception {
        // Reads the hero record held by the server, which tests change directly to set up fixtures
        // and then check the result.
        return Headless.server().world.find(name);
    }

    // ---- the jobs

    @Test
    public void theSheetIsLoaded() throws Exception {
        Headless.enterWorld("sheet");
        Unit p = Unit.getPlayer();
        assertEquals(hero("sheet").id, p.id);
        assertEquals(100, p.maxHp);
        assertEquals(70, p.inventory[0].typeId);
        assertEquals(41, p.inventory[2].typeId);
        assertEquals(3, GameWorld.getInstance().skills.length);
        assertEquals(1, p.selectedSkill.id);
        assertFalse(p.isDead());
    }

    @Test
    public void theDialAndATapMoveThePlayer() throws Exception {
        Headless.enterWorld("mover");
        Unit p = Unit.getPlayer();
        GameWorld w = GameWorld.getInstance();
        // The player must be landed and idle before the dial is used; otherwise a fall or the
        // loading bar would change x by itself.
        framesUntil("landed, the map's loading bar gone", () -> w.isReady() && p.state == 0 && p.getGround() == null);
        int x = p.x;
        w.board.dial.angle = 0; // east
        Headless.onAppThread(() -> {
            w.onKey(1011); // the first press turns the player to the right
            w.onKey(1011);
        });
        frames(3);
        // Exactly one step of p.speed is expected from the two presses over three frames.
        assertEquals(x + p.speed, p.x);
        Headless.onAppThread(() -> p.moveTo(p.x + 100, p.y - 60));
        // The target is computed from the position after the dial step, because moveTo receives
        // p.x after that step.
        int tx = x + p.speed + 100, ty = p.y - 60;
        framesUntil("the tapped point reached", () -> p.x == tx && p.y == ty);
    }

    @Test
    public void aSkillHurtsTheMonsterWhichStrikesBack() throws Exception {
        Headless.enterWorld("striker");
        Unit p = Unit.getPlayer();
        Monster m = monster(0);
        int hp = m.hp;
        attack(m);
        // State 3 and a non-null interaction together mark the player as busy with the skill until
        // it ends.
        assertEquals("busy with the skill", 3, p.state);
        assertNotNull(p.interaction);
        framesUntil("the blow and the answer", () -> m.hp < hp && p.hp < p.maxHp);
        // With the monster at hp before the blow, the first hit takes exactly 12 away; a larger
        // drop would mean a second hit landed.
        assertEquals(hp - 12, m.hp); // Attack: 10, and 2 a level
        framesUntil("done with the skill", () -> p.interaction == null);
    }

    @Test
    public void aFallenPlayerIsRevivedInTown() throws Exception {
        Headless.enterWorld("fallen");
        Unit p = Unit.getPlayer();
        GameWorld w = GameWorld.getInstance();
        try (WorldTest.Other mourner = new WorldTest.Other("Mourner")) {
            framesUntil("the mourner on the map", () -> w.actors2.stream().anyMatch(u -> "Mourner".equals(((Unit) u).name)));
            // Setting the hero's hp to 1 on the server makes the monster's answering blow fatal.
            hero("fallen").hp = 1;
            attack(monster(2));
            // Death is seen in two stages: state 5 appears first, then state 4.
            framesUntil("the spirit", () -> p.state == 5);
            framesUntil("dead where it fell", () -> p.state == 4);
            assertTrue(w.topScreen instanceof RespawnDialog);
            // The entry just under the top must not be a second RespawnDialog, which proves that
            // death opened only one dialog.
            assertFalse("one window", w.screenStack.get(w.screenStack.size() - 2) instanceof RespawnDialog);
            RespawnDialog d = (RespawnDialog) w.topScreen;
            // here, without a coin: in town all the same
            Headless.onAppThread(() -> d.onAction(new Event2(1, 0, 0, 0, 0, null, d), 0, 0));
            framesUntil("alive in town", () -> p.state == 0 && w.levelId == 0 && p.hp == p.maxHp);
            // The REMOVE_ENTITY payload begins with the player's id as a big-endian int, which is
            // how ByteBuffer reads it by default.
            framesUntil("gone from the mourner's map", () -> mourner.got.stream()
                    .anyMatch(m -> m.opcode == Protocol.REMOVE_ENTITY && java.nio.ByteBuffer.wrap(m.getBytes()).getInt() == p.id));
        }
        frames(3);
        assertFalse(p.isDead());
        // The dialog must also be gone once the try block has closed the other connection and
        // three more frames have run.
        assertFalse(w.topScreen instanceof RespawnDialog);
    }

    @Test
    public void aBuffComesAndRunsOut() throws Exception {
        Headless.enterWorld("stunned");
        Unit p = Unit.getPlayer();
        Monster wolf = monster(1);
        // Up to three attacks are tried, each waiting for the wolf's answering blow, because buff
        // 12 does not have to come with the first blow.
        for (int i = 0; i < 3 && !p.hasBuff(12); ++i) {
            int hp = p.hp;
            attack(wolf);
            framesUntil("the wolf's blow", () -> p.hp < hp);
        }
        framesUntil("stunned", () -> p.hasBuff(12));
        int hp = wolf.hp;
        attack(wolf);
        frames(5);
        // Five frames would be enough for a blow to land, so an unchanged hp shows the skill was
        // refused while the buff is on.
        assertEquals("a stunned player cannot use skills", hp, wolf.hp);
        // The buff is waited out in real time rather than in frames, because its expiry is
        // measured by the clock.
        Headless.await("the stun runs out", () -> !p.hasBuff(12));
    }

    @Test
    public void aBuffBringsAPetIntoTheWorld() throws Exception {
        Headless.enterWorld("petowner");
        Unit p = Unit.getPlayer();
        GameWorld w = GameWorld.getInstance();
        Headless.onAppThread(() -> {
            Sprite2 layer = new Sprite2();
            w.layers = new Sprite2[] {layer}; // a map with one layer, where the pet's holder is kept
            // The buff is added straight to the list, not through addBuff, and the next frames are
            // left to notice it.
            p.buffs.add(new Buff((short) 79, 1, 60000, 0, p));
        });
        frames(2);
        assertNotNull(p.buffPet);
        assertEquals(282, p.buffPet.spriteId);
        boolean placed = false;
        // The pet counts as placed only if some WorldObject in particles wraps exactly this pet
        // object.
        for (Object o : w.particles) {
            placed |= o instanceof WorldObject && ((WorldObject) o).monster == p.buffPet;
        }
        assertTrue("the pet is drawn with the world", placed);
        Headless.onAppThread(() -> p.buffs.add(new Buff((short) 99, 0, 60000, 0, p)));
        frames(2);
        assertNotNull("a double follows", p.summon);
        // The double keeps 35 units from the player on either side, so the sign of the difference
        // is not checked.
        assertEquals(35, Math.abs(p.summon.x - p.x));
    }

    @Test
    public void floatingTextsAndFlashesFadeWithTheWorld() throws Exception {
        Headless.enterWorld("texts");
        Unit p = Unit.getPlayer();
        Headless.onAppThread(() -> {
            p.buffs.add(new Buff((short) 10, 0, 60000, 0, p)); // a green tint flashes every 20 steps
            p.moveTo(p.x + 300, p.y - 200);
        });
        // Walking lets the buff's periodic flash fire; its first attached effect is kept so the
        // wait below can follow that same object.
        framesUntil("a flash", () -> p.attachedEffects.size() > 0);
        Object flash = p.attachedEffects.firstElement();
        framesUntil("the flash faded and left", () -> !p.attachedEffects.contains(flash));
        // entries is private and static, so reflection reads the live list. Because that list is
        // shared, the counts checked below are absolute.
        java.lang.reflect.Field f = FloatingText.class.getDeclaredField("entries");
        f.setAccessible(true);
        java.util.Vector entries = (java.util.Vector) f.get(null);
        Headless.onAppThread(() -> FloatingText.add("9", p, 40, 3));
        assertEquals(1, entries.size());
        // The text is expected to be gone after 21 frames.
        frames(21);
        assertEquals(0, entries.size());
    }

    @Test
    public void aSlainMonsterGivesExperienceGoldAndItsDrop() throws Exception {
        Headless.enterWorld("hunter");
        Unit p = Unit.getPlayer();
        Monster m = monster(0);
        // Only the server's record of the mob is set to hp 5, so the blow of 12 kills it even
        // though the client still shows the old hp.
        for (stub.World.Mob mob : Headless.server().world.mobs(1)) {
            if (mob.id == m.id) {
                mob.hp = 5;
            }
        }
        long gold = p.gold;
        int potions = p.inventory[0].count;
        attack(m);
        // The kill is checked by exact totals, 60 experience and 15 more gold than before, and not
        // merely by any increase.
        framesUntil("slain", () -> m.hp == 0 && p.experience == 60 && p.gold == gold + 15);
        // actions is expected to hold exactly one entry, the dropped item.
        framesUntil("the drop lies there", () -> GameWorld.getInstance().actions.size() == 1);
        Headless.onAppThread(() -> p.moveTo(m.x, m.y));
        framesUntil("picked up", () -> p.inventory[0].count == potions + 1);
        // The pickup must also appear in the server's bag, not only on the client.
        assertEquals(potions + 1, hero("hunter").bag.get(0).count);
    }

    @Test
    public void aPotionIsDrunkUnderTheThreshold() throws Exception {
        Headless.enterWorld("drinker");
        Unit p = Unit.getPlayer();
        // hp 49 puts the hero just below the threshold of 50 that is set in the Session below.
        hero("drinker").hp = 49;
        int potions = p.inventory[0].count;
        Session.getInstance().settings[0] = 50;
        try {
            attack(monster(1));
            // The first slot is null-checked because it may empty out. A count one lower together
            // with hp above 49 means exactly one potion was drunk.
            framesUntil("healed by a potion", () -> p.inventory[0] != null && p.inventory[0].count == potions - 1 && p.hp > 49);
            assertTrue(p.hasBuffCategory(6));
        } finally {
            // Session is a singleton, so the threshold is reset even when the test fails, to keep
            // it from affecting later tests.
            Session.getInstance().settings[0] = 0;
        }
    }

    // ---- the rules

    @Test
    public void skillsWaitForTheirCooldownAndDelayAndShoutTheirLine() throws Exception {
        Headless.enterWorld("caster");
        Unit p = Unit.getPlayer();
        Monster m = monster(0);
        int hp = m.hp;
        attack(m);
        // The second call is refused because the first use has just set the cooldown again.
        Headless.onAppThread(() -> p.perform(p.selectedSkill, m)); // again at once: cooling down
        framesUntil("one blow", () -> m.hp < hp);
        frames(5);
        // Five more frames with the total still at 12 prove that the call made during the cooldown
        // never hit.
        assertEquals(hp - 12, m.hp);

        // copy() gives a skill object of its own, so changes such as requiredLevel below do not
        // alter Game's shared skills table.
        ItemOrder bolt = Game.getInstance().skills[6].copy(); // Fire Bolt waits 10 ticks
        Headless.onAppThread(() -> p.perform(bolt, m));
        // A delayed skill waits as pendingEvent instead of hitting at once.
        assertNotNull(p.pendingEvent);
        frames(5);
        assertEquals(hp - 12, m.hp);
        // The bolt adds 20 on top of the earlier 12.
        framesUntil("the bolt", () -> m.hp == hp - 12 - 20);

        ItemOrder cry = Game.getInstance().skills[5].copy(); // War Cry, made usable at level 1
        cry.requiredLevel = 1;
        Headless.onAppThread(() -> p.perform(cry, null));
        assertNotNull("the shout's bubble", p.speechBubble);
        framesUntil("might, from the stand-in", () -> p.hasBuff(1));
    }

    @Test
    public void anotherCharacterArrivesWithItsLook() throws Exception {
        Headless.enterWorld("watcher");
        // The fields are written in the order GameWorld.addEntity reads them. The asserts below
        // check the ones that matter here: the name, level 3, type 51 refined to 2 in equipment
        // slot 1, buff 2, and the title Wanderer at index 1.
        Packet w = new Packet((byte) 0);
        w.writeInt(4242);
        w.writeByte(0);
        w.writeString("Other");
        w.writeByte(0);
        w.writeByte(1);
        w.writeByte(3);
        w.writeByte(0);
        w.writeByte(0);
        w.writeShort(300);
        w.writeInt(70);
        w.writeInt(100);
        w.writeInt(20);
        w.writeInt(50);
        w.writeLong(500);
        w.writeShort(400);
        w.writeShort(500);
        w.writeByte(0);
        w.writeByte(1); // equipment: the iron sword
        w.writeShort(51);
        w.writeBoolean(false);
        w.writeLong(-1);
        w.writeByte(0);
        w.writeByte(2);
        w.writeString("");
        w.writeByte(1); // buffs: guard
        w.writeShort(2);
        w.writeInt(0);
        w.writeLong(60000);
        w.writeInt(0);
        w.writeByte(1); // titles
        w.writeString("Wanderer");
        w.writeInt(7);
        w.writeBoolean(false);
        w.writeByte(0);
        w.writeByte(0);
        w.writeByte(0);
        GameWorld world = GameWorld.getInstance();
        Headless.onAppThread(() -> {
            try {
                // The written bytes are wrapped in a new Packet so that addEntity reads them from
                // the start.
                world.addEntity(new Packet((byte) 0, w.getBytes()));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        Unit o = (Unit) world.actors2.lastElement();
        assertEquals("Other", o.name);
        assertEquals(3, o.getLevel());
        assertEquals(51, o.equipment[1].typeId);
        assertEquals(2, o.equipment[1].refineLevel);
        assertTrue(o.hasBuff(2));
        assertEquals("Wanderer", o.titles[1].text);
        assertEquals(1, o.titleIndex);
        Headless.onAppThread(() -> {
            // The last argument true lets the waypoint run at once; the next test shows that false
            // ones wait for a batch.
            o.moveTo((short) 420, (short) 500, true);
            for (int i = 0; i < 10; ++i) {
                o.update();
            }
        });
        assertEquals("it walks to its waypoint", 420, o.x);
    }

    @Test
    public void pathsAreFollowedStepByStepAndWaypointsInBatches() throws Exception {
        Headless.enterWorld("walker");
        Unit u = new Unit(77);
        Headless.onAppThread(() -> {
            u.setPosition(100, 300);
            u.hp = u.maxHp = 100;
            u.speed = 4;
            // The path goes from (100,300) to (160,330) at speed 4. dx is 60 and dy is 30, so each
            // step moves x by 4 and y by 30/(60/4) = 2, and the path ends after 15 steps.
            u.path = new Path(160, 330, 4);
            u.state = 2;
            u.update();
        });
        assertEquals(104, u.x); // the longer axis at full speed,
        assertEquals(302, u.y); // the shorter one in proportion: 30 / (60 / 4)
        Headless.onAppThread(() -> {
            // Twenty more updates are more than the 14 steps left, so the path is finished and the
            // unit stops.
            for (int i = 0; i < 20; ++i) {
                u.update();
            }
        });
        assertEquals(160, u.x);
        assertEquals(330, u.y);
        assertEquals("a reached path stops the unit", 0, u.state);

        Headless.onAppThread(() -> {
            u.moveTo((short) 170, (short) 330, false);
            u.moveTo((short) 180, (short) 330, false);
            u.update();
        });
        // Two waypoints queued with false leave x at 160 after an update; only the call with true
        // below sets the batch off toward (180,340).
        assertEquals("waypoints wait for a batch", 160, u.x);
        Headless.onAppThread(() -> {
            u.moveTo((short) 180, (short) 340, true);
            for (int i = 0; i < 20; ++i) {
                u.update();
            }
        });
        assertEquals(180, u.x);
        assertEquals(340, u.y);
    }

    @Test
    public void aJumpRisesHangsAndFallsOntoTheGround() throws Exception {
        Headless.enterWorld("jumper");
        Unit u = new Unit(78);
        StringBuilder phases = new StringBuilder();
        Headless.onAppThread(() -> {
            u.setPosition(300, 250);
            u.hp = u.maxHp = 100;
            u.speed = 4;
            u.path = new Path(300, 190, 4);
            u.path.startJump(250, 60);
            u.state = 2;
            // A phase is appended only when it changes, and the loop ends when the path is cleared
            // or after 200 updates. "123" therefore means phases 1, 2 and 3, each seen once and in
            // that order.
            for (int i = 0; i < 200 && u.path != null; ++i) {
                int phase = u.path.jumpPhase;
                if (phases.length() == 0 || phases.charAt(phases.length() - 1) != (char) ('0' + phase)) {
                    phases.append(phase);
                }
                u.update();
            }
        });
        assertEquals("123", phases.toString());
        // After the landing the unit rests one unit above stub.World.GROUND.
        assertEquals(stub.World.GROUND - 1, u.y); // just over the ground
    }

    @Test
    public void anIdlePlayerInTheAirFallsAndLands() throws Exception {
        Headless.enterWorld("faller");
        Unit p = Unit.getPlayer();
        int ground = stub.World.GROUND;
        Headless.onAppThread(() -> {
            p.stopMoving();
            p.setPosition(300, 100);
            // Ten idle updates at y 100 leave the unit where it was; the eleventh sets state 7,
            // which is the fall.
            for (int i = 0; i < 10; ++i) {
                p.update();
            }
        });
        assertEquals("far from the ground it waits 10 ticks", 100, p.y);
        Headless.onAppThread(() -> p.update());
        assertEquals(7, p.state);
        framesUntil("landed", () -> p.state == 0);
        assertEquals(ground - 1, p.y);
        Headless.onAppThread(() -> {
            // Thirty units above the ground is close enough that the very first update starts the
            // fall.
            p.setPosition(300, ground - 30);
            p.update();
        });
        assertEquals("near the ground it falls at once", 7, p.state);
    }

    @Test
    public void buffsOfAGroupStackOnTheFirst() throws Exception {
        Headless.enterWorld("stacker");
        Unit u = new Unit(79);
        Headless.onAppThread(() -> {
            // Six buffs are added, but only three entries remain, each with one stacked buff. That
            // means three of the six additions joined an earlier buff instead of becoming an entry
            // of their own.
            u.addBuff(new Buff((short) 51, 0, 1000, 0, u));
            u.addBuff(new Buff((short) 52, 0, 1000, 0, u));
            u.addBuff(new Buff((short) 68, 0, 1000, 0, u));
            u.addBuff(new Buff((short) 70, 0, 1000, 0, u));
            u.addBuff(new Buff((short) 69, 0, 1000, 0, u));
            u.addBuff(new Buff((short) 70, 0, 1000, 0, u));
        });
        assertEquals(3, u.buffs.size());
        assertEquals(1, ((Buff) u.buffs.get(0)).stacked.size()); // 52 on 51
        assertEquals(1, ((Buff) u.buffs.get(1)).stacked.size()); // 70 on 68, 69 has no group member
        assertEquals("70 joins {69, 70} before {68, 70}", 1, ((Buff) u.buffs.get(2)).stacked.size());
    }

    @Test
    public void onlyState4IsDeath() throws Exception {
        Headless.enterWorld("mortal");
        Unit u = new Unit(80);
        // The state is set directly, and neither 2 nor 5 counts as dead.
        u.state = 2;
        assertFalse("a walking unit is alive", u.isDead());
        u.state = 5;
        assertFalse("a spirit is not yet dead", u.isDead());
        Packet p = new Packet((byte) 0);
        // State 4 is written first, followed by the fields readState expects; reading it through
        // the normal path must make the unit dead.
        p.writeByte(4);
        p.writeInt(0);
        p.writeInt(100);
        p.writeInt(0);
        p.writeInt(50);
        p.writeLong(0);
        p.writeByte(0);
        Headless.onAppThread(() -> u.readState(new Packet((byte) 0, p.getBytes())));
        assertTrue(u.isDead());
    }

    // ---- fights among players: what the others see, pets, the arena

    /** Another player's character on the map, as the client has it. */
    private static Unit other(String name) {
        for (Object o : GameWorld.getInstance().actors2) {
            if (name.equals(((Unit) o).name)) {
                return (Unit) o;
            }
        }
        // Returning null, instead of failing, lets framesUntil poll for someone who has not
        // arrived yet.
        return null;
    }

    /** The first item of that type in the player's bag. */
    private static Item bagged(int typeId) {
        for (Item it : Unit.getPlayer().inventory) {
            if (it != null && it.typeId == typeId) {
                return it;
            }
        }
        return null;
    }

    /** The player's selected skill on the target, as a tap on it uses it (GameWorld.handleTargetAction). */
    private static void tapToAttack(Entity target) throws Exception {
        // Waits for the previous skill to end first, so each tap starts from a free player.
        framesUntil("free to act", () -> Unit.getPlayer().interaction == null);
        Headless.onAppThread(() -> {
            Unit.getPlayer().selectedSkill.readyAt = 0;
            GameWorld.getInstance().target = target;
            GameWorld.getInstance().handleTargetAction();
        });
    }

    @Test
    public void anotherCharactersLevelAndHpChangesAreSeen() throws Exception {
        Headless.enterWorld("onlooker");
        MarketTest.Bot climber = MarketTest.Bot.enter("climber");
        framesUntil("the other one there", () -> other("climber") != null);
        Unit seen = other("climber");
        assertEquals(1, seen.getLevel());
        stub.World.Mob slime = Headless.server().world.mobs(1).get(0);
        // With the slime at hp 5 and the climber at 95 experience, one kill by the bot raises it
        // to level 2, and the client should then see 120 of 120 hp.
        slime.hp = 5;
        hero("climber").experience = 95;
        // The bot's USE message names the slime by its server id.
        climber.send(Interaction.USE, q -> {
            q.writeShort(1);
            q.writeByte(1);
            q.writeInt(slime.id);
        });
        framesUntil("level 2 and 120/120 seen", () -> seen.getLevel() == 2 && seen.maxHp == 120 && seen.hp == 120);
    }

    @Test
    public void aGrownPetIsBroughtOutAndFollowsItsOwner() throws Exception {
        Headless.enterWorld("tamer");
        Unit p = Unit.getPlayer();
        Headless.onAppThread(() -> {
            Packet claim = new Packet((byte) -70); // the reward page's pet egg
            claim.writeInt(18);
            claim.send();
        });
        framesUntil("the egg", () -> bagged(791) != null);
        // Each step below waits for its result in the bag before the next packet is sent, because
        // each needs the item the previous step made.
        Headless.onAppThread(() -> GameWorld.useItem(bagged(791)));
        framesUntil("hatched", () -> bagged(78) != null);
        Headless.onAppThread(() -> {
            Packet evolve = new Packet((byte) -3); // the item menu's Evolve (131)
            evolve.writeShort(bagged(78).slot);
            evolve.send();
        });
        // Options appear only once the pet has grown, which is why the next use brings it out.
        framesUntil("grown, with its stats", () -> bagged(78).options.length() > 0);
        Headless.onAppThread(() -> GameWorld.useItem(bagged(78)));
        framesUntil("the cub follows", () -> p.buffPet != null && p.buffPet.spriteId == 282);
        boolean placed = false;
        for (Object o : GameWorld.getInstance().particles) {
            placed |= o instanceof WorldObject && ((WorldObject) o).monster == p.buffPet;
        }
        assertTrue("the cub is drawn with the world, on the stand-in's map", placed);
        assertNotNull("it stays in the bag", bagged(78));
        // Logging in again checks that the pet, and its buff, are restored from the server.
        Headless.reenterWorld("tamer");
        framesUntil("the cub follows again after the re-login", () -> Unit.getPlayer().buffPet != null
                && Unit.getPlayer().buffPet.spriteId == 282 && Unit.getPlayer().buffs.size() > 0);
    }

    @Test
    public void aChallengeMatchIsFoughtOutOnTheArena() throws Exception {
        Headless.enterWorld("duelist");
        Unit p = Unit.getPlayer();
        GameWorld w = GameWorld.getInstance();
        // MATCH_DELAY is a private static of the server's Market. It is shortened to 200 while the
        // challenge is sent, and the original value is put back in finally so later tests keep it
        // even if a send throws.
        java.lang.reflect.Field delay = Class.forName("stub.Market").getDeclaredField("MATCH_DELAY");
        delay.setAccessible(true);
        long countdown = delay.getLong(null);
        delay.setLong(null, 200);
        MarketTest.Bot rival = MarketTest.Bot.enter("rival");
        try {
            rival.send(122, q -> q.writeInt(91)).send(-92, q -> q.writeString("duelist")); // the arena board, a challenge
        } finally {
            delay.setLong(null, countdown);
        }
        framesUntil("both on the arena, on the fighting team",
                () -> w.levelId == 3 && p.team == 2 && other("rival") != null && other("rival").team == 2);
        Unit foe = other("rival");
        tapToAttack(foe);
        framesUntil("the rival hurt", () -> foe.hp < foe.maxHp);
        rival.send(Interaction.USE, q -> {
            q.writeShort(1);
            q.writeByte(2);
            q.writeInt(p.id);
        });
        framesUntil("the player hurt", () -> p.hp < p.maxHp);
        // With the rival's hp at 1 on the server, the next tap ends the match.
        hero("rival").hp = 1;
        tapToAttack(foe);
        framesUntil("the rival fell", () -> foe.hp == 0);
        // After the match, teams are cleared, both players are back on map 1, and the fallen rival
        // is at full hp on the server.
        framesUntil("no more teams, both back, the fallen one up again", () -> p.team == 0 && w.levelId == 1
                && hero("rival").map == 1 && hero("rival").hp == hero("rival").maxHp);
    }
}
