/*
 * Scans every row of Game.layerVariants for one whose layer and variant equal the request, whose
 * gender, class and race match or are -1, and whose minimum refine level the piece reaches. Of
 * those rows, the one with the highest minimum wins.
 */
package game;

/**
 * Picks the body layer a character draws for a layer of its outfit: the same piece has variants
 * by gender, class and race, glowing variants from a refine level on, and alternative looks
 * (variants 9 and 10 are the piece worn with and without the second style of the headwear). The
 * variants are the rows of Game.layerVariants: {layer, gender, class, race, minimum refine
 * level, variant, variant's layer}, where -1 in gender, class or race matches any.
 */
public final class BodyLayers {

    private BodyLayers() {
    }

    /** The layer to draw; the piece's own layer when no row fits. */
    public static short resolve(int layer, int gender, int characterClass, int race, int refineLevel, int variant) {
        short best = (short) layer;
        int bestRefine = -1;
        short[][] rows = Game.getInstance().layerVariants;
        for (int i = 0; i < rows.length; ++i) {
            short[] r = rows[i];
            if (r[0] == layer && (r[1] == -1 || r[1] == gender) && (r[2] == -1 || r[2] == characterClass)
                    && (r[3] == -1 || r[3] == race) && r[4] <= refineLevel && r[5] == variant && r[4] > bestRefine) {
                best = r[6];
                bestRefine = r[4];
            }
        }
        return best;
    }
}
