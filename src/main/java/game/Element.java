/*
 * A rectangle with short width and height, mirrored into boxWidth and boxHeight by setSize, plus
 * many drawing helpers that are mostly aliases. The colour-box names forward to the eight-argument
 * drawFrame, which resolves palette styles and calls Graphics.drawBox. The window names forward to
 * the titled drawFrame, the names with border sizes forward to the ten-argument drawBox, and the
 * origin names forward to setOrigin. The titled window draws in screen coordinates inside save and
 * restore, then leaves the origin at the window's corner so callers draw the contents relative to
 * the window.
 */
package game;

/**
 * A rectangle: a point with a size. Widgets, entities and screens all start here.
 */
public class Element extends Label {

    public short width;
    public short height;
    /** W1: second names of width and height (set with them by setSize), as windows and lists read them. */
    public short boxWidth;
    public short boxHeight;

    public Element() {
    }

    public void setSize(int width, int height) {
        // Sizes are cast to short, so values beyond its range wrap.
        this.width = (short) width;
        this.height = (short) height;
        // The mirrors are copied after the cast, so both pairs match after setSize. Writing width
        // or height directly leaves the mirrors stale.
        this.boxWidth = this.width;
        this.boxHeight = this.height;
    }

    /** Moves the drawing origin to (x, y), given in screen coordinates. */
    public final void setOrigin(Graphics g, int x, int y) {
        g.setOrigin(x, y);
    }

    /**
     * An inner box: a filled body with a border and a lighter inner line. Each colour is either
     * a colour value or, when small, a style index of the palette (Graphics.palette).
     */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        Graphics.drawBox(g, x, y, w, h, Graphics.palette(fill), Graphics.palette(border), Graphics.palette(inner));
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    public final void drawBorder(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    public final void paintFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    public final void drawInner(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    /**
     * A window at (x, y) on the screen: a framed box with a title strip on top, and the close
     * mark at the top right when it can be closed. Style 2 is the plain window. What is drawn
     * after it is drawn from the window's top left corner.
     */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        // The origin is zeroed first, so x and y are screen coordinates whatever origin was set
        // before.
        g.setOrigin(0, 0);
        g.save();
        Graphics.drawBox(g, x, y, w, h, 0xF01C2836, 0xFF0A1018, 0xFF5A7090);
        g.setColor(0xFF2C3E54);
        // The title strip is 24 px tall, inset 2 px inside the border.
        g.fillRect(x + 2, y + 2, w - 4, 24);
        if (title != null && title.length() > 0) {
            // The title is centred at x + w/2 and y + 14, which places it within the strip.
            TextRenderer.drawText(TextRenderer.boldFont, g, title, x + w / 2, y + 14, 2, -2560, -16777216);
        }
        if (closable) {
            g.setColor(0xFFE0E0E0);
            // The close mark is an 8 by 8 cross, 10 to 18 px from the right edge and 8 to 16 px
            // from the top.
            g.drawLine(x + w - 18, y + 8, x + w - 10, y + 16);
            g.drawLine(x + w - 10, y + 8, x + w - 18, y + 16);
        }
        g.restore();
        // The origin moves after restore, so later drawing starts from the window's top left.
        g.setOrigin(x, y);
    }

    public final void drawWindow(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        drawFrame(g, x, y, w, h, title, style, closable);
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        drawFrame(g, x, y, w, h, title, style, closable);
    }

    public final void paintWindow(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        drawFrame(g, x, y, w, h, title, style, closable);
    }

    public final void drawTitledPanel(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        drawFrame(g, x, y, w, h, title, style, closable);
    }

    /** W2: the plain window (style 2) without a close mark (SettingsScreen has no close button). */
    public final void drawTitledPanel(Graphics g, int x, int y, int w, int h, String title) {
        drawFrame(g, x, y, w, h, title, (byte) 2, false);
    }

    // ---- widgets: the box with border widths, and the names the windows use for the boxes

    /**
     * A box like the inner box of drawFrame (colours or palette styles), whose border and inner
     * line are borderSize and innerSize pixels wide.
     */
    public final void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        // The fill covers the whole box, and the rings are drawn over it from the edge inward.
        g.setColor(Graphics.palette(fill));
        g.fillRect(x, y, w, h);
        g.setColor(Graphics.palette(border));
        for (int i = 0; i < borderSize; ++i) {
            // Ring i is inset i px on each side. For w 40 with borderSize 2 and innerSize 1, the
            // rings are 39 and 37 wide in the border colour and 35 wide in the inner colour.
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
        g.setColor(Graphics.palette(inner));
        // The inner rings continue from borderSize, so they sit just inside the border rings. A
        // size of 0 draws no ring of that kind.
        for (int i = borderSize; i < borderSize + innerSize; ++i) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    public final void drawTile(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        drawBox(g, x, y, w, h, fill, border, inner, borderSize, innerSize);
    }

    public final void drawPanelPart(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        drawBox(g, x, y, w, h, fill, border, inner, borderSize, innerSize);
    }

    public final void drawSlotFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        drawBox(g, x, y, w, h, fill, border, inner, borderSize, innerSize);
    }

    /**
     * Shares its name with the eight-argument drawFrame; the two trailing sizes select this
     * overload.
     */
    public final void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        drawBox(g, x, y, w, h, fill, border, inner, borderSize, innerSize);
    }

    public final void drawClipped(Graphics g, int x, int y, int w, int h, int fill, int border, int inner, int borderSize, int innerSize) {
        drawBox(g, x, y, w, h, fill, border, inner, borderSize, innerSize);
    }

    /**
     * Unlike the ten-argument drawBox, this one has no border widths and draws the palette box of
     * drawFrame.
     */
    public final void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    public final void drawPanelPart(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    // ---- social: the social windows' names for the helpers above

    public final void setOffset(Graphics g, int x, int y) {
        setOrigin(g, x, y);
    }

    public final void drawBackground(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closable) {
        drawFrame(g, x, y, w, h, title, style, closable);
    }

    public final void drawInset(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }

    public final void translate(Graphics g, int x, int y) {
        setOrigin(g, x, y);
    }

    // ---- world screen: set while GameWorld.loadLevel reads a map's data; the HUD shows the
    // waiting text meanwhile. It stays set when the map's data is not there yet.
    public static boolean loading;


    // ---- items

    /** Moves the drawing origin to (x, y) (the reward pages' name for setOrigin). */
    public final void setPosition(Graphics g, int x, int y) {
        setOrigin(g, x, y);
    }

    /** The header strip over a list (the ranking list's name for the inner box). */
    public final void drawHeaderBar(Graphics g, int x, int y, int w, int h, int fill, int border, int inner) {
        drawFrame(g, x, y, w, h, fill, border, inner);
    }
}
