/*
 * Keeps one shared list of short-lived texts that rise over an entity or near the bottom centre of
 * the screen. add appends an entry only when the entity is within 300 of the current unit, and
 * trims old entries first. ageAll raises each entry's age and drops old ones. drawAll draws each
 * entry in a font, colour and place chosen by its type, lifted by its age. The type also decides,
 * in the constructor, whether the message is shown as given, after a prefix from Strings, or
 * replaced by a fixed string.
 */
package game;

import com.game.text.Strings;
import java.util.Vector;

public final class FloatingText {
    /**
     * The shared list, oldest first: add appends at the end and trims from the front, while ageAll
     * and clear remove entries.
     */
    private static Vector entries;
    /**
     * Counts the ageAll calls since the entry was made; drawAll subtracts it from y, so the text
     * climbs as it grows.
     */
    private int age;
    /**
     * The height above the anchor, fixed at creation as the caller's baseOffset minus
     * Util.scale(10).
     */
    private int offset;
    /**
     * Selects the text, font, colour and placement; entries of a type drawAll has no case for are
     * kept but never drawn.
     */
    private byte type;
    /**
     * Read on each draw, so world-placed text follows the entity's current x and y.
     */
    private Label anchor;
    private String text;

    public static void clear() {
        FloatingText.entries.clear();
    }

    public static void add(final String text, final Entity entity, final int baseOffset, final int type) {
        int index;
        final int offset = baseOffset - Util.scale(10);
        // Entities farther than 300 from the current unit get no text, and the call then changes
        // nothing.
        if (Util.distance(entity.x, entity.y, Unit.current().x, Unit.current().y) <= 300) {
            final Vector vector = new Vector();
            // Collects, oldest first, the entries of types 0 and 3, which share the ten-entry cap.
            for (int i = 0; i < FloatingText.entries.size(); ++i) {
                final FloatingText floatingText;
                if ((floatingText = (FloatingText)FloatingText.entries.elementAt(i)).type == 0 || (floatingText.type == 3)) {
                    vector.add(floatingText);
                }
            }
            // Keep at most ten of the plain damage-style entries
            if ((index = vector.size() - 10) > 0) {
                // With 13 such entries, index is 3 and the three oldest are removed, leaving ten
                // before the new one is added.
                for (int j = 0; j < index; ++j) {
                    final FloatingText floatingText2 = (FloatingText)vector.elementAt(j);
                    FloatingText.entries.remove(floatingText2);
                }
            }
            // The whole list has its own cap: at 81 entries one is dropped and the new one added,
            // so the list settles at 81.
            if (FloatingText.entries.size() > 80) {
                FloatingText.entries.remove(0);
            }
            FloatingText.entries.addElement(new FloatingText(text, entity, offset, type));
        }
    }

    public static void show(final String text, final Entity entity, final int baseOffset, final int type) {
        add(text, entity, baseOffset, type);
    }

    /**
     * Each call adds one to an entry's age and removes the entry once its age passes 20, about 21
     * calls after add.
     */
    public static void ageAll() {
        for (int i = 0; i < FloatingText.entries.size(); ++i) {
            final FloatingText floatingText = (FloatingText)FloatingText.entries.elementAt(i);
            floatingText.age++;
            if (floatingText.age > 20) {
                FloatingText.entries.removeElement(floatingText);
            }
        }
    }

    /**
     * World texts are drawn at the anchor's x and at the anchor's y minus offset minus age; types
     * 6, 13 and 14 sit 5 lower.
     */
    public static void drawAll(final Graphics graphics) {
        for (int i = 0; i < FloatingText.entries.size(); ++i) {
            final FloatingText floatingText;
            switch ((floatingText = (FloatingText)FloatingText.entries.elementAt(i)).type) {
                case 0:
                case 2:
                case 5: {
                    TextRenderer.draw(Graphics.font(24.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age, 2, -2560, 0);
                    break;
                }
                case 1: {
                    TextRenderer.draw(Graphics.boldFont(28.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age, 2, -1, 0);
                    break;
                }
                case 3: {
                    TextRenderer.draw(Graphics.font(24.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age, 2, -48128, 0);
                    break;
                }
                case 4: {
                    TextRenderer.draw(Graphics.boldFont(28.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age, 2, -65536, 0);
                    break;
                }
                case 7:
                case 8:
                case 9:
                case 10:
                case 12: {
                    // Screen-centred notices are drawn without the current translation
                    final int offsetX = graphics.offsetX;
                    final int offsetY = graphics.offsetY;
                    // Moving the origin to 0, 0 puts these texts in screen coordinates; the saved
                    // offsets are restored after each draw.
                    translate(graphics, 0, 0);
                    int color = 0;
                    // Types 7 and 8 use the regular font, restore the offset themselves and
                    // continue to the next entry; 9, 10 and 12 pick a colour for the bold draw
                    // below.
                    switch (floatingText.type) {
                        case 7:
                        case 8: {
                            // Screen-centred texts sit 90 above the bottom edge and also rise with
                            // age.
                            TextRenderer.draw(Graphics.font(28.0f), graphics, floatingText.text, Game.getInstance().width / 2, Game.getInstance().height - 90 - floatingText.age, 2, -1, 0);
                            translate(graphics, offsetX, offsetY);
                            continue;
                        }
                        case 9:
                        case 10: {
                            color = -2560;
                            break;
                        }
                        case 12: {
                            color = -16711681;
                            break;
                        }
                    }
                    TextRenderer.draw(Graphics.boldFont(25.0f), graphics, floatingText.text, Game.getInstance().width / 2, Game.getInstance().height - 90 - floatingText.age, 2, color, 0);
                    translate(graphics, offsetX, offsetY);
                    break;
                }
                case 6: {
                    TextRenderer.draw(Graphics.font(26.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age + 5, 2, -3407617, 0);
                    break;
                }
                case 13: {
                    TextRenderer.draw(Graphics.font(24.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age + 5, 2, -16742145, 0);
                    break;
                }
                case 14: {
                    TextRenderer.draw(Graphics.font(24.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age + 5, 2, -7812062, 0);
                    break;
                }
                case 11: {
                    // Type 11 sets a colour on graphics only around its own draw, and resets it so
                    // later entries are not affected.
                    graphics.setColor(-268370181);
                    TextRenderer.draw(Graphics.font(24.0f), graphics, floatingText.text, floatingText.anchor.x, floatingText.anchor.y - floatingText.offset - floatingText.age, 2, -65536, 0);
                    graphics.resetColor();
                    break;
                }
            }
        }
    }

    /**
     * Translates back by the current offset and then by x, y; drawAll uses it to reach the screen
     * origin and to return to the saved offset.
     */
    private static void translate(final Graphics graphics, final int x, final int y) {
        graphics.translate(-graphics.offsetX, -graphics.offsetY);
        graphics.translate(x, y);
    }

    private FloatingText(final String message, final Label anchor, final int offset, final int type) {
        // Types 2, 5 and 14 ignore the message and show a fixed string; 6 to 10 and 12 add a
        // prefix; every other type shows the message unchanged.
        switch (type) {
            case 2:
            case 5: {
                this.text = Strings.yellowFloatingText;
                break;
            }
            case 6: {
                this.text = Strings.violetFloatingPrefix + message;
                break;
            }
            case 7: {
                this.text = Strings.centerNoticePrefix + message;
                break;
            }
            case 8: {
                this.text = Strings.centerNoticeAltPrefix + message;
                break;
            }
            case 9: {
                this.text = Strings.goldNoticePrefix + message;
                break;
            }
            case 10: {
                this.text = Strings.goldNoticeAltPrefix + message;
                break;
            }
            case 12: {
                this.text = Strings.cyanNoticePrefix + message;
                break;
            }
            case 14: {
                this.text = Strings.greenFloatingText;
                break;
            }
            default: {
                this.text = message;
                break;
            }
        }
        this.anchor = anchor;
        this.offset = offset;
        this.type = (byte)type;
    }

    static {
        FloatingText.entries = new Vector();
    }
}
