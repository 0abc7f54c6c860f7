/*
 * Shows the menu background while a choice is being confirmed; the static active flag is shared
 * with the character select screen.
 */
package game;

/**
 * The menu background without its drifting shapes, shown while a choice is being confirmed.
 * active is set while the character select screen is up.
 */
public class ConfirmScreen extends MenuScreen {

    public static boolean active;
}
