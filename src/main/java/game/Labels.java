/*
 * Reads display strings from Strings: the tier names by the fixed indexes 0 to 4, and the map
 * label. Each tier getter needs tierNames to hold at least that many entries.
 */
package game;

import com.game.text.Strings;

/**
 * Names shown in the item popup's info lines: the five quality tiers of an item's grade and the
 * label in front of a destination map.
 */
public final class Labels {

    private Labels() {
    }

    public static String tierOneName() {
        return Strings.tierNames[0];
    }

    public static String tierTwoName() {
        return Strings.tierNames[1];
    }

    public static String tierThreeName() {
        return Strings.tierNames[2];
    }

    public static String tierFourName() {
        return Strings.tierNames[3];
    }

    public static String tierFiveName() {
        return Strings.tierNames[4];
    }

    public static String mapLabel() {
        return Strings.mapLabel;
    }
}
