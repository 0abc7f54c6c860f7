/*
 * Opens an 800 by 480 window running App, with vsync off and the foreground frame rate held at 30;
 * the class only holds main, so its constructor is private.
 */
package com.app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the client in a desktop window.
 */
public final class DesktopLauncher {

    private DesktopLauncher() {
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Client");
        config.setWindowedMode(800, 480);
        config.setForegroundFPS(30);
        config.useVsync(false);
        new Lwjgl3Application(new App(), config);
    }
}
