package com.app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import game.DataLoader;
import game.Game;
import game.GameInputHandler;
import game.Graphics;
import game.LoadingScreen;
import game.MenuScreen;
import game.Sprite;

/**
 * The application: it sizes the game to the window, makes the graphics and the input handler,
 * starts the loader with the loading screen on top of the menu background, and then runs one
 * update and one paint per frame.
 */
public final class App extends ApplicationAdapter {

    private static App instance;
    /** The drawing surface the frames go to. */
    public Sprite screen;
    public Graphics renderer;
    public LoadingScreen loadingScreen;

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void create() {
        Game game = Game.getInstance();
        game.setSize(Gdx.graphics.getWidth() / game.scale, Gdx.graphics.getHeight() / game.scale);
        renderer = new Graphics(game.width, game.height);
        screen = new GameInputHandler();
        screen.renderer = renderer;
        MenuScreen host = new MenuScreen();
        game.setScreen(host);
        loadingScreen = new LoadingScreen(host);
        host.pushScreen(loadingScreen);
        new Thread(new DataLoader(), "loader").start();
        Game.ready = true;
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                screen.keyPressed(keycode);
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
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
                Sprite.pressed = false;
                screen.releaseAt(toGameX(x), toGameY(y));
                return true;
            }
        });
    }

    private static int toGameX(int x) {
        return x * Game.getInstance().width / Math.max(1, Gdx.graphics.getWidth());
    }

    private static int toGameY(int y) {
        return y * Game.getInstance().height / Math.max(1, Gdx.graphics.getHeight());
    }

    @Override
    public void render() {
        Game.getInstance().advanceFrame();
        screen.updateGame();
        renderer.begin();
        screen.paintGame(renderer);
        renderer.end();
        Sprite.frameDone();
    }

    @Override
    public void resize(int width, int height) {
        Game game = Game.getInstance();
        if (renderer != null && width > 0 && height > 0) {
            game.setSize(width / game.scale, height / game.scale);
            renderer.resize(game.width, game.height);
        }
    }
}
