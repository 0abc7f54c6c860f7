/*
 * A single static int that every list shares; nothing in this class resets it.
 */
package game;

/**
 * The row picked in the HUD's lists, shared by them: -1 when none is, as after a list resets.
 */
public final class Input2 {

    public static int selectedIndex = -1;

    private Input2() {
    }
}
