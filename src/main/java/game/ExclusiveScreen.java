package game;

/**
 * Windows during which the in-game menu holds its requests back.
 */
public abstract class ExclusiveScreen extends BaseScreen {
}
