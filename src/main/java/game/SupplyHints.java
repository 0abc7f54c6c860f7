/*
 * Holds two static flags that other code writes and reads as shared state. The private constructor
 * means the class is never instantiated.
 */
package game;

/**
 * The supply state the world works out on each update from level 10 on: lowMain while the bag
 * holds none of the first or the second supply kind (item types 22 and 23), lowExtra while it holds
 * none of the third (type 24). The world's low-supply notices follow the same tests.
 */
public final class SupplyHints {

    public static boolean lowMain;
    public static boolean lowExtra;

    private SupplyHints() {
    }
}
