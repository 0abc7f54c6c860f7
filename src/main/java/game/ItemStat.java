/*
 * Holds one item stat as a list of integers parsed from comma-separated text, and turns it back
 * into display text or CSV. The first entry selects an ObjectTemplate, whose name is filled in
 * with the value, and often with the max, to form the text. Getters, setters and the value-range,
 * level and requirement checks all read the same values array. Two switch tables map ten ids
 * between a compact form and an extended form.
 */
package game;

import com.game.text.Strings;

public final class ItemStat {
    // Layout: id, value, max, extra.
    public int[] values;
    /** I (items): the item popup's name for values (the same array, set with it). */
    public int[] params;
    /** values[0], which no method changes: the stat id. */
    public final int id;

    public ItemStat(String csv) {
        // Each comma-separated field must be an integer, or parseInt throws. "12,5,10" gives
        // values [12, 5, 10].
        String[] parts = Util.split(csv, ",");
        this.values = new int[parts.length];
        this.params = this.values;
        for (int i = 0; i < parts.length; i++) {
            this.values[i] = Integer.parseInt(parts[i]);
        }
        this.id = this.values[0];
    }

    public final ObjectTemplate getTemplate() {
        return Game.getInstance().objectTemplates[this.values[0]];
    }

    public final String formatValue(int level) {
        // Category 54 formats the value in its own special way. Category 52 also replaces "@" with
        // the level text whose level and subtype match, and returns null when no entry matches.
        if (this.getTemplate().category == 54) {
            return Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, Util.formatSpecialValue(this.values[1]));
        } else if (this.getTemplate().category == 52) {
            String formatted = Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, this.values[1] + "");
            for (int i = 0; i < Game.getInstance().levelTexts.length; i++) {
                if (Game.getInstance().levelTexts[i].level == level && Game.getInstance().levelTexts[i].subType == this.getTemplate().subType) {
                    return formatted.replaceAll("@", Game.getInstance().levelTexts[i].text);
                }
            }
            return null;
        } else {
            // Template 98 stores hundredths, so 250 is shown as 2.5.
            return this.getTemplate().id == 98 ? Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, this.values[1] / 100f + "") : Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, this.values[1] + "");
        }
    }

    public final String getRangeText() {
        // Stat 340 with a positive value names an item definition instead of a number.
        if (this.values[0] == 340 && this.values[1] > 0) {
            return Strings.specialStatPrefix + " " + Game.getInstance().itemDefs[this.values[1]].name;
        } else {
            // When the value and max are both non-negative and differ, the text shows a range: 5
            // and 10 give "(5-10)". Otherwise it shows the value if it is non-negative, else the
            // max if it is non-negative, else an empty string.
            return this.values[1] >= 0 && this.getMax() >= 0 && this.values[1] != this.getMax() ? Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, "(" + Util.formatNumber(this.values[1]) + "-" + Util.formatNumber(this.getMax()) + ")") : (this.values[1] >= 0 ? Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, Util.formatNumber(this.values[1])) : (this.getMax() >= 0 ? Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, Util.formatNumber(this.getMax())) : ""));
        }
    }

    public final String getValueText() {
        return Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, this.values[1] + "").replaceAll("@", this.getMax() + "");
    }

    public final String getLevelText(int level) {
        // The optional fourth entry is added to the level, and every full 10 adds 1 to the base
        // value, capped at the max. For example, value 20, max 30, extra 5 and level 47 give 52 /
        // 10 = 5, so the value is 25.
        int levelValue = this.values.length > 3 ? level + this.values[3] : level;
        int value = this.values[1] + levelValue / 10;
        if (value > this.getMax()) {
            value = this.getMax();
        }
        return Util.fillTemplate(Game.getInstance().objectTemplates[this.values[0]].name, value + "").replaceAll("@", this.getMax() + "");
    }

    public final int getId() {
        return this.values[0];
    }

    public final ObjectTemplate getDef() {
        return getTemplate();
    }

    public final int getEffectId() {
        return getId();
    }

    public final String getText() {
        return getValueText();
    }

    /** The template text with only the value filled in, for stats shown without their max. */
    public final String getShortText() {
        return Util.fillTemplate(getTemplate().name, this.values[1] + "");
    }

    /** For stats that name an item (category 8): the item template index is the value. */
    public final int getItemId() {
        return this.values[1];
    }

    public final int getMaxLevel() {
        return getMax();
    }

    /** For stats that name an item (category 8): the amount is the third entry. */
    public final int getAmount() {
        return getMax();
    }

    public final int getValue() {
        return this.values[1];
    }

    public final int setValue(int value) {
        return this.values[1] = value;
    }

    public final int addValue(int amount) {
        return this.values[1] += amount;
    }

    public final int setMax(int max) {
        return this.values[2] = max;
    }

    public final int getMax() {
        // Stats with fewer than three entries have no max and report -1.
        return this.values.length < 3 ? -1 : this.values[2];
    }

    /**
     * The reverse of the constructor: entries joined by commas, with no trailing comma.
     */
    public final String toCsv() {
        String csv = "";
        for (int i = 0; i < this.values.length; i++) {
            csv = csv + this.values[i];
            if (i < this.values.length - 1) {
                csv = csv + ",";
            }
        }
        return csv;
    }

    public final boolean meetsRequirement(Item item) {
        try {
            // Needs a fourth entry. Without one, the index error is caught and the check fails.
            return this.values[3] >= item.getLevel();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps ten extended ids to compact ones. toExtendedId is the exact reverse. Unlisted ids give
     * -1.
     */
    public static int toCompactId(int id) {
        switch (id) {
            case 406:
                return 199;
            case 407:
                return 200;
            case 408:
                return 201;
            case 409:
                return 202;
            case 410:
                return 203;
            case 411:
                return 204;
            case 412:
                return 205;
            case 413:
                return 206;
            case 826:
                return 344;
            case 827:
                return 345;
            default:
                return -1;
        }
    }

    public final int toExtendedId() {
        switch (this.values[0]) {
            case 199:
                return 406;
            case 200:
                return 407;
            case 201:
                return 408;
            case 202:
                return 409;
            case 203:
                return 410;
            case 204:
                return 411;
            case 205:
                return 412;
            case 206:
                return 413;
            case 344:
                return 826;
            case 345:
                return 827;
            default:
                return -1;
        }
    }

    public final int getExtra() {
        try {
            return this.values[3];
        } catch (Exception e) {
            return 0;
        }
    }

    public static ItemStat ofBaseId(int id) {
        int compActId = toCompactId(id);
        // Builds a stat with the compact id, value 0, no max (-1) and extra 0.
        return new ItemStat(compActId + ",0,-1,0");
    }

    public final boolean isWearable() {
        // True only for ids 159, 163, 164, 165 and 361.
        return this.values[0] != 159 && this.values[0] != 163 && this.values[0] != 164 && this.values[0] != 165 && this.values[0] != 361 ? false : true;
    }

    public final boolean isFairy() {
        return this.values[0] == 361;
    }

    public final boolean isTitle() {
        return this.values[0] == 361;
    }

    public final boolean isSpecialItem() {
        return this.values[0] == 379;
    }

    /** A stat of its own with the same entries. */
    public final ItemStat copy() {
        // Goes through the CSV text, so the copy gets its own values array.
        return new ItemStat(toCsv());
    }
}
