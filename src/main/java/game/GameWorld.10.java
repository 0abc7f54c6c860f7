package game;

import java.util.Vector;
import com.game.text.Strings;

public final class GameWorld extends Base {

    public Vector entities = new Vector<>();
    public ItemOrder[] tiles;
    public LevelProgress dialog;
    public Vector effects = new Vector<>();
    public Vector messages = new Vector<>();
    public Vector items;
    public Vector buildings;
    public Animation[] animations;
    public long startTime;
    public long lastTick;
    public int counter;
    public int height;
    public short levelId;
    public short mapWidth;
    public short mapHeight;
    public short viewMode;
    public short speed = 4;
    public Vector queue = new Vector<>();
    public Vector history = new Vector<>();
    public Vector actions = new Vector<>();
    public Vector buffs;
    public Vector sprites;
    public Vector particles;
    public Vector active;
    public WidgetGroup leftPanel;
    public WidgetGroup centerPanel;
    public WidgetGroup rightPanel;
    public TaskPanel taskPanel;
    public Portrait portrait;
    public PuzzleScreen puzzleScreen;
    public boolean dirty;
    public boolean paused;
    public boolean connected;
    public boolean locked;
    public int gold;
    public ItemList itemList = new ItemList();
    public Inventory inventory = new Inventory();
    public int bestScore;
    public CommandPanel commandPanel;
    public InputHandler inputHandler;
    public MapView mapView;
    public int level;
    public int selectedId = Integer.MIN_VALUE;
    public byte flags;
    private int sendSeq = 1;
    public Vector pending = new Vector<>();

    public final void applyWorldState(Packet packet) {
        try {
            Unit.getLocal().coins = packet.reader.input.readLong();
            Unit.getLocal().gems = packet.reader.input.readLong();
            Unit.getLocal().boundGems = packet.reader.input.readLong();
            Unit.getLocal().boundCoins = packet.reader.input.readLong();

            short count = packet.reader.input.readShort();
            for (int i = 0; i < count; i++) {
                Item item;
                (item = new Item()).read(packet);
                int gained = item.getCount();
                if (Unit.getLocal().bag[item.slot] != null) {
                    gained -= Unit.getLocal().bag[item.slot].getCount();
                }
                Unit.getLocal().bag[item.slot] = item;
                if (item.serial == 0L) {
                    Unit.getLocal().bag[item.slot] = null;
                } else if (item.typeId != 160) {
                    ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                    Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
                }
            }
            Screen screen = this.topScreen;
            if (!(screen instanceof BuyPage)) {
                AuctionPanel panel;
                if (screen instanceof AuctionPanel && (panel = (AuctionPanel) screen).selectedButton != null) {
                    panel.selectedButton.refresh(true);
                }
            } else {
                cloneEntity(screen.savedPacket);
            }
        } catch (Exception exception) {
        }

    }

    public static void removeEntities(Packet packet) {
        try {
            Unit.getLocal();
            Unit.setGems(packet.reader.input.readLong(), false, true);
            Unit.getLocal();
            Unit.setCoins(packet.reader.input.readLong(), false, true);
            Unit.getLocal().bag[packet.reader.input.readShort()] = null;
        } catch (Exception e2) {
            Util.log(e2);
        }

    }

    public static void cloneEntity(Packet packet) {
        try {
            short source = packet.reader.input.readShort();
            int sourceCount = packet.reader.input.readInt();
            Unit.getLocal().bag[source].setCount(sourceCount);
            Unit.getLocal().bag[source].slot = source;
            short target = packet.reader.input.readShort();
            int targetCount = packet.reader.input.readInt();
            Unit.getLocal().bag[target] = Unit.getLocal().bag[source].copy();
            Unit.getLocal().bag[target].setCount(targetCount);
            Unit.getLocal().bag[target].slot = target;
        } catch (Exception exception) {
        }

    }

    public static void clearByType(Packet packet) {
        try {
            switch (packet.reader.input.readByte()) {
                case 0: {
                    mergeStacks(Unit.getLocal().bag);
                    break;
                }
                case 1: {
                    mergeStacks(Unit.getLocal().storage);
                    break;
                }
            }
        } catch (Exception exception) {
        }

    }

    public final void relocateEntity(Packet packet) {
        try {
            short slot = packet.reader.input.readShort();
            Item item = Unit.getLocal().bag[slot];
            item.bound = packet.reader.input.readBoolean();
            Unit.getLocal().bag[slot] = null;
            if (item.isEquipment() && !item.isExtraEquipment()) {
                Item item2;
                if ((item2 = Unit.getLocal().equipment[item.getTemplate().equipSlot]) != null) {
                    item2.slot = item.slot;
                    Unit.getLocal().bag[slot] = item2;
                }
                item.slot = item.getTemplate().equipSlot;
                Unit.getLocal().equipment[item.slot] = item;
                Unit.getLocal().gearState = (byte) (Unit.getLocal().equipment[10] != null ? 50 : -1);
                if (item.getTemplate().equipSlot == 10) {
                    Unit.getLocal().mount = null;
                }
            } else if (item.isExtraEquipment()) {
                Item item3;
                if ((item3 = Unit.getLocal().extraEquipment[item.getTemplate().equipSlot - 40]) != null) {
                    item3.slot = item.slot;
                    Unit.getLocal().bag[slot] = item3;
                }
                item.slot = item.getTemplate().equipSlot - 40;
                Unit.getLocal().extraEquipment[item.slot] = item;
            } else if (item.getTemplate().equipSlot == 28) {
                // bag extension: grow the bag and keep the item in the first free extension slot
                Item[] itemArray = new Item[packet.reader.input.readShort()];
                for (int i = 0; i < Unit.getLocal().bag.length; i++) {
                    itemArray[i] = Unit.getLocal().bag[i];
                }
                Unit.getLocal().bag = itemArray;
                for (int i = 0; i < Unit.getLocal().bagExtensions.length; i++) {
                    if (Unit.getLocal().bagExtensions[i] == null) {
                        item.slot = i;
                        Unit.getLocal().bagExtensions[i] = item;
                        break;
                    }
                }
            } else {
                item.setCount(packet.reader.input.readInt());
                Unit.getLocal().bag[slot] = item;
            }
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                Layout layout = (Layout) screen;
                layout.loading = false;
                layout.showPage(0);
            }

            if (item.changesLook()) {
                this.buildButtons();
                Game.getInstance().previewReady = false;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void retireEntity(Packet packet) {
        try {
            short slot = packet.reader.input.readShort();
            Item item = Unit.getLocal().bag[slot];
            item.bound = true;
            Unit.getLocal().bag[slot] = null;
            if (item.isEquipment()) {
                Item item2;
                if ((item2 = Unit.getLocal().outfit[item.getTemplate().equipSlot]) != null) {
                    item2.slot = item.slot;
                    Unit.getLocal().bag[slot] = item2;
                }
                item.slot = item.getTemplate().equipSlot;
                Unit.getLocal().outfit[item.slot] = item;
            }
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                ((Layout) screen).showPage(1);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void unequip(Packet packet) {
        try {
            Screen current = this.topScreen;
            byte equipSlot = packet.reader.input.readByte();
            short bagSlot = packet.reader.input.readShort();
            Item item = Unit.getLocal().equipment[equipSlot];
            Unit.getLocal().equipment[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            if (current instanceof Layout) {
                ((Layout) current).loading = false;
                ((Layout) current).showPage(((Layout) current).tabs.current.index);
            }
            if (item.changesLook()) {
                Game.getInstance().previewReady = false;
                getInstance().buildButtons();
            }
        } catch (Exception exception) {
        }

    }

    public final void unequipExtra(Packet packet) {
        try {
            Screen current = this.topScreen;
            byte equipSlot = packet.reader.input.readByte();
            short bagSlot = packet.reader.input.readShort();
            Item item = Unit.getLocal().extraEquipment[equipSlot];
            Unit.getLocal().extraEquipment[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            if (current instanceof Layout) {
                ((Layout) current).loading = false;
                ((Layout) current).showPage(((Layout) current).tabs.current.index);
            }
            if (item.changesLook()) {
                Game.getInstance().previewReady = false;
                getInstance().buildButtons();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void unequipOutfit(Packet packet) {
        try {
            byte equipSlot = packet.reader.input.readByte();
            short bagSlot = packet.reader.input.readShort();
            Item item = Unit.getLocal().outfit[equipSlot];
            Unit.getLocal().outfit[equipSlot] = null;
            Unit.getLocal().bag[bagSlot] = item;
            Unit.getLocal().bag[bagSlot].slot = bagSlot;
            Unit.getLocal();
            Screen current = this.topScreen;
            if (current instanceof Layout) {
                ((Layout) current).showPage(((Layout) current).tabs.current.index);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void restoreAllSlots(Packet packet) {
        try {
            Unit.getLocal();
            Unit.readItems(packet, Unit.getLocal().equipment);
            Unit.getLocal();
            Unit.readItems(packet, Unit.getLocal().outfit);
            Screen screen;
            if ((screen = this.topScreen) instanceof Layout) {
                ((Layout) screen).loading = false;
                ((Layout) screen).showPage(((Layout) screen).tabs.current.index);
            }
        } catch (Exception exception) {
            Util.log(exception);
        }
    }

    public static void compactSlots(Packet packet) {
        try {
            byte extensionSlot = packet.reader.input.readByte();
            Item[] resized = new Item[packet.reader.input.readShort()];
            Item item = Unit.getLocal().bagExtensions[extensionSlot];
            Unit.getLocal().bagExtensions[extensionSlot] = null;
            mergeStacks(Unit.getLocal().bag);
            for (int i = 0; i < resized.length; ++i) {
                if (Unit.getLocal().bag[i] == null) {
                    item.slot = i;
                    resized[i] = item;
                    break;
                }
                resized[i] = Unit.getLocal().bag[i];
            }
            Unit.getLocal().bag = resized;
        } catch (Exception ex) {
        }
    }

    public static void moveToStorage(Packet packet) {
        try {
            short from = packet.reader.input.readShort();
            short to = packet.reader.input.readShort();
            Item item = Unit.getLocal().bag[from];
            Unit.getLocal().bag[from] = null;
            if (Unit.getLocal().storage[to] == null) {
                Unit.getLocal().storage[to] = item;
                Unit.getLocal().storage[to].slot = to;
            } else {
                Unit.getLocal().storage[to].setCount(Unit.getLocal().storage[to].getCount() + item.getCount());
            }
        } catch (Exception ex) {
        }
    }

    public static void moveToBag(Packet packet) {
        try {
            short from = packet.reader.input.readShort();
            short to = packet.reader.input.readShort();
            Item item = Unit.getLocal().storage[from];
            Unit.getLocal().storage[from] = null;
            if (Unit.getLocal().bag[to] == null) {
                Unit.getLocal().bag[to] = item;
                Unit.getLocal().bag[to].slot = to;
            } else {
                Unit.getLocal().bag[to].setCount(Unit.getLocal().bag[to].getCount() + item.getCount());
            }
        } catch (Exception ex) {
        }
    }

    public static void addEntity2(Packet packet) {
        try {
            Item item;
            (item = new Item()).read(packet);
            int gained = item.getCount();
            if (Unit.getLocal().bag[item.slot] != null) {
                gained -= Unit.getLocal().bag[item.slot].getCount();
            }
            Unit.getLocal().bag[item.slot] = item;
            if (item.serial == 0L) {
                Unit.getLocal().bag[item.slot] = null;
            } else if (item.typeId < 269 || item.typeId > 273) {
                ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
            }
        } catch (Exception exception) {
        }

    }

    public final void playAnimation(Packet packet, boolean targetsUnit) {
        Unit find;
        int animId;
        Unit target;

        try {
            if ((find = getEntityOrSelf(packet.reader.input.readInt())).companion == null) {
                return;
            }
            switch (find.job) {
                case 1:
                    animId = find.getLevel() > 40 ? 51 : 3;
                    break;
                case 2:
                    animId = find.getLevel() > 40 ? 112 : 64;
                    break;
                case 3:
                    animId = find.getLevel() > 40 ? 173 : 125;
                    break;
                case 4:
                    animId = find.getLevel() > 40 ? 233 : 186;
                    break;
                case 5:
                    animId = find.getLevel() > 40 ? 287 : 246;
                    break;
                default:
                    return;
            }
            target = find.companion;
            Animation animation;
            if ((animation = Game.getInstance().animationSets[animId].getAnimation()) == null) {
                return;
            }
            if (!targetsUnit) {
                Monster byId;
                if ((byId = this.findMonsterById(packet.reader.input.readShort())) != null) {
                    byId.target = target;
                }
                if (target.id != Unit.getLocal().id) {
                    if (target.moveQueue.size() > 0) {
                        target.destination = target.position = (Waypoint) target.moveQueue.lastElement();
                        target.moveQueue.clear();
                    } else {
                        target.destination = target.position;
                    }
                    target.play(animation, byId);
                }
            } else {
                Unit find2 = getEntityOrSelf(packet.reader.input.readInt());
                if (target.id != Unit.getLocal().id) {
                    target.play(animation, find2);
                }
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void spawnProjectile(Packet packet) {
        Entity entity;

        try {
            entity = this.getEntityOrSelf(packet.reader.input.readInt());
            Item2 item;
            (item = new Item2()).points = packet.reader.input.readInt();
            item.id = packet.reader.input.readShort();
            item.setTarget(packet.reader.input.readShort(), packet.reader.input.readShort(), entity.centerX(), entity.centerY());
            item.definition = new Item();
            item.definition.read(packet);
            this.actions.addElement(item);
            SoundManager sound;
            if ((sound = SoundManager.getInstance()).muted) {
                return;
            }
            try {
                if (sound.sounds[21] != null) {
                    sound.sounds[21].play();
                }
            } catch (Exception e) {
                Util.log(e);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void updateProjectile(Packet packet) {
        try {
            Item2 item2 = null;
            Unit entity;
            short projectileId = packet.reader.input.readShort();
            for (int i = 0; i < this.actions.size(); i++) {
                Item2 candidate = (Item2) this.actions.elementAt(i);
                if (candidate.id == projectileId) {
                    item2 = candidate;
                    break;
                }
            }
            if (item2 == null) {
                return;
            }
            item2.returning = true;
            entity = this.getEntityOrSelf(packet.reader.input.readInt());
            if (entity != null) {
                if (entity.id == Unit.getLocal().id) {
                    Item item;
                    (item = new Item()).read(packet);
                    int gained = item.getCount();
                    if (entity.bag[item.slot] != null) {
                        gained -= entity.bag[item.slot].getCount();
                    }
                    entity.bag[item.slot] = item;
                    ChatState.addMessage(7, Strings.systemSender, Strings.receivedText + " " + gained + " " + item.getTemplate().name);
                    Game.getInstance().notices.show(Strings.receivedText + " " + gained + " " + item.getTemplate().name, -1);
                    SoundManager sound;
                    if (!(sound = SoundManager.getInstance()).muted) {
                        try {
                            if (sound.sounds[22] != null) {
                                sound.sounds[22].play();
                            }
                        } catch (Exception e) {
                            Util.log(e);
                        }
                    }
                }
                item2.lifetime = 0x14;
                item2.setTarget(entity.centerX(), entity.centerY(), item2.posX, item2.posY);
            }
        } catch (Exception ex) {
            Util.log(ex);
        }
    }

    public final void removeProjectile(Packet packet) {
        try {
            short projectileId = packet.reader.input.readShort();
            for (int i = 0; i < this.actions.size(); ++i) {
                if (((Item2) this.actions.elementAt(i)).id != projectileId) continue;
                this.actions.remove(i);
                return;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }

    public final void resetWorld(Packet packet) {
        try {
            for (int i = 0; i < Unit.getLocal().bag.length; ++i) {
                Unit.getLocal().bag[i] = null;
            }
            Unit.getLocal().coins = packet.reader.input.readLong();
            int count = packet.reader.input.readShort();
            for (int i = 0; i < count; ++i) {
                Item item;
                (item = new Item()).read(packet);
                Unit.getLocal().bag[item.slot] = item;
            }
            Unit.getLocal().bagLevel = packet.reader.input.readByte();
            Unit.getLocal().bagMaxLevel = packet.reader.input.readByte();
            Unit.getLocal().bagUpgradePrice = packet.reader.input.readInt();
            Screen screen = this.topScreen;
            if (screen instanceof Layout) {
                ((Layout) screen).selection = null;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }

    public final void placeEntity(Packet packet) {
        try {
            int count = packet.reader.input.readByte();
            for (int j = 0; j < count; ++j) {
                byte containerId = packet.reader.input.readByte();
                try {
                    Unit.getLocal().getContainer(containerId)[packet.reader.input.readShort()] = null;
                } catch (Exception ex) {
                }
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.reader.input.readByte();
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof UpgradeScreen) {
                UpgradeScreen upgradeScreen = (UpgradeScreen) screen;
                upgradeScreen.effect = new AnimatedEffect(114, 0, 0, 1);
                for (int i = 0; i < upgradeScreen.slots.length; ++i) {
                    upgradeScreen.slots[i] = null;
                }
                upgradeScreen.result = item;
            }
        } catch (Exception ex) {
        }

    }

    public final void placeEntityAndNotify(Packet packet) {
        try {
            Unit.getLocal();
            Unit.setCoins(packet.reader.input.readLong(), false, false);
            Unit.getLocal();
            Unit.setGems(packet.reader.input.readLong(), false, false);
            int count = packet.reader.input.readByte();
            for (int i = 0; i < count; ++i) {
                Unit.getLocal().bag[packet.reader.input.readShort()] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            Unit.getLocal().bag[item.slot] = item;
            Screen screen = this.topScreen;
            this.sendSeq = 1;
            if (screen instanceof ArmyRecruitScreen) {
                ArmyRecruitScreen armyRecruitScreen = (ArmyRecruitScreen) screen;
                armyRecruitScreen.popup = new AnimatedEffect(114, 0, 0, 1);
                for (int i = 0; i < armyRecruitScreen.units.length; ++i) {
                    armyRecruitScreen.units[i] = null;
                }
                armyRecruitScreen.selectedUnit = item;
            } else {
                Game.getInstance().notices.show(Strings.craftedText + " " + item.getTemplate().name, -2560);
            }
        } catch (Exception ex) {
        }

    }

    public final void placeHeroAndNotify(Packet packet) {
        boolean success;

        try {
            boolean perfect = packet.reader.input.readBoolean();
            success = packet.reader.input.readBoolean();
            Unit.getLocal();
            Unit.setCoins(packet.reader.input.readLong(), false, false);
            Unit.getLocal();
            Unit.setGems(packet.reader.input.readLong(), false, false);
            int count = packet.reader.input.readByte();
            for (int i = 0; i < count; ++i) {
                Unit.getLocal().bag[packet.reader.input.readShort()] = null;
            }
            int removedSlot;
            if ((removedSlot = packet.reader.input.readShort()) >= 0) {
                Unit.getLocal().bag[removedSlot] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.reader.input.readByte();
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof ForgePanel) {
                ForgePanel forgePanel = (ForgePanel) screen;
                forgePanel.errorTimer = 100;
                forgePanel.cursorEffect = new AnimatedEffect(114, 0, 0);
                if (perfect) {
                    forgePanel.effectStage = 1;
                } else if (success) {
                    forgePanel.effectStage = 3;
                } else {
                    forgePanel.effectStage = 2;
                }
                for (int i = 0; i < forgePanel.materials.length; ++i) {
                    forgePanel.materials[i] = null;
                }
                for (int i = 0; i < forgePanel.forgeSlots.length; ++i) {
                    forgePanel.forgeSlots[i] = null;
                }
                forgePanel.forgeSlots[0] = item;
                Unit.getLocal().getContainer(item.container)[item.slot] = null;
            }
        } catch (Exception ex) {
        }

    }

    public final void placeEntityWithEffect(Packet packet) {
        try {
            int count = packet.reader.input.readByte();
            for (int j = 0; j < count; ++j) {
                Unit.getLocal().bag[packet.reader.input.readShort()] = null;
            }
            Item item;
            (item = new Item()).read(packet);
            item.container = packet.reader.input.readByte();
            if (item.container == 2 || item.container == 3) {
                item.slot = item.getTemplate().equipSlot;
            }
            Unit.getLocal().getContainer(item.container)[item.slot] = item;
            Screen screen = this.topScreen;
            if (screen instanceof CombinePanel) {
                CombinePanel panel = (CombinePanel) screen;
                panel.timer = 100;
                panel.effect = new AnimatedEffect(114, 0, 0);
                for (int i = 0; i < panel.materials.length; ++i) {
                    panel.materials[i] = null;
                }
                for (int i = 0; i < panel.results.length; ++i) {
                    panel.results[i] = null;
                }
                panel.results[0] = item;
                Unit.getLocal().getContainer(item.container)[item.slot] = null;
            }
        } catch (Exception ex) {
            Util.log(ex);
        }

    }

}
