/*
 * Each shape starts at a position spread across the screen. Every update moves it sideways, bobs
 * it up and down, and wraps it around the screen's width.
 */
package game;

/**
 * One of the shapes that drift across the menu backgrounds. Item index of count starts at its
 * share of the screen's width and moves by speed each frame, wrapping at the edges.
 */
public final class MenuItem {

    private final int kind;
    private final int speed;
    private final int drift;
    private final int layer;
    private final int screenWidth;
    private int x;
    private int y;
    private int frame;

    public MenuItem(int kind, int speed, int drift, int layer, int index, int count, int screenWidth, int screenHeight) {
        this.kind = kind;
        this.speed = speed;
        this.drift = drift;
        this.layer = layer;
        this.screenWidth = screenWidth;
        // For example, width 240, count 4 and index 1 give x = 60. max(1, count) keeps a count of
        // 0 from dividing by zero.
        this.x = screenWidth * index / Math.max(1, count);
        // With height 320 and index 1 this gives y = 80 + 37 % 160 = 117. The modulo keeps y
        // between a quarter and three quarters of the height.
        this.y = screenHeight / 4 + (index * 37 % Math.max(1, screenHeight / 2));
    }

    public void update() {
        x += layer == 0 ? -speed : speed;
        // frame is raised first, so ticks 1 to 19 move the shape down by drift, ticks 20 to 39
        // move it up, and so on.
        y += drift * ((++frame / 20) % 2 == 0 ? 1 : -1);
        // The 40-pixel margin lets the shape leave the screen fully before it reappears on the
        // other side.
        if (x < -40) {
            x = screenWidth + 40;
        } else if (x > screenWidth + 40) {
            x = -40;
        }
    }

    public void draw(Graphics g) {
        Drawing.drawImage(g, 700 + kind, 0, x, y, 3);
    }
}
