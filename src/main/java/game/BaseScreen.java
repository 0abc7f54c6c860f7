package game;

import java.util.Vector;

/**
 * Screens start on layer 3, and close() removes every screen that shares the layer.
 */
public abstract class BaseScreen extends Screen
{
    public Base game;
    public TitleBar titleBar;
    private Button2 closeButton;
    public boolean closing;

    public BaseScreen()
    {
        this.closing = false;
        this.layer = 3;
    }

    public int getHeaderHeight()
    {
        return 29;
    }

    public final int getBodyHeight()
    {
        return this.height - 33;
    }

    /**
     * setSize runs first so the close button is placed from the new width. It is created on the
     * first call and only moved on later calls.
     */
    public final void resizeAndCenter(final int width, final int height)
    {
        this.setSize(width, height);
        this.setPosition(Game.getInstance().width / 2 - width / 2, Game.getInstance().height / 2 - height / 2);
        if (this.closeButton == null)
        {
            this.closeButton = this.createCloseButton();
        }
        else
        {
            this.closeButton.setPosition(this.width - 14, -7);
        }
    }

    public final void addCloseButton()
    {
        // Adds the button made by resizeAndCenter, so that must be called first.
        this.add(this.closeButton);
    }

    public final Button2 createCloseButton()
    {
        // Id -7 is routed to close() by onMessage.
        return this.newButton(this.width - 14, -7, "", this, -7, 6);
    }

    public final Button2 addCenterButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 - 37, this.height - 29, text, this, id, 7);
    }

    public final Button2 addLeftButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 - 65, this.height - 29, text, this, id, -8);
    }

    public final Button2 addRightButton(final String text, final int id)
    {
        return this.newButton(this.width / 2 + 5, this.height - 29, text, this, id, -8);
    }

    public final Banner2 addButton(final int id, final String defaultText)
    {
        return this.newInput(id, 75, 50, defaultText, this, 0);
    }

    public final ToggleButton addButton(final int x, final int y, final String text, final int id)
    {
        return this.newToggle(x, y, text, this, id);
    }

    @Override
    public final void onOpen()
    {
    }

    @Override
    public void onAction(final Event2 e, final int menuX, final int menuY)
    {
    }

    @Override
    public Vector getEvents()
    {
        // The title bar is created on the first call, sized to the width at that moment and 28
        // pixels high. Later resizes leave it unchanged.
        if (this.titleBar == null)
        {
            this.titleBar = new TitleBar(this.width, 28);
            this.titleBar.owner = this;
        }
        final Vector<Event2> vector;
        (vector = new Vector<Event2>()).addElement(new Event2(-9999, 0, 0, this.titleBar.width, this.titleBar.height, this.titleBar, this));
        return vector;
    }

    @Override
    public final void onMessage(final int id, final Object item, final Listener listener)
    {
        // Only Component listeners are handled. Other sources are ignored.
        if (listener instanceof Component)
        {
            final Component comp = (Component)listener;
            switch (id)
            {
                case -7:
                {
                    this.close();
                    break;
                }
                case -11:
                {
                    this.onCancel();
                    break;
                }
                case -10:
                {
                    Assets.reset();
                    Assets.reload();
                    break;
                }
                case -9:
                {
                    // Id -9 acts as a toggle: it closes when a Profile2 is showing and otherwise
                    // opens the profile menu.
                    if (Game.getInstance().currentScreen instanceof Profile2)
                    {
                        this.close();
                        break;
                    }
                    final MenuScreen menuScreen;
                    (menuScreen = Profile2.createMenu()).open();
                    Game.getInstance().setScreen(menuScreen);
                    break;
                }
                case -8:
                case -6:
                case -5:
                case -4:
                case -3:
                case -1:
                {
                    this.game.handleCommand(id, item, listener);
                    break;
                }
                default:
                {
                    // Without an item, a bare event with an empty area is dispatched instead.
                    if (item == null)
                    {
                        comp.layout.dispatch(new Event2(id, 0, 0, 0, 0, null, listener), 0, 0);
                        break;
                    }
                    comp.layout.dispatch(id, item, listener);
                    break;
                }
            }
        }
    }

    @Override
    public void onMessage(final int id, final Object item)
    {
    }

    public final void close()
    {
        // The onClose hook runs before the layer is removed. The menu flag is cleared only when
        // the remaining top screen is on layer 0.
        this.onClose();
        this.game.removeScreensOfType(this.layer);
        if (Game.getInstance().currentScreen.topScreen.layer == 0)
        {
            Game.getInstance().showingMenu = false;
        }
    }

    public void onClose()
    {
    }
}
