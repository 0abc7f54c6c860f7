/*
 * Holds a template's id, name, category, subtype and raw value text. parseValues splits the raw
 * text on semicolons and caps the count at 59 values, or at 18 for ids 207 and 208. Category 8 has
 * no cap.
 */
package game;


public final class ObjectTemplate {
    public short id;

    public String name;

    public byte category;

    public byte subType;

    public String rawValues;

    public ObjectTemplate(int templateId) {
        this.id = (short) templateId;
    }

    public final int[] parseValues() {
        // Empty text gives an empty array before splitting.
        if (this.rawValues.length() == 0) {
            return new int[0];
        }
        String[] itemInfo = this.rawValues.split(";");
        int len = itemInfo.length;

        int addBefore = 59;
        if (this.id == 207 || this.id == 208)
         {
            addBefore = 18;
        }

        if (this.category == 8) {
            addBefore = itemInfo.length;
        }

        if (len > addBefore)
         {
            len = addBefore;
        }

        int[] values = new int[len];
        for (int j = 0; j < values.length; j++) {
            int value = Integer.parseInt(itemInfo[j]);
            values[j] = value;
        }
        return values;
    }
}
