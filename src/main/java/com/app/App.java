/*
 * Starts the client inside the libGDX application lifecycle. create builds the renderer at the
 * game's scaled size and a GameInputHandler sprite that receives every input event, then runs boot
 * to start loading. Each render advances the game one frame, updates the handler and paints it
 * between begin and end. Window coordinates are scaled into game coordinates before they reach the
 * handler, and key events also update Inventory's key table. resize keeps the game size and the
 * renderer in step, and pause passes through to the screen manager when there is one.
 */
package com.app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import game.Assets;
import game.DataLoader;
import game.Drawing;
import game.Game;
import game.GameInputHandler;
import game.Graphics;
import game.Inventory;
import game.LoadingScreen;
import game.MenuScreen;
import game.Sprite;

/**
 * The application: it sizes the game to the window, makes the graphics and the input handler,
 * starts the loader with the loading screen on top of the menu background, and then runs one
 * update and one paint per frame.
 */
public final class App extends ApplicationAdapter {

    /**
     * Set by the constructor, so getInstance returns the last App constructed, or null before one
     * exists.
     */
    private static App instance;
    /** The drawing surface the frames go to. */
    public Sprite screen;
    /**
     * Made in create at the window size divided by game.scale; it stays null until then, and
     * resize checks for that.
     */
    public Graphics renderer;
    public LoadingScreen loadingScreen;

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The start without the window's graphics: the game sized to width by height, the menu
     * background as the root screen with the loading screen on it, and the loader running.
     * Returns the loading screen.
     */
    public static LoadingScreen boot(int width, int height) {
        Game game = Game.getInstance();
        // Window pixels divided by the scale give the game's logical size; for example, an 800 by
        // 480 window at scale 2 gives 400 by 240, and integer division drops any remainder.
        game.setSize(width / game.scale, height / game.scale);
        MenuScreen host = new MenuScreen();
        game.setScreen(host);
        // The bar images load before the loading screen is built, because that screen paints them
        // from its first frame.
        Assets.loadImages();
        LoadingScreen loading = new LoadingScreen(host);
        host.pushScreen(loading);
        // The data loader runs on its own thread, so the render thread can keep painting the
        // loading screen while it works.
        new Thread(new DataLoader(), "loader").start();
        Game.ready = true;
        return loading;
    }

    @Override
    public void create() {
        game.SettingsScreen3.applySavedSize();
        Game game = Game.getInstance();
        renderer = new Graphics(Gdx.graphics.getWidth() / game.scale, Gdx.graphics.getHeight() / game.scale);
        screen = new GameInputHandler();
        screen.renderer = renderer;
        // The placeholder art is uploaded here, on the render thread, for the screens that paint
        // it into their own images.
        Drawing.prepare();
        // boot takes window pixels and divides by the scale itself, so the raw window size is
        // passed here.
        loadingScreen = boot(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Inventory's key table is updated before the handler runs, so the handler already
                // sees the key's new state.
                Inventory.setKey(keycode, true);
                screen.keyPressed(keycode);
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                Inventory.setKey(keycode, false);
                screen.keyReleased(keycode);
                return true;
            }

            @Override
            public boolean keyTyped(char c) {
                screen.keyTyped(c);
                return true;
            }

            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                int gx = toGameX(x), gy = toGameY(y);
                // Set before the handler calls, so Board.reset on the next tick sees that a press
                // is held.
                Sprite.pressed = true;
                screen.dragAt(gx, gy);
                screen.pressAt(gx, gy);
                return true;
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                screen.moveAt(toGameX(x), toGameY(y));
                return true;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // Cleared before releaseAt; once it is false, Board.reset puts the knob back in
                // the middle on the next tick.
                Sprite.pressed = false;
                screen.releaseAt(toGameX(x), toGameY(y));
                return true;
            }
        });
    }

    private static int toGameX(int x) {
        // Multiplies before dividing to keep precision; for example, x 600 in an 800-pixel window
        // with a game width of 400 gives 300. The max guards against a zero-width window.
        return x * Game.getInstance().width / Math.max(1, Gdx.graphics.getWidth());
    }

    private static int toGameY(int y) {
        return y * Game.getInstance().height / Math.max(1, Gdx.graphics.getHeight());
    }

    @Override
    public void render() {
        // Per frame the game ticks first, then update, then the paint between begin and end, and
        // Sprite.frameDone closes the frame last.
        Game.getInstance().advanceFrame();
        screen.updateGame();
        renderer.begin();
        screen.paintGame(renderer);
        renderer.end();
        Sprite.frameDone();
    }

    @Override
    public void pause() {
        if (Game.getInstance().screenManager != null) {
            Game.getInstance().screenManager.onPause();
        }
    }

    @Override
    public void resize(int width, int height) {
        Game game = Game.getInstance();
        // A zero size, such as a minimized window, and any call before create has made the
        // renderer are ignored.
        if (renderer != null && width > 0 && height > 0) {
            game.setSize(width / game.scale, height / game.scale);
            renderer.resize(game.width, game.height);
        }
    }
}
