/*
 * Keeps a panel of child components, works out its bounding box from those children, and animates
 * that box open and shut with two size sliders. It can also slide the top child and drag the other
 * children along with it. The last element of children is the top child: startAnimation aims the
 * position sliders at it, update moves the others by the distance it moved each tick, and paint
 * draws it last and outside the resize clip. state, autoSize and the sliders work as a small state
 * machine: collapse and expand set state to 2 or 1 and start the sliders, update calls setAutoSize
 * when they finish, and setAutoSize sets state back to 0. paint also draws extra content chosen by
 * displayMode: a cached icon texture, a stats readout, cooldown overlays, buffs, or the player and
 * target HUD.
 */
package game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.text.Strings;

import java.math.BigDecimal;
import java.util.Vector;

public class Animation
extends Listener
{
    /**
     * Sets both stacking and draw order: index 0 is painted first, and the last element is the top
     * child that paint draws last and that startAnimation and update move.
     */
    public Vector children = new Vector();
    /**
     * Holds the items last placed by layoutCircle, which reads them back from this field in its
     * loop.
     */
    private Vector layoutItems;
    /**
     * Holds the components that get cooldown overlays in displayMode 5; each index pairs with the
     * same index of the world's chatLog. When this is null the overlays are skipped.
     */
    public Vector extraItems;
    /**
     * When state is 0, decides whether the shown size is the full box (true) or zero (false);
     * isExpanded falls back to it.
     */
    public boolean autoSize = true;
    /**
     * collapse and expand set this and setAutoSize clears it. While it is set, paint draws the
     * body only when width or y is positive, whereas autoSize on its own is enough.
     */
    private boolean animating = false;
    public boolean enabled;
    /**
     * These sliders animate the shown width and height. They start from the width and height the
     * superclass holds when field initializers run; relayout, collapse, expand and setAutoSize
     * give them new targets.
     */
    public Slider widthSlider = new Slider(this, (byte)2, width);
    public Slider heightSlider = new Slider(this, (byte)3, height);
    /**
     * Position animators for the top child, one per axis. startAnimation creates them and update
     * sets them back to null once both have stopped.
     */
    private Slider xAnimator;
    private Slider yAnimator;
	/**
	 * The size the panel opens to. relayout sets it to the children's bounding box, and collapse
	 * first saves the current size here.
	 */
	public short fullWidth;
    public short fullHeight;
    private Screen owner;
    /**
     * Chooses which edge the resize clip in paint stays anchored to while the size sliders run.
     */
    private byte layoutMode;
    /**
     * Chooses the extra content paint draws: 2, 3, 5 and 6 draw inside the panel, and 4 together
     * with layoutMode 0 draws the screen-level HUD.
     */
    private byte displayMode;
    /**
     * 0 when settled, 1 while expand's animation runs, and 2 while collapse's runs; relayout and
     * update read it to pick the final size.
     */
    public byte state;
    /**
     * drawClipped saves the origin and clip here. paint restores them before it draws the top
     * child, so that child is not cut by the resize clip.
     */
    private int clipX;
    private int clipY;
    private int offsetX;
    private int offsetY;
    private int clipWidth;
    private int clipHeight;
    /**
     * The center, radius, start angle and angle step last used by layoutCircle.
     */
    private int centerX;
    private int centerY;
    private int radius;
    private int startAngle;
    private int angleStep;
    /**
     * When true, update calls expand once the position animation ends.
     */
    private boolean clampToBounds;
    public boolean ready;
    /**
     * A single texture shared by every instance. It is built on the first displayMode 3 paint and
     * reused after that, so its conditional icons show the state at that first build.
     */
    public static Frame sharedTexture;

    /**
     * The third argument becomes displayMode after a narrowing cast, and the client is stored as
     * the owner screen.
     */
    public Animation(GameWorld client, byte mode, int size)
    {
        this.owner = client;
        this.layoutMode = mode;
        this.displayMode = (byte)size;
    }

    /**
     * Uses layoutMode 2, a resize clip anchored at the bottom, and leaves displayMode at 0, which
     * draws no extra content.
     */
    public Animation(GameWorld client)
    {
        this.owner = client;
        this.layoutMode = 2;
    }

    /**
     * Aims the x and y animators at the current top child with the given targets; with no children
     * the sliders get a null component. The animation only advances inside update, and only while
     * the panel is collapsed and idle.
     */
    public final void startAnimation(int xSize, int ySize, boolean clamp)
    {
        this.clampToBounds = clamp;
        Component top = this.getTopChild();
        this.xAnimator = new Slider(top, (byte)0, xSize);
        this.yAnimator = new Slider(top, (byte)1, ySize);
    }

    /**
     * Removes the child, then works out the bounding box and slider targets again. If the child is
     * not in the list, nothing is removed, but relayout still runs.
     */
    public final void removeChild(Component child)
    {
        child.parent = this;
        this.children.remove(child);
        this.relayout();
    }

    /**
     * Inserting at index 0 puts the child at the bottom of the stack, so it is painted first. The
     * top child stays the same unless the list was empty.
     */
    public final void addChildFirst(Component child)
    {
        child.parent = this;
        this.children.insertElementAt(child, 0);
        this.relayout();
    }

    /**
     * Sets x, y, width and height to the bounding box of all children, then picks the shown size
     * from state and autoSize. Example: children at (10, 20) sized 30x40 and at (5, 50) sized
     * 10x10 give x 5, y 20, width max(10+30-5, 5+10-5) = 35 and height max(20+40-20, 50+10-20) =
     * 40. With no children everything stays 0.
     */
    private void relayout()
    {
        this.height = 0;
        this.width = 0;
        this.y = 0;
        this.x = 0;
        // The first pass finds the smallest x and y. It starts from child 0 rather than from the
        // zeroed fields, so the box can begin at positive coordinates.
        for (int index = 0; index < this.children.size(); index++)
        {
            Label child = (Component)this.children.elementAt(index);
            if (index == 0)
            {
                this.x = child.x;
                this.y = child.y;
            }
            else
            {
                if (child.x < this.x)
                {
                    this.x = child.x;
                }
                if (child.y < this.y)
                {
                    this.y = child.y;
                }
            }
        }
        // The second pass needs the minimum from the first pass, because each extent is measured
        // from it; the result is narrowed to short.
        for (int index = 0; index < this.children.size(); index++)
        {
            Component entry;
            if ((entry = (Component)this.children.elementAt(index)).x + entry.width - this.x > this.width)
            {
                this.width = (short)(entry.x + entry.width - this.x);
            }
            if (entry.y + entry.height - this.y > this.height)
            {
                this.height = (short)(entry.y + entry.height - this.y);
            }
        }
        // The targets and the full size are set to the whole box first; the branches below may
        // then shrink the shown size.
        this.widthSlider.setTarget(this.width);
        this.heightSlider.setTarget(this.height);
        this.fullWidth = this.width;
        this.fullHeight = this.height;
        // setAutoSize finishes a pending collapse or expand at once and also clears state. A
        // layout change during such an animation therefore snaps the panel to its end size.
        if (this.state == 2)
        {
            this.setAutoSize(false);
        }
        else if (this.state == 1)
        {
            this.setAutoSize(true);
        }
        else if (this.autoSize)
        {
            this.widthSlider.setTarget(this.width);
            this.heightSlider.setTarget(this.height);
        }
        else
        {
            // The panel is closed: the box stays in fullWidth and fullHeight, but the shown size
            // is zero.
            this.height = 0;
            this.width = 0;
            this.widthSlider.setTarget(this.width);
            this.heightSlider.setTarget(this.height);
        }
    }

    public final Component getTopChild()
    {
        // Returns the last child, or null when the list is empty.
        if (this.children.size() > 0)
        {
            return (Component)this.children.lastElement();
        }
        return null;
    }

    public final void bringToFront(Component child)
    {
        // Moves child to just below the current top child, which stays on top. Example: [A, B, C]
        // with A gives [B, A, C], and passing C leaves the order unchanged. The list must not be
        // empty, because lastElement throws otherwise.
        Object last = this.children.lastElement();
        this.children.removeElement(child);
        this.children.addElement(child);
        // Appending the old top child again puts it back in last place.
        if (!child.equals(last))
        {
            this.children.removeElement(last);
            this.children.addElement(last);
        }
    }

    public final void update()
    {
        // Each tick steps the size sliders first, settles the state when they finish, and then
        // runs a pending position animation.
        boolean widthDone = this.widthSlider.step();
        boolean heightDone = this.heightSlider.step();
        // Runs when one slider reports it finished this tick and the other is idle. setAutoSize
        // then fixes the final size: the full size when state was 1, and zero for any other state.
        if (widthDone && !this.heightSlider.isRunning() || heightDone && !this.widthSlider.isRunning())
        {
            this.setAutoSize(this.state == 1);
        }
        Component target;
        // The position animation runs only when the panel is not expanded, no size animation or
        // state is pending, and a top child exists and is not locked.
        if (this.xAnimator != null && this.yAnimator != null && !this.isExpanded() && !this.isAnimating() && (target = this.getTopChild()) != null && !target.isLocked())
        {
            // The animators move the top child. The distance between its position before and after
            // the step is then applied to the other children.
            short startX = target.x;
            short startY = target.y;
            this.xAnimator.step();
            this.yAnimator.step();
            int dx = target.x - startX;
            int dy = target.y - startY;
            Component anchor = target;
            int shiftY = dy;
            int shiftX = dx;
            Animation self = this;
            // Moves the other children along with the animated top child.
            for (int index = 0; index < self.children.size(); index++)
            {
                Label item;
                // The top child is skipped because the animators have already moved it.
                if (!(item = (Component)self.children.elementAt(index)).equals(anchor))
                {
                    item.setPosition(item.x + shiftX, item.y + shiftY);
                }
            }
            // Works out the bounding box again after the move.
            self.relayout();
            // Once both axes have finished, the animators are dropped so that later updates skip
            // this block.
            if (!this.xAnimator.isRunning() && !this.yAnimator.isRunning())
            {
                this.xAnimator = null;
                this.yAnimator = null;
                if (this.clampToBounds)
                {
                    // With clampToBounds set, the panel opens once the move ends.
                    this.expand();
                }
            }
        }
    }

    public final void paint(Graphics g)
    {
    	// The origin on entry is saved here and restored at the end.
    	int savedX = g.originX;
        int savedY = g.originY;
        // While resizing, drawing is clipped to the current animated size, anchored by layoutMode.
        // Example: fullWidth 100 and width 40 in mode 1 clip a strip 40 wide starting at x + 60,
        // so the panel seems to open from its right edge.
        if (this.widthSlider.isRunning() || this.heightSlider.isRunning())
        {
            switch (this.layoutMode)
            {
                case 0:
                    this.drawClipped(g, this.x, this.y, this.width, this.height);
                    break;
                case 1:
                    this.drawClipped(g, this.x + this.fullWidth - this.width, this.y, this.width, this.height);
                    break;
                case 2:
                    this.drawClipped(g, this.x, this.y + this.fullHeight - this.height, this.width, this.height);
                    break;
                case 3:
                    this.drawClipped(g, this.x + this.fullWidth - this.width, this.y + this.fullHeight - this.height, this.width, this.height);
                    break;
                // Modes 4 to 7 animate only one axis and keep the full size on the other.
                case 4:
                    this.drawClipped(g, this.x, this.y, this.fullWidth, this.height);
                    break;
                case 5:
                    this.drawClipped(g, this.x, this.y + this.fullHeight - this.height, this.fullWidth, this.height);
                    break;
                case 6:
                    this.drawClipped(g, this.x + this.fullWidth - this.width, this.y, this.width, this.fullHeight);
                    break;
                case 7:
                    this.drawClipped(g, this.x, this.y, this.width, this.fullHeight);
                    break;
            }
        }
        // The body is drawn when autoSize is on, or during an explicit collapse or expand while
        // width or y is positive.
        if (this.animating && (this.width > 0 || this.y > 0) || this.autoSize)
        {
            translate(g, this.x + Game.getLayout().viewOffset.x, this.y + Game.getLayout().viewOffset.y);
            switch (this.displayMode)
            {
                case 3:
                    // Builds the shared texture on first use at the layout scale. It is cleared to
                    // transparent, then icons are drawn at fixed offsets multiplied by the scale.
                    // Blending is off, so each icon replaces the pixels beneath it.
                    if (sharedTexture == null)
                    {
                    	Game.getLayout();
						Pixmap pixmap;
                        (pixmap = (sharedTexture = Frame.create(115 * Game.getLayout().scale, 45 * Game.getLayout().scale)).pixmap).setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
                        pixmap.fill();
                        Icon.drawOnto(pixmap, Drawing.getIcon(687).pixmap, 95 * Game.getLayout().scale, 0 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(82).pixmap, 95 * Game.getLayout().scale, 25 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(36).pixmap, 75 * Game.getLayout().scale, 0 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(648).pixmap, 75 * Game.getLayout().scale, 25 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(49).pixmap, 50 * Game.getLayout().scale, 0 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(647).pixmap, 50 * Game.getLayout().scale, 25 * Game.getLayout().scale, Pixmap.Blending.None);
                        // These two icons depend on compact mode and on group membership, read
                        // only when the texture is built.
                        if (!Game.compactMode)
                        {
                            Icon.drawOnto(pixmap, Drawing.getIcon(81).pixmap, 25 * Game.getLayout().scale, 0 * Game.getLayout().scale, Pixmap.Blending.None);
                        }
                        if (Unit.get().groupIndex >= 0)
                        {
                            Icon.drawOnto(pixmap, Drawing.getIcon(660).pixmap, 25 * Game.getLayout().scale, 25 * Game.getLayout().scale, Pixmap.Blending.None);
                        }
                        Icon.drawOnto(pixmap, Drawing.getIcon(1171).pixmap, 0 * Game.getLayout().scale, 25 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(1172).pixmap, 0 * Game.getLayout().scale, 0 * Game.getLayout().scale, Pixmap.Blending.None);
                        Icon.drawOnto(pixmap, Drawing.getIcon(1900).pixmap, 0 * Game.getLayout().scale, 50 * Game.getLayout().scale, Pixmap.Blending.None);
                        Prefs.apply(sharedTexture);
                    }
                    // The cached texture is drawn at the panel origin.
                    g.draw(sharedTexture, 0, 0);
                    break;
            }
            // Paints every child except the last. The last is painted after the HUD, so it sits on
            // top and outside the resize clip.
            for (int index = 0; index < this.children.size() - 1; index++)
            {
                Listener child = (Component)this.children.elementAt(index);
                translate(g, child.getX(), child.getY());
                child.paint(g);
            }
            // Goes back to the panel origin, because each child moved the origin to its own
            // position.
            translate(g, this.x + Game.getLayout().viewOffset.x, this.y + Game.getLayout().viewOffset.y);
            switch (this.displayMode)
            {
                case 2:
                    {
                        // The stats readout draws the position, the frame rate, an optional timer
                        // line and a timetable line, stacked downward starting 10 below the
                        // panel's height.
                        short heightValue = this.height;
                        int textX = this.width - 5;
                        int fps = Sprite.fps();
                        long ping = Sprite.ping();
                        Game.getLayout();
                        String xy = new StringBuilder("XY: ").append(Unit.get().x).append(", ").append(Unit.get().y).toString();
                        String fpsText = new StringBuilder("FPS: ").append(fps).append(" FPS").toString();
                        new StringBuilder("Ping: ").append(ping).append(" ms");
                        int textY = heightValue + 10;
                        TextRenderer.drawText(g, xy, textX, textY, 1, -1);
                        // The frame-rate line sits 40 below the first line, and the timer lines
                        // below count on from the first line's y.
                        TextRenderer.drawText(g, fpsText, textX, textY + 40, 1, -256);
                        if (GameWorld.get().hasRestrictedType() && GameWorld.get().gold != 0)
                        {
                            if (!GameWorld.get().isVisible)
                            {
                                // gold is used as a time budget in milliseconds. Subtracting the
                                // time since lastUpdate and dividing by 1000 gives whole seconds
                                // left. Example: gold 90000 with 30000 ms elapsed gives 60.
                                int seconds = (int)((GameWorld.get().gold - (Util.now() - GameWorld.get().lastUpdate)) / 1000L);
                                // For entry types other than 5, 6, 8 and 10, the remaining time
                                // shows only while it is positive. Those four types always show
                                // the event time, even after it has gone negative.
                                if (GameWorld.get().getEntry().type != 5 && GameWorld.get().getEntry().type != 6 && GameWorld.get().getEntry().type != 8 && GameWorld.get().getEntry().type != 10)
                                {
                                    if (seconds > 0)
                                    {
                                        String timeText = Strings.remainingTimeLabel + Util.formatTime(seconds);
                                        textY += 10;
                                        TextRenderer.drawText(g, timeText, textX, textY, 1, -1);
                                    }
                                }
                                else
                                {
                                    String timeText = Strings.eventTimeLabel + Util.formatTime(seconds);
                                    textY += 10;
                                    TextRenderer.drawText(g, timeText, textX, textY, 1, -1);
                                }
                            }
                            else
                            {
                                // When visible, shows the time since lastUpdate and then counters
                                // that depend on the entry type. Type 6 matches both counter
                                // branches and gets two lines.
                                String timeText = Strings.elapsedTimeLabel + Util.formatDuration((int)((Util.now() - GameWorld.get().lastUpdate) / 1000L));
                                textY += 10;
                                TextRenderer.drawText(g, timeText, textX, textY, 1, -1);
                                if (GameWorld.get().getEntry().type == 6)
                                {
                                    String extra = Strings.countLabel + GameWorld.get().woodCount;
                                    textY += 10;
                                    TextRenderer.drawText(g, extra, textX, textY, 1, -1);
                                }
                                else if (GameWorld.get().getEntry().type == 10 || GameWorld.get().getEntry().type == 16)
                                {
                                    String extra = Strings.totalLabel + GameWorld.get().stoneCount;
                                    textY += 10;
                                    TextRenderer.drawText(g, extra, textX, textY, 1, -1);
                                }
                                if (GameWorld.get().getEntry().type == 6 || GameWorld.get().getEntry().type == 17)
                                {
                                    String extra = Strings.countLabel + GameWorld.get().stoneCount;
                                    textY += 10;
                                    TextRenderer.drawText(g, extra, textX, textY, 1, -1);
                                }
                            }
                        }
                        TimeSlot slot = TimetableScreen.findCurrentSlot();
                        // The slot line needs pending items and a current slot, and it is drawn 10
                        // below the last text line.
                        if (Unit.get().pendingCount > 0 && slot != null)
                        {
                            String slotText = slot.label + Strings.slotSeparator + Util.formatDuration(Util.toSeconds(slot.duration));
                            // Blinks the slot text every 16 frames.
                            if (Game.getLayout().frameCount % 16 >= 10)
                            {
                                // Frames 10 to 15 of each 16-frame cycle use the other color, and
                                // the remaining ten frames use the normal one.
                                TextRenderer.drawShadowed(TextRenderer.standard, g, slotText, textX, textY + 10, 1, -2560, -16777216);
                            }
                            else
                            {
                                TextRenderer.drawShadowed(TextRenderer.standard, g, slotText, textX, textY + 10, 1, -1, -16777216);
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        Graphics gfx = g;
                        Animation self = this;
                        // The clip is reset so that a resize clip does not cut off the overlays.
                        gfx.resetClip();
                        Vector list;
                        if ((list = self.extraItems) != null)
                        {
                            for (int index = 0; index < list.size(); index++)
                            {
                                Component entry = (Component)list.elementAt(index);
                                self.translate(gfx, entry.getX(), entry.getY());
                                // Only items that are not visible and have a matching chatLog
                                // entry get an overlay.
                                if (index < GameWorld.get().chatLog.size() && !entry.visible)
                                {
                                    ItemOrder order = (ItemOrder)GameWorld.get().chatLog.elementAt(index);
                                    ItemOrder order2 = order;
                                    ItemOrder order3 = order;
                                    // fill is the remaining time measured in 25ths of the
                                    // cooldown. Example: a cooldown of 5000 gives ratio 200, and
                                    // 2500 ms left gives fill 12.5, drawn 12 rows tall with an
                                    // offset of 25 - 12 = 13. Expired or zero-cooldown entries get
                                    // 26, which skips the overlay.
                                    float remaining = (int)(order.readyAt - Util.now());
                                    float ratio = order3.cooldown / 25;
                                    float fill;
                                    if ((fill = !(remaining <= 0.0F) && ratio != 0.0F ? remaining / ratio : 26.0F) <= 25.0F && fill > 0.0F)
                                    {
                                        Drawing.drawIconPart(gfx, 102, 0, 0, 25, 25 * Game.getLayout().scale, (int)fill * Game.getLayout().scale, 0, 25 - (int)fill, 25, (int)fill, 36);
                                    }
                                    if (order2.getRemaining() > 0.0F)
                                    {
                                        GameFont renderer = TextRenderer.compact;
                                        float seconds;
                                        float secondsRounded = seconds = order2.getRemaining() / 1000.0F;
                                        // Shows the remaining seconds to two decimal places,
                                        // rounding half up (BigDecimal rounding mode 4); 1234 ms
                                        // shows as 1.23.
                                        TextRenderer.drawShadowed(renderer, gfx, String.valueOf((new BigDecimal(Float.toString(secondsRounded))).setScale(2, 4)), 12, 12, 2, -1, -16777216);
                                    }
                                }
                            }
                        }
                        // Goes back to the panel origin after the translations for each item.
                        self.translate(gfx, self.x + Game.getLayout().viewOffset.x, self.y + Game.getLayout().viewOffset.y);
                        break;
                    }
                case 6:
                    {
                        Graphics gfx = g;
                        int size = Fonts.font().size;
                        int x = 5;
                        int y = Fonts.font().size / 2;
                        // Buffs are placed left to right starting at x 5, 18 apart, all at y 47.
                        for (int index = 0; index < Unit.get().buffs.size(); index++)
                        {
                            Buff buff = (Buff)Unit.get().buffs.elementAt(index);
                            Label node = buff;
                            Unit.get();
                            buff.draw(gfx, x, 47);
                            x += 18;
                        }
                        break;
                    }
            }
        }
        // Screen-level HUD for the player and the current target, drawn from origin 0, 0 wherever
        // the panel is.
        if (this.displayMode == 4 && this.layoutMode == 0)
        {
            translate(g, 0, 0);
            Game.getLayout();
            // The world entry title is placed a fixed distance from the right edge of the screen.
            TextRenderer.drawText(Graphics.getFont(80), g, GameWorld.get().getEntry().title, Game.getLayout().screenWidth - 43, 7, -6488, -10275328);
            // Each bar is drawn twice: first the empty track at full width, then the filled part,
            // whose width the unit scales from that maximum.
            Icon.drawRegion(g, -9, 0, 35, 12, 73, 7);
            Icon.drawRegion(g, 30, 0, 35, 12, Unit.get().primaryBarWidth(73), 7);
            Icon.drawRegion(g, -9, 0, 39, 23, 66, 7);
            Icon.drawRegion(g, 31, 0, 39, 23, Unit.get().secondaryBarWidth(66), 7);
            Drawing.drawIcon(g, 45, 0, 35, 10, 0);
            // This marker appears when the player has pending items and the world has invites or
            // requests.
            if (Unit.get().pendingCount != 0 && (GameWorld.get().pendingInvites > 0 || GameWorld.get().pendingRequests > 0))
            {
                Drawing.drawIcon(g, 713, 0, 18, 37, 0);
            }
            TextRenderer.drawText(Graphics.getFont(78), g, Unit.get().getPrimaryStat(), 72, 15, -1, -10275328);
            TextRenderer.drawText(Graphics.getFont(78), g, Unit.get().getSecondaryStat(), 72, 26, -1, -10275328);
            if (Overlay.activeCount > 0)
            {
                // While any overlay is active, a wait message is drawn at the screen center.
                TextRenderer.drawText(TextRenderer.large, g, Strings.waitMessage, Game.getLayout().screenWidth / 2, Game.getLayout().screenHeight / 2, 2, -16711681, -10275328);
            }
            Graphics gfx = g;
            // Any exception in the target panel ends it without notice. For example, a level below
            // 1 makes the levelNames index fail, and the rest of that panel is skipped.
            try
            {
                if (GameWorld.get().target != null)
                {
                    // Units show both bars, the name, the stats and a class icon. Chat entries
                    // show both filled bars at full width and a level label. Monsters whose
                    // template type is not 10 show a primary bar and a level label. Any other
                    // target draws nothing.
                    if (GameWorld.get().target instanceof Unit)
                    {
                        Unit unit = (Unit)GameWorld.get().target;
                        Icon.drawRegion(gfx, -9, 0, 158, 17, 63, 7);
                        Icon.drawRegion(gfx, 30, 0, 158, 17, unit.primaryBarWidth(63), 7);
                        Icon.drawRegion(gfx, -9, 0, 157, 27, 61, 7);
                        Icon.drawRegion(gfx, 31, 0, 157, 27, unit.secondaryBarWidth(61), 7);
                        Drawing.drawIcon(gfx, 28, 0, 130, 10, 0);
                        TextRenderer.drawShadowed(TextRenderer.standard, gfx, GameWorld.get().target.getName(), 180, 6, 2, -16646423, -11184811);
                        TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getPrimaryStat(), 188, 21, -1, -10275328);
                        TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getSecondaryStat(), 188, 30, -1, -10275328);
                        // The class icon comes from the layout's classIcons table, indexed by the
                        // unit's classIndex.
                        Icon.drawRegion(gfx, Game.getLayout().classIcons[unit.classIndex].iconId, 0, 131, 11, 83);
                    }
                    else if (GameWorld.get().target instanceof ChatEntry)
                    {
                        ChatEntry chat = (ChatEntry)GameWorld.get().target;
                        Icon.drawRegion(gfx, 30, 0, 158, 17, 63, 7);
                        Icon.drawRegion(gfx, 31, 0, 157, 27, 63, 7);
                        Drawing.drawIcon(gfx, 28, 0, 130, 10, 0);
                        if (!Game.compactMode)
                        {
                            TextRenderer.drawShadowed(TextRenderer.standard, gfx, GameWorld.get().target.getName(), 180, 6, 2, -16646423, -11184811);
                        }
                        TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getPrimaryStat(), 188, 21, -1, -10275328);
                        TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getSecondaryStat(), 188, 30, -1, -10275328);
                        TextRenderer.drawShadowed(TextRenderer.standard, gfx, Strings.levelNames[chat.getLevel() - 1], 145, 25, 2, Util.levelColor(chat.getLevel()), -11184811);
                    }
                    else
                    {
                        Monster monster;
                        if (GameWorld.get().target instanceof Monster && (monster = (Monster)GameWorld.get().target).getTemplate().type != 10)
                        {
                            Icon.drawRegion(gfx, -9, 0, 158, 17, 63, 7);
                            Icon.drawRegion(gfx, 30, 0, 158, 17, monster.primaryBarWidth(63), 7);
                            Icon.drawRegion(gfx, 32, 0, 157, 27, 61, 7);
			                Drawing.drawIcon(gfx, 28, 0, 130, 10, 0);
                            TextRenderer.drawShadowed(TextRenderer.standard, gfx, GameWorld.get().target.getName(), 180, 6, 2, -16646423, -11184811);
                            TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getPrimaryStat(), 188, 21, -1, -10275328);
                            TextRenderer.drawText(Graphics.getFont(78), gfx, GameWorld.get().target.getSecondaryStat(), 188, 30, -1, -10275328);
                            TextRenderer.drawShadowed(TextRenderer.standard, gfx, Strings.levelNames[monster.power - 1], 145, 25, 2, Util.levelColor(monster.power), -11184811);
                        }
                    }
                }
            }
            catch (Exception ex) {

            }
        }
        // Removes the clip set by drawClipped by returning to the saved origin and clip, so the
        // animation never cuts off the top child.
        if (this.widthSlider.isRunning() || this.heightSlider.isRunning())
        {
            translate(g, this.clipX, this.clipY);
            g.setClip(this.offsetX, this.offsetY, this.clipWidth, this.clipHeight);
        }
        Component top;
        // The top child is painted last, above all other content.
        if ((top = this.getTopChild()) != null)
        {
            translate(g, top.getX(), top.getY());
            top.paint(g);
        }
        // Restores the origin saved on entry.
        translate(g, savedX, savedY);
    }

    // Places the items on an arc around (cx, cy) using the sine table.
    public final void layoutCircle(Vector items, int cx, int cy, int r)
    {
        // Angles start at 78 and grow by 38 per item. Each branch turns the angle into an offset k
        // from 0 to 90, reads the table at k and 90 - k, scales by radius / 1000 and picks the
        // signs for that range. The ninth item reaches angle 382, where 90 - k is negative, so at
        // most eight items fit. Example: the first item adds the table[78] offset to centerX and
        // subtracts the table[12] offset from centerY.
        this.layoutItems = items;
        this.centerX = cx;
        this.centerY = cy;
        this.radius = r;
        this.startAngle = 78;
        this.angleStep = 38;
        Animation self = this;
        int angle = this.startAngle;
        int size = self.radius;
        for (int index = 0; index < self.layoutItems.size(); index++)
        {
            Component item = (Component)self.layoutItems.elementAt(index);
            if (angle > 270)
            {
                int k = angle - 270;
                int px = Trig.table[90 - k] * size / 1000;
                int py = Trig.table[k] * size / 1000;
                item.x = (short)(px + 0 + self.centerX);
                item.y = (short)(py + 0 + self.centerY);
            }
            else if (angle > 180)
            {
                int k = angle - 180;
                int px = Trig.table[k] * size / 1000;
                int py = Trig.table[90 - k] * size / 1000;
                item.x = (short)(0 - px + self.centerX);
                item.y = (short)(py + 0 + self.centerY);
            }
            else if (angle > 90)
            {
                int k = angle - 90;
                int px = Trig.table[90 - k] * size / 1000;
                int py = Trig.table[k] * size / 1000;
                item.x = (short)(0 - px + self.centerX);
                item.y = (short)(0 - py + self.centerY);
            }
            else
            {
                int px = Trig.table[angle] * size / 1000;
                int py = Trig.table[90 - angle] * size / 1000;
                item.x = (short)(px + 0 + self.centerX);
                item.y = (short)(0 - py + self.centerY);
            }
            // The computed point becomes the item's center, because half its width and height are
            // subtracted before setPosition.
            item.setPosition(item.x - item.width / 2, item.y - item.height / 2);
            angle += self.angleStep;
        }
        // The bounding box and slider targets follow the new positions.
        self.relayout();
    }

    public final boolean isExpanded()
    {
        // State 1 counts as expanded and state 2 as not; when settled, autoSize decides.
        if (this.state > 0)
        {
            if (this.state == 1)
            {
                return true;
            }
            return false;
        }
        return this.autoSize;
    }

    public final boolean isAnimating()
    {
        // The panel is busy while either size slider runs or a collapse or expand is still
        // pending.
        if (!this.widthSlider.isRunning() && !this.heightSlider.isRunning() && this.state <= 0)
        {
            return false;
        }
        return true;
    }

    public final void collapse()
    {
        // When idle, saves the current size as the full size and shrinks both sliders to 0 under
        // state 2; update later settles this with setAutoSize(false). If a resize is already
        // running, the panel snaps closed at once instead, and setAutoSize clears the animating
        // flag just set.
        this.animating = true;
        if (!this.widthSlider.isRunning() && !this.heightSlider.isRunning())
        {
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.state = 2;
            this.widthSlider.setTarget(0);
            this.heightSlider.setTarget(0);
        }
        else
        {
            this.setAutoSize(false);
            this.height = 0;
            this.width = 0;
            this.widthSlider.setTarget(this.width);
            this.heightSlider.setTarget(this.height);
        }
    }

    public final void expand()
    {
        // Works like collapse in reverse. When idle, it grows the sliders back to fullWidth and
        // fullHeight under state 1; during a running resize it snaps open through
        // setAutoSize(true).
        this.animating = true;
        if (!this.widthSlider.isRunning() && !this.heightSlider.isRunning())
        {
            this.state = 1;
            this.widthSlider.setTarget(this.fullWidth);
            this.heightSlider.setTarget(this.fullHeight);
        }
        else
        {
            this.setAutoSize(true);
            this.width = this.fullWidth;
            this.height = this.fullHeight;
            this.widthSlider.setTarget(this.fullWidth);
            this.heightSlider.setTarget(this.fullHeight);
        }
    }

    public final void setAutoSize(boolean value)
    {
        // Settles the panel: clears state and animating, sets the shown size to the full box
        // (true) or zero (false), and gives the sliders matching targets.
        this.autoSize = value;
        this.state = 0;
        this.animating = false;
        if (value)
        {
            this.width = this.fullWidth;
            this.height = this.fullHeight;
            this.widthSlider.setTarget(this.width);
            this.heightSlider.setTarget(this.height);
        }
        else
        {
            this.height = 0;
            this.width = 0;
            this.widthSlider.setTarget(this.width);
            this.heightSlider.setTarget(this.height);
        }
    }

    // Saves the current origin and clip, then clips to the given area.
    private void drawClipped(Graphics g, int x, int y, int w, int h)
    {
        // Saves the current origin and clip into fields that paint restores later. Calling this
        // twice before that restore would overwrite the first saved values.
        this.clipX = g.originX;
        this.clipY = g.originY;
        this.offsetX = g.getClipX();
        this.offsetY = g.getClipY();
        this.clipWidth = g.clipWidth;
        this.clipHeight = g.clipHeight;
        // Limits the area to the saved clip's width and height; the clip's offset is not part of
        // this check.
        if (w > this.clipWidth)
        {
            w = this.clipWidth;
        }
        if (h > this.clipHeight)
        {
            h = this.clipHeight;
        }
        // The new clip is measured from the translated origin, so it starts at the given x and y.
        this.translate(g, x, y);
        g.setClip(0, 0, w, h);
    }

    // ---- widgets: the names GameWorld uses

    /** True while the panel is open or opening (isExpanded). */
    public final boolean isVisible()
    {
        return this.isExpanded();
    }

    public final void draw(Graphics g)
    {
        // Drawing goes straight through paint, with the same origin save and restore.
        this.paint(g);
    }

    // ---- world

    /**
     * The panel's children stand in screen coordinates (x, y and the size are only their bounding
     * box), so as their origin (Component.getX, getY) the panel is at 0, 0.
     */
    @Override
    public int getX()
    {
        return 0;
    }

    @Override
    public int getY()
    {
        return 0;
    }
}
