/*
 * Recognises the inline icon codes at the start of a line of text. find checks them in a fixed
 * order and returns the first code that matches.
 */
package game;

/**
 * The inline icon codes a line of text can start with. ChoiceMenu keeps a row that starts with one
 * and gives every other row the plain ":-chat" code; its tutorial hint looks for the ":-!" and
 * ":-?" rows, and system notices are written with ":-loa" (GameWorld.onSystemNotice). TextRenderer
 * draws a code as its icon (the blank placeholder) and measures it as no letters.
 */
public final class Commands {

    private static final String[] CODES = {":-!", ":-?", ":-chat", ":-loa"};

    private Commands() {
    }

    /** The code the text starts with, or null when it starts with none. */
    public static String find(String text) {
        // Codes are tried in array order, and the first prefix that matches wins. text must not be
        // null, because startsWith is called on it directly.
        for (int i = 0; i < CODES.length; ++i) {
            if (text.startsWith(CODES[i])) {
                return CODES[i];
            }
        }
        return null;
    }
}
