package game;

/**
 * Элемент, который дополнительно хранит признак выбора.
 */
public final class FlaggedItem extends Control {

    /** Признак выбранного состояния. */
    public boolean selected;
}
