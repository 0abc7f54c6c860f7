/*
 * Routes input and drives each frame for the screen stack held by the game's screen manager. Key
 * events go first to the top screen's own handler and, if it does not consume them, to that
 * screen's events listener. updateGame advances the overlay singletons and then every stacked
 * screen and its children, from the bottom up, in three passes. paintGame draws the stack in the
 * same order, then the footer and the overlays. Pointer presses are hit-tested into a captured
 * component that keeps all later presses, while drags and releases track the pointerDown flag.
 * Each entry point does nothing while no screen manager exists, and logs exceptions instead of
 * throwing them.
 */
package game;

public final class GameInputHandler extends Sprite {

    private Label dragState = new Label();
    /**
     * True between a dragAt and the next releaseAt; dragAt uses it to release at the last stored
     * position before it moves.
     */
    private boolean pointerDown;
    /**
     * Horizontal offset of the footer text, which grows by 2 on each paint and is reset in
     * paintGame.
     */
    private int scrollOffset;

    @Override
    public final void keyTyped(final char c) {
        try {
            if (Game.getInstance().screenManager != null) {
                final Base screens = Game.getInstance().screenManager;
                final char key = c;
                final Base screens2 = screens;
                // A true result from the top screen's handler consumes the key; otherwise the key
                // falls through to that screen's events listener. Only the top screen sees keys.
                if (!screens.topScreen.onKeyTyped(key)) {
                    screens2.topScreen.events.keyTyped(key);
                }
            }
        }
        catch (Exception e2) {
            // Exceptions are logged and swallowed, so a failing handler does not propagate out of
            // the input callback.
            Util.logError(e2);
        }
    }

    @Override
    public final void keyPressed(final int n) {
        try {
            if (Game.getInstance().screenManager != null) {
                final Base screens = Game.getInstance().screenManager;
                final int key = n;
                final Base screens2 = screens;
                // The back key (Escape on the desktop) is the stack's go-back message, -11.
                if (key == com.badlogic.gdx.Input.Keys.ESCAPE || key == com.badlogic.gdx.Input.Keys.BACK) {
                    screens.onMessage(-11, null, null);
                    return;
                }
                // Every other key follows the same consume-or-forward rule as keyTyped.
                if (!screens.topScreen.onKeyPressed(key)) {
                    screens2.topScreen.events.keyPressed(key);
                }
            }
        }
        catch (Exception e2) {
            Util.logError(e2);
        }
    }

    @Override
    public final void keyReleased(final int n) {
        try {
            if (Game.getInstance().screenManager != null) {
                final Base screens = Game.getInstance().screenManager;
                final int key = n;
                final Base screens2 = screens;
                if (!screens.topScreen.onKeyReleased(key)) {
                    screens2.topScreen.events.keyReleased(key);
                }
            }
        }
        catch (Exception e2) {
            Util.logError(e2);
        }
    }

    @Override
    public final void updateGame() {
        try {
            if (Game.getInstance().screenManager == null) {
                return;
            }
            final Base screenManager = Game.getInstance().screenManager;
            try {
                // The overlay singletons advance before the manager and the screens, and a failure
                // in any of them skips the rest of this update.
                Toaster.getInstance().update();
                Banner.getInstance().update();
                Tooltip.getInstance().update();
                Tutorial.getInstance().update();
                screenManager.update();
                // Screens are visited from index 0 upward, so lower stacked screens keep ticking
                // and updating beneath the top one.
                for (int n = 0, i = 0; i < screenManager.screenStack.size(); ++i) {
                    final Screen topScreen;
                    final Screen topScreen2 = topScreen = (Screen)screenManager.screenStack.elementAt(i);
                    try {
                        for (n = 0; n < topScreen2.children.size(); ++n) {
                            // Each child call has its own catch, so one failing child does not
                            // skip its siblings; the outer catch of each pass only cuts short that
                            // pass for this screen.
                            try {
                                ((Component)topScreen2.children.elementAt(n)).tick();
                            }
                            catch (Exception ex) {}
                        }
                        topScreen2.tick();
                    }
                    catch (Exception ex2) {}
                    try {
                        // A finished transition is dropped before the update pass, so update sees
                        // null as soon as isDone reports true.
                        if (topScreen.transition != null && topScreen.transition.isDone()) {
                            topScreen.transition = null;
                        }
                        for (n = 0; n < topScreen.children.size(); ++n) {
                            try {
                                ((Component)topScreen.children.elementAt(n)).update();
                            }
                            catch (Exception ex3) {}
                        }
                        topScreen.update();
                    }
                    catch (Exception ex4) {}
                    // The third pass runs post-update for the children and then the screen, each
                    // followed by an update of its events listener.
                    try {
                        for (n = 0; n < topScreen.children.size(); ++n) {
                            try {
                                final Listener listener;
                                (listener = (Component)topScreen.children.elementAt(n)).postUpdate();
                                listener.events.update();
                            }
                            catch (Exception ex5) {}
                        }
                        topScreen.postUpdate();
                        topScreen.events.update();
                    }
                    catch (Exception ex6) {}
                }
                // The icon popup stays visible only while a Dialog2 is the top screen.
                if (!(screenManager.topScreen instanceof Dialog2) && Icon.popup != null) {
                    Icon.popup.hide();
                }
            }
            catch (Exception e2) {
                Util.logError(e2);
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void paintGame(final Graphics graphics) {
        try {
            if (Game.getInstance().screenManager == null) {
                return;
            }
            final Graphics gfx = graphics;
            final Base screenManager = Game.getInstance().screenManager;
            try {
                // Painting from the bottom up lets higher screens draw over lower ones.
                for (int n = 0; n < screenManager.screenStack.size(); ++n) {
                    final Screen topScreen;
                    final Screen topScreen2 = topScreen = (Screen)screenManager.screenStack.elementAt(n);
                    final Graphics childGfx = gfx;
                    final Screen screen = topScreen2;
                    topScreen.render(gfx);
                    if (!Screen.hideChildren) {
                        for (int i = 0; i < screen.children.size(); ++i) {
                            final Component component;
                            // Only children with no parent and no Dialog2 owner are drawn here;
                            // the global hideChildren flag skips the whole loop.
                            if ((component = (Component)screen.children.elementAt(i)).parent == null && !(component.owner instanceof Dialog2)) {
                                component.render(childGfx);
                            }
                        }
                    }
                    screen.renderPopup(gfx);
                }
                final String s = "Ch\u00fac b\u1ea1n ch\u01a1i game vui v\u1ebb.";
                // scrolling footer text, reset periodically
                TextRenderer.draw(graphics, s, screenManager.width - (this.scrollOffset += 2), screenManager.height - 8, 0, -1);
                // The text starts at the right edge and moves left 2 pixels per paint. It resets
                // when the offset reaches a multiple of 50 times the string length: a 20-character
                // string would reset at 1000, after 500 paints. It also resets on every paint
                // during second 0 of each minute, which holds it at the edge for that second.
                if (this.scrollOffset % (s.length() * 50) == 0 || System.currentTimeMillis() / 1000L % 60L == 0L) {
                    this.scrollOffset = 0;
                }
                // Outside GameWorld, menu managers get no overlays and other managers get all of
                // them except the tutorial. In GameWorld, all four wait until the world reports
                // ready.
                if (!(screenManager instanceof GameWorld)) {
                    if (!(screenManager instanceof MenuScreen)) {
                        Toaster.getInstance().render(gfx);
                        Banner.getInstance().render(gfx);
                        Tooltip.getInstance().render(gfx);
                    }
                    return;
                }
                if (!GameWorld.getInstance().isReady()) {
                    return;
                }
                Toaster.getInstance().render(gfx);
                Banner.getInstance().render(gfx);
                Tooltip.getInstance().render(gfx);
                Tutorial.getInstance().render(gfx);
            }
            catch (Exception e2) {
                Util.logError(e2);
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void pressAt(final int n, final int n2) {
        try {
            if (Game.getInstance().screenManager != null) {
                final Screen topScreen2 = Game.getInstance().screenManager.topScreen;
                try {
                    // While a component is captured, every press goes straight to it, with
                    // coordinates relative to its origin and with the captured part, and no hit
                    // test runs.
                    if (topScreen2.capturedComponent != null) {
                        topScreen2.capturedComponent.inputMap.handle(topScreen2.capturedPart, n - topScreen2.capturedComponent.x, n2 - topScreen2.capturedComponent.y);
                        return;
                    }
                    // Children are tested from the end of the list back, so the last one, which is
                    // drawn on top, gets the press first. A negative regionCount disables a map.
                    for (int i = topScreen2.children.size() - 1; i >= 0; --i) {
                        final Listener listener = (Listener)topScreen2.children.elementAt(i);
                        if (listener.inputMap == null || listener.inputMap.regionCount < 0) {
                            continue;
                        }
                        Event2 hit;
                        if ((hit = listener.inputMap.hit(n - listener.x, n2 - listener.y)) != null && hit.target != null) {
                            topScreen2.capturedComponent = listener;
                            topScreen2.capturedPart = hit.target;
                            // A child hit ends the search. A miss goes on to the children below,
                            // then to the screen's own map.
                            return;
                        }
                    }
                    Event2 hit;
                    // The screen itself is tried last and captures itself when its own map reports
                    // a hit.
                    if (topScreen2.inputMap != null && topScreen2.inputMap.regionCount >= 0 && (hit = topScreen2.inputMap.hit(n - topScreen2.x, n2 - topScreen2.y)) != null && hit.target != null) {
                        topScreen2.capturedComponent = topScreen2;
                        topScreen2.capturedPart = hit.target;
                    }
                }
                catch (Exception e2) {
                    Util.logError(e2);
                }
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void dragAt(final int x, final int y) {
        try {
            if (this.pointerDown) {
                // A second drag with no release in between first releases at the previously stored
                // position, so forwardPointer sees the old point before the new one is stored.
                this.releaseAt(Sprite.x, Sprite.y);
            }
            this.pointerDown = true;
            Sprite.setPosition(x, y);
            if (Game.getInstance().screenManager != null) {
                // Only the top screen receives pointer moves.
                Game.getInstance().screenManager.topScreen.onPointerMove(x, y);
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void releaseAt(final int n, final int n2) {
        try {
            this.pointerDown = false;
            if (Game.getInstance().screenManager != null) {
                // Release handling is left to the manager's forwardPointer; pointerDown is cleared
                // even when no manager exists.
                Game.getInstance().screenManager.forwardPointer(n, n2);
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }
}
