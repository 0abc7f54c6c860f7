/*
 * Each Item is a mutable record filled by read from one server packet. Its template is looked up
 * through typeId every time a template fact is needed, so changing typeId changes what the item
 * is. The many methods with the same meaning (readFrom, getData, getQuantity and the like) all
 * forward to one implementation. The kind tests read the template's category, and the panel
 * predicates combine those tests with locked, code and typeId. Expiry is measured from receivedAt,
 * the local clock time that read stamps, so reading a record again restarts its countdown.
 */
package game;

import java.util.Comparator;

/**
 * One item the player holds (callers also call it ItemInstance): the template it is made from, the
 * bag and slot it lies in, its refine level, grade and option stats, its expiry and its stack
 * count. Shop lists reuse it for an offer and fill the price fields.
 *
 * The template is Game.itemDefs[typeId]. Its type is the item category: 0 to 18 are the equipment
 * slots of Unit.equipment (0 helmet, 1 weapon, 2 armor, 3 shield, 4 gloves, 5 boots, 6 necklace,
 * 7 ring, 8 earring, 9 bracelet, 10 and up mount, wings and look slots), 24 scrolls, 25 refine
 * gems, 99 pets.
 */
public class Item {

    /** Best first: higher required level, then higher refine level, then higher template id. */
    public static final Comparator<Object> COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            // Both arguments are cast to Item, so sorting a list that holds any other type throws
            // ClassCastException.
            Item p = (Item) a, q = (Item) b;
            int pl = p.getTemplate().requiredLevel, ql = q.getTemplate().requiredLevel;
            if (pl != ql) {
                // ql - pl puts the higher level first. With p at level 30 and q at level 10 the
                // result is -20, so p sorts before q.
                return ql - pl;
            }
            if (p.refineLevel != q.refineLevel) {
                return q.refineLevel - p.refineLevel;
            }
            // When level and refine are equal, the higher template id comes first. Two items of
            // one template with the same refine compare equal.
            return q.typeId - p.typeId;
        }
    };
    /**
     * ORDER and comparator are the same object as COMPARATOR, so all three sort identically.
     */
    public static final Comparator<Object> ORDER = COMPARATOR;
    public static final Comparator<Object> comparator = COMPARATOR;

    /** The server's id of this item; a record with id 0 empties its slot. */
    public long id;
    /** The player who lent the item, or -1 when it is the holder's own. */
    public long ownerId = -1L;
    /** Index of the template in Game.itemDefs. */
    public int typeId;
    /** Bag the item lies in, as Unit.getSlots takes it: 0 inventory, 1 storage, 2 equipment, 3 costume, 4 special. */
    public int bag;
    /** Index in its bag. */
    public int slot;
    /**
     * The stack size: a new Item counts 1 until read overwrites it.
     */
    public int count = 1;
    /** Bound to the character: it cannot be traded or discarded. */
    public boolean locked;
    /** Milliseconds left when the item arrived; -1 means it never expires. */
    public long expiry = -1L;
    public int refineLevel;
    /** 0 none, 1 to 5 the quality tiers named by Labels. */
    public int grade;
    public int elementPower;
    /** Extra damage the item adds at its level; see hasTierBonus/hasDoubleBonus. */
    public int bonus;
    /** The look variant of a weapon, compared with the player's weapon style. */
    public int style;
    /** Forge value class of a material: index into Game.itemCosts (above 11: 1005 is index 12); -1 for other items. */
    public int code = -1;
    /** The option stats, "id,value[,max,extra]" joined by ';'. */
    public String options;
    /** The inscription carried by equipped items. */
    public String note;
    /** Set on the forge's preview copy of an item and on reward previews. */
    public boolean preview;
    /** Worn, or set in a quick slot: not free to be sold or queued. */
    public boolean equipped;
    /** Reward previews: false when the reward cannot be chosen. */
    public boolean selectable = true;
    // Shop offers: the price in each currency (0: not sold for it), the price before a discount
    // and the number left (-1: no limit).
    public int goldPrice;
    public int crystalPrice;
    public int tokenPrice;
    public int shardPrice;
    public int resourcePrice;
    public int basePrice;
    /** The caption a shop shows with the offer. */
    public String label;
    /** What a shop listing sends with an offer: its one-based category and a sixth value after the prices. */
    public byte kindId;
    public int extraC;
    public int stock = -1;
    /** When the item record arrived; expiry counts from here. */
    private long receivedAt = Util.now();

    public Item() {
    }

    /** An item shown as a preview of the template (a reward that is not held yet). */
    public Item(int typeId, boolean preview) {
        this.typeId = typeId;
        this.preview = preview;
    }

    /**
     * Reads one item record: long id, long owner (-1 own), short template, short slot, short count, boolean locked,
     * long expiry (ms left, -1 none), byte refine, byte grade, byte style, short forge code (-1
     * none), int element power, int bonus, string options. The bag is not in the record; the
     * reader knows it (the inventory by default).
     */
    public void read(Packet packet) {
        // Fields must be read in exactly this wire order; reading one out of place shifts every
        // field after it.
        id = packet.readLong();
        ownerId = packet.readLong();
        typeId = packet.readShort();
        slot = packet.readShort();
        count = packet.readShort();
        locked = packet.readBoolean();
        expiry = packet.readLong();
        refineLevel = packet.readByte();
        grade = packet.readByte();
        style = packet.readByte();
        code = packet.readShort();
        elementPower = packet.readInt();
        bonus = packet.readInt();
        options = packet.readString();
        // Stamped again on every read, so expiry restarts from the moment this record arrived.
        receivedAt = Util.now();
    }

    /**
     * readFrom, readItem and handleMessage are final but call read, which a subclass may override,
     * so all three follow an override.
     */
    public final void readFrom(Packet packet) {
        read(packet);
    }

    public final void readItem(Packet packet) {
        read(packet);
    }

    public final void handleMessage(Packet packet) {
        read(packet);
    }

    public final ItemTemplate getTemplate() {
        // The template is looked up on every call. A typeId outside itemDefs throws
        // ArrayIndexOutOfBoundsException, and a null entry makes every category test throw
        // NullPointerException.
        return Game.getInstance().itemDefs[typeId];
    }

    public final ItemTemplate getData() {
        return getTemplate();
    }

    public final ItemTemplate getInfo() {
        return getTemplate();
    }

    public final ItemTemplate info() {
        return getTemplate();
    }

    public final ItemTemplate getDefinition() {
        return getTemplate();
    }

    public final int getIconId() {
        return getTemplate().iconId;
    }

    /** The level the item needs, which the stat requirements are measured against. */
    public final int getLevel() {
        return getTemplate().requiredLevel;
    }

    /** Sets the refine level (the forge preview shows the next one). */
    public final void setLevel(int level) {
        refineLevel = level;
    }

    public final int getCount() {
        return count;
    }

    public final int getQuantity() {
        return count;
    }

    public final int getStackCount() {
        return count;
    }

    public final int getAmount() {
        return count;
    }

    public final int getUpgradeLevel() {
        return refineLevel;
    }

    /** A copy with the same fields, for previews and tooltips; the original keeps its place. */
    public final Item copy() {
        // Copies every field except label, kindId, extraC, category, usableAt, kind, container and
        // location, which start at their defaults in the copy; with usableAt at 0, the copy
        // reports no cooldown. options and note refer to the same String objects as the original.
        Item c = new Item();
        c.id = id;
        c.ownerId = ownerId;
        c.typeId = typeId;
        c.bag = bag;
        c.slot = slot;
        c.count = count;
        c.locked = locked;
        c.expiry = expiry;
        c.refineLevel = refineLevel;
        c.grade = grade;
        c.elementPower = elementPower;
        c.bonus = bonus;
        c.style = style;
        c.code = code;
        c.options = options;
        c.note = note;
        c.preview = preview;
        c.equipped = equipped;
        c.selectable = selectable;
        c.goldPrice = goldPrice;
        c.crystalPrice = crystalPrice;
        c.tokenPrice = tokenPrice;
        c.shardPrice = shardPrice;
        c.resourcePrice = resourcePrice;
        c.basePrice = basePrice;
        c.stock = stock;
        // Keeping receivedAt instead of stamping a new time makes the copy expire at the same
        // moment as the original.
        c.receivedAt = receivedAt;
        return c;
    }

    /** The option stats in order, or null when the item has none. */
    public final ItemStat[] getStats() {
        // Both null and empty options give null, never an empty array, so callers must test for
        // null.
        if (options == null || options.length() == 0) {
            return null;
        }
        String[] parts = Util.split(options, ";");
        // Two passes: the first counts the non-empty parts so the array can be sized exactly, and
        // the second fills it. Any empty parts Util.split returns are skipped. For the parts
        // "5,10", "" and "7,3", n is 2 and the stats are 5,10 and 7,3.
        int n = 0;
        for (int i = 0; i < parts.length; ++i) {
            if (parts[i].length() > 0) {
                ++n;
            }
        }
        ItemStat[] stats = new ItemStat[n];
        n = 0;
        for (int i = 0; i < parts.length; ++i) {
            if (parts[i].length() > 0) {
                stats[n++] = new ItemStat(parts[i]);
            }
        }
        return stats;
    }

    // ---- kinds, by template category

    /** How a slot frames the item when it is offered for choice (the slot's kind), 0 plain. */
    public int category;

    /**
     * Every kind test below reads the template's category, not the category field above.
     */
    private int category() {
        return getTemplate().category;
    }

    public final boolean isEquippable() {
        // Only categories 0 to 18 count as equipment. Potions (20), scrolls (24), gems (25), quest
        // goods (30) and pets (99) do not.
        return category() >= 0 && category() < 19;
    }

    public final boolean isEquipment() {
        return isEquippable();
    }

    public final boolean isHelmet() {
        return category() == 0;
    }

    public final boolean isWeapon() {
        return category() == 1;
    }

    public final boolean isShield() {
        return category() == 3;
    }

    public final boolean isBoots() {
        return category() == 5;
    }

    /** Protective gear: helmet, armor, shield, gloves and boots. */
    public final boolean isArmor() {
        int c = category();
        // Category 1, the weapon, is left out, so isArmor and isWeapon never both hold.
        return c == 0 || c == 2 || c == 3 || c == 4 || c == 5;
    }

    public final boolean isNecklace() {
        return category() == 6;
    }

    public final boolean isRing() {
        return category() == 7;
    }

    public final boolean isEarring() {
        return category() == 8;
    }

    public final boolean isBracelet() {
        return category() == 9;
    }

    public final boolean isAccessory() {
        return isNecklace() || isRing() || isEarring() || isBracelet();
    }

    /** Forge cost tables: A weapons, B armor, C accessories. */
    public final boolean isTierA() {
        return isWeapon();
    }

    public final boolean isTierB() {
        return isArmor();
    }

    public final boolean isTierC() {
        return isAccessory();
    }

    /** A forge material: it has a value class in Game.itemCosts. */
    public final boolean isMaterial() {
        // Only the code field decides this, not the category: any item whose record brings a code
        // of 0 or more is a material.
        return code >= 0;
    }

    /** Refine gems (category 25) go into the refine transfer's material slot. */
    private boolean isGem() {
        return category() == 25;
    }

    /** 0 free in the bag, 1 worn or set in a quick slot (equipped), 2 lent by another player. */
    public final int getState() {
        // equipped is tested first, so a lent item that is also equipped reports 1, not 2.
        return equipped ? 1 : ownerId != -1L ? 2 : 0;
    }

    /** When the item may be used again (ms clock); 0 when at once. */
    public long usableAt;

    /** Seconds left before the item may be used again. */
    public final int getCooldown() {
        // Adding 999 before dividing rounds up. 1500 ms left gives (1500 + 999) / 1000 = 2
        // seconds, and 1 ms left gives 1. Math.max turns a usableAt in the past into 0.
        return (int) Math.max(0, (usableAt - Util.now() + 999) / 1000);
    }

    /** The holder's own item (not lent by another player): it may be traded away. */
    public final boolean isAvailable() {
        return ownerId == -1L;
    }

    public final boolean isInInventory() {
        return bag == 0;
    }

    /** Anything but a material can be used: equipment is worn, the rest is consumed. */
    public final boolean isUsable() {
        // A material is never usable, so isUsable and isMaterial never both hold. Gems are
        // excluded too.
        return !isMaterial() && !isGem();
    }

    public final boolean canUse() {
        return isUsable();
    }

    /** Potions (category 20). */
    public final boolean isPotion() {
        return category() == 20;
    }

    /** The goods the quests and events ask for (category 30). */
    public final boolean isQuestItem() {
        return category() == 30;
    }

    /** Not expired: it never expires, or its time has not run out. */
    public final boolean isValid() {
        // With expiry 60000 and receivedAt 1000, the item stays valid while the clock is below
        // 61000. Any negative expiry is always valid.
        return expiry < 0L || receivedAt + expiry > Util.now();
    }

    /** What using the item takes: its stats that name an item and an amount (category 8), or null. */
    public final ItemStat[] getRequirements() {
        ItemStat[] stats = getStats();
        if (stats == null) {
            return null;
        }
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < stats.length; ++i) {
            // Only stats whose own template has category 8 are kept. An item that has stats but
            // none of that category gives an empty array, not null.
            if (stats[i].getTemplate().category == 8) {
                v.addElement(stats[i]);
            }
        }
        ItemStat[] out = new ItemStat[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Scrolls (category 24) are cast like a skill. */
    public final boolean isCastable() {
        return category() == 24;
    }

    /** Opens a box: the box's own types 788 and stat 333 mark the items that are opened. */
    public final boolean isBoxKey() {
        // && binds tighter than ||, so the test is typeId 788, or else options present and
        // containing the text ";333,0".
        return typeId == 788 || options != null && options.contains(";333,0");
    }

    // ---- requirements, bonus and texts

    public final boolean hasRankRequirement() {
        return getTemplate().wealthNeed > 0;
    }

    public final int getBonus() {
        return bonus;
    }

    /** Graded items add the level bonus to weapons, shields, helmets and boots. */
    public final boolean hasTierBonus() {
        return grade > 0;
    }

    /** The top grade doubles that bonus. */
    public final boolean hasDoubleBonus() {
        return grade >= 5;
    }

    /** Follows the tier name: the grade as "n/5". */
    public final String getGradeText() {
        // For grade 3 this gives " (3/5)", leading space included, so it can be appended straight
        // after the tier name.
        return " (" + grade + "/5)";
    }

    /** The moment the item expires, as "dd/MM/yyyy HH:mm". */
    public final String getExpiryText() {
        // A new SimpleDateFormat is made on each call and uses the default time zone and locale.
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(receivedAt + expiry));
    }

    /** The time left before the item expires. */
    public final String getRemainingText() {
        // The milliseconds left are divided by 1000 with truncation, so 90500 ms left reaches
        // Util.formatDuration as 90 seconds.
        return Util.formatDuration((receivedAt + expiry - Util.now()) / 1000L);
    }

    /**
     * The set bonuses of this item the unit has active, shown on the character screen's bag page
     * (category 0): the pieces of the same set it wears, a set being the graded pieces of one
     * required level. 0 on other pages and for ungraded items.
     */
    public final int countActiveSets(int category, Unit unit) {
        // Every early return gives 0. When this item is worn it counts itself, since it matches
        // its own grade and level.
        if (category != 0 || grade <= 0 || unit == null || unit.equipment == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < unit.equipment.length; ++i) {
            Item worn = unit.equipment[i];
            // Pieces match on grade and template requiredLevel only; their category is not
            // compared.
            if (worn != null && worn.grade == grade && worn.getTemplate().requiredLevel == getTemplate().requiredLevel) {
                ++n;
            }
        }
        return n;
    }

    // ---- prices (shop offers)

    /** 1 gold, 2 crystal, 3 token, 4 shard, 5 resource: the first currency the offer asks; 0 none. */
    public final int getPriceType() {
        // The first non-zero currency in the fixed order gold, crystal, token, shard, resource
        // wins, so an offer of 0 gold and 50 crystal gives 2. A negative price counts as not sold.
        return goldPrice > 0 ? 1 : crystalPrice > 0 ? 2 : tokenPrice > 0 ? 3 : shardPrice > 0 ? 4 : resourcePrice > 0 ? 5 : 0;
    }

    public final int getPrice() {
        // For an offer priced in several currencies, only the price of the currency getPriceType
        // picked is returned.
        switch (getPriceType()) {
            case 1:
                return goldPrice;
            case 2:
                return crystalPrice;
            case 3:
                return tokenPrice;
            case 4:
                return shardPrice;
            case 5:
                return resourcePrice;
            default:
                return 0;
        }
    }

    /** The list price before any discount. */
    public final int getBuyPrice() {
        return basePrice;
    }

    // ---- what each panel accepts

    public final boolean canTrade() {
        return !locked;
    }

    /** The forge takes forgeable equipment, its materials and the luck item 162. */
    public final boolean canCraft() {
        // The categories canBeForged accepts all lie within 0 to 18, so the isEquippable term adds
        // nothing beyond canBeForged.
        return isEquippable() && canBeForged() || isMaterial() || typeId == 162;
    }

    public final boolean canBeForged() {
        return isTierA() || isTierB() || isTierC();
    }

    /** The refine transfer takes equipment and refine gems. */
    public final boolean isUpgradable() {
        return isEquippable() || isGem();
    }

    public final boolean canAttachJewelry() {
        return isUpgradable();
    }

    /** Fusion takes equipment with option stats and the fusion stone 658. */
    public final boolean isFusable() {
        // The 658 test stands alone, so the stone qualifies whatever its category or options.
        return isEquippable() && options != null && options.length() > 0 || typeId == 658;
    }

    public final boolean canFuse() {
        return isFusable();
    }

    /** The stat upgrade takes the pieces that show a bare name (categories 11 to 13) and the type-160 ingredients. */
    public final boolean canForge() {
        return category() >= 11 && category() <= 13 || typeId == 160;
    }

    public final boolean isCombinable() {
        return canForge();
    }

    public final boolean canEmbellish() {
        return isEquippable() && !isWeapon();
    }

    public final boolean canBox() {
        return isBoxKey();
    }

    public final boolean canAttachBox() {
        return isBoxKey() || isMaterial();
    }

    public final boolean canDye() {
        return isEquippable() || isMaterial();
    }

    public final boolean canTradeCostume() {
        // locked is checked first, so a bound item is refused even when it is equipment or a
        // material.
        return !locked && (isEquippable() || isMaterial());
    }

    public final boolean canStore() {
        return !locked;
    }

    public final boolean canStoreSecond() {
        return !locked;
    }

    public final boolean canStoreThird() {
        return !locked;
    }

    public final boolean canBuffer() {
        return isCastable();
    }

    public final boolean canInsertSecret() {
        return isGem();
    }

    public final boolean canLoadout() {
        // Scrolls qualify, and so do items that are neither materials, gems nor equipment; potions
        // and quest goods qualify through the second term when they have no forge code.
        return isCastable() || isUsable() && !isEquippable();
    }

    public final boolean canOffer() {
        return !locked && isEquippable();
    }

    /** Worn in its second look (style not 0): the body layer then uses the alternative variant. */
    public final boolean isAltStyle() {
        // Any non-zero style, negative ones included, counts as the second look.
        return style != 0;
    }

    // ---- what GameWorld's inventory handlers call

    /**
     * The bag byte as GameWorld's result handlers name it (kind, container, location). They read
     * it after the item record and copy it to bag at once; it is not kept in step otherwise.
     */
    public int kind;
    public int container;
    public int location;

    public final void setCount(int count) {
        this.count = count;
    }

    /** Worn in one of the extra slots (Unit.specialSlots), whose template slots start at 40. */
    public final boolean isExtraEquipment() {
        // An equipSlot below 40 does not count as an extra slot here.
        return getTemplate().equipSlot >= 40;
    }

    /** Drawn on the character (it has a look layer), so wearing it changes the player's look. */
    public final boolean changesLook() {
        // Either layer being non-zero is enough; a template with both at 0 is not drawn on the
        // character.
        return getTemplate().primaryLayer != 0 || getTemplate().secondaryLayer != 0;
    }
}
