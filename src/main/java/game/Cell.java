/*
 * Sits as a one-item scroll box over a row and forwards its drags to the list behind it.
 */
package game;

/**
 * The click box of one row's widget inside a scrolled list: the owner moves it over the row as the
 * list scrolls. A drag that starts on it scrolls the list, and then the press is no tap.
 */
public final class Cell extends ScrollBar {

    public final ScrollBar list;

    public Cell(int x, int y, int width, int height, int itemSize, ScrollBar list) {
        super((byte) 1, x, y, width, height, itemSize, 1);
        this.list = list;
    }

    @Override
    public void onPress(int boxX, int boxY) {
        // On a press it settles the list's page and clears the list's hit, pressed and pointer
        // marks, so the list starts no tap of its own.
        super.onPress(boxX, boxY);
        list.clampPage();
        list.lastPage = list.page;
        list.hitIndex = -1;
        list.pressedIndex = list.pointerId = -1;
    }

    @Override
    public void onDrag(int distanceX, int distanceY) {
        list.onDrag(distanceX, distanceY);
    }

    /** True when the list scrolled since the press. */
    @Override
    public boolean consumeChange() {
        // The list is asked first and always, so its change flag is consumed even when this box
        // changed too.
        boolean scrolled = list.consumeChange();
        return super.consumeChange() || scrolled;
    }
}
