package game;

/**
 * A popup page over a screen (an item's details, a context menu): it is held in the screen's
 * popup field and drawn and clicked before the screen itself.
 */
public abstract class ScrollPage extends Component {

    public Screen host;

    /** Closes the page: the screen holding it lets it go. */
    public void hide() {
        if (host != null) {
            host.removePopup(this);
        }
        if (Icon.popup == this) {
            Icon.popup = null;
        }
    }
}
