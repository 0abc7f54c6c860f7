/*
 * Connects a Dial to the screen's event regions. getEvents gives the dial as the region's source,
 * so press, drag and release go to the dial and move knobX and knobY. The world's tick calls
 * reset, and update copies dial.held into locked and, while the knob is off centre, calls the
 * owner's handleInput with the board's id. paint draws only the knob, offset from the middle of
 * the box.
 */
package game;

import java.util.Vector;

/**
 * The on-screen joystick of the world HUD (GameWorld.board). Its base is the image the world
 * draws into its HUD frame under the board's box (baseImage, 60 units square); the board paints
 * the knob (knobImage), which follows the pointer while a press that began on the board is held.
 * While the knob is off the middle, every update reports the board's id to its listener's key
 * hook (GameWorld.onKey(1011) walks, jumps or drops by dial.angle), and the board is locked so
 * that auto-play waits (GameWorld reads it as inputLock).
 */
public final class Board extends Component {

    /** The side of the base image, which the world tiles over the board's box. */
    private static final int SIZE = 60;

    /** The knob and the direction it gives. */
    public final Dial dial = new Dial(SIZE);
    /** Set by the player's unit when a move by hand starts; cleared by reset every tick. */
    public boolean moved;
    private final int id;
    private final int knobImage;

    /**
     * A board at (x, y) reporting id to listener. The label is not shown (the world passes "");
     * baseImage is drawn by the world, knobImage by the board.
     */
    public Board(int x, int y, String label, Listener listener, int id, int baseImage, int knobImage) {
        // The owner receives handleInput in update only when it is a Screen.
        this.owner = listener;
        this.id = id;
        this.knobImage = knobImage;
        setPosition(x, y);
        setSize(SIZE, SIZE);
    }

    /** Puts the knob back in the middle and drops a hold (after the board was placed). */
    public void refresh() {
        dial.release();
    }

    /**
     * Starts a tick (GameWorld.tick): moved is cleared, and a knob whose pointer was let go off
     * the board goes back to the middle.
     */
    public void reset() {
        moved = false;
        // App clears Sprite.pressed on touch up, so a release that never reached the dial still
        // centres the knob here.
        if (!Sprite.pressed) {
            dial.release();
        }
    }

    @Override
    public void update() {
        // Copied on every update, so locked stays set while the knob is held, even when it sits in
        // the middle.
        locked = dial.held;
        // A held knob exactly in the middle sends nothing.
        if (dial.held && (dial.knobX != 0 || dial.knobY != 0) && owner instanceof Screen) {
            ((Screen) owner).handleInput(id, this);
        }
    }

    @Override
    public void paint(Graphics g) {
        // Drawn at the middle plus the knob's offset; for example, a knob at (10, -20) on the
        // 60-unit box is drawn at (40, 10).
        Drawing.drawImage(g, knobImage, 0, width / 2 + dial.knobX, height / 2 + dial.knobY, 3);
    }

    /** The whole box, with the dial as the region's source so that it follows the drag. */
    @Override
    public Vector getEvents() {
        Vector v = new Vector();
        v.addElement(new Event2(id, 0, 0, width, height, dial, this));
        return v;
    }

    /**
     * The dial of a board: press and drag on the board's region move the knob (at most
     * GameWorld.joystickRadius from the middle) and set the angle; the release lets it go.
     */
    public static final class Dial extends ScrollBar {

        /**
         * Degrees clockwise from the right on the y-down screen, 0 to 359: 90 is down, 180 left,
         * 270 up, as GameWorld.onKey reads them (260-279 jumps, 35-144 moves down).
         */
        public int angle;
        /** Set from the press on the board until the release. */
        public boolean held;
        /** The knob's offset from the middle of the board. */
        public int knobX;
        public int knobY;
        private int pressX;
        private int pressY;

        Dial(int size) {
            super((byte) 0, 0, 0, size, size, 0, 0);
        }

        @Override
        public void onPress(int x, int y) {
            held = true;
            pressX = x;
            // The press point is kept so that drags, which report distances from it, can rebuild
            // the pointer's position.
            pressY = y;
            follow(x, y);
        }

        @Override
        public void onDrag(int distanceX, int distanceY) {
            // A drag without a press first is ignored.
            if (held) {
                follow(pressX + distanceX, pressY + distanceY);
            }
        }

        @Override
        public void onRelease(int x, int y) {
            release();
        }

        /** The knob goes toward (px, py) on the board, kept within the radius. */
        private void follow(int px, int py) {
            int dx = px - width / 2, dy = py - height / 2;
            // A pointer exactly in the middle centres the knob and leaves the previous angle
            // unchanged.
            if (dx == 0 && dy == 0) {
                knobX = knobY = 0;
                return;
            }
            // atan2 on y-down coordinates, shifted into 0 to 359: (0, 10) gives 90, down; (-10, 0)
            // gives 180; (0, -10) gives -90 + 360 = 270, up.
            angle = ((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))) + 360) % 360;
            int radius = GameWorld.getInstance().joystickRadius;
            double length = Math.sqrt(dx * dx + dy * dy);
            // Scaled back onto the radius in the same direction; for example, radius 20 with (30,
            // 40), a length of 50, gives (12, 16).
            if (length > radius) {
                dx = (int) Math.round(dx * radius / length);
                dy = (int) Math.round(dy * radius / length);
            }
            knobX = dx;
            knobY = dy;
        }

        void release() {
            held = false;
            knobX = knobY = 0;
        }
    }
}
