/*
 * Draws a read-only box showing its text, or the hint when the text is empty, wrapped to at most
 * maxLines lines over a vertical two-colour gradient. layout must run before paint: it picks the
 * shown string, wraps it and sets width and height, which paint then relies on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Display-only input field; selecting it opens the write dialog (ChatScreen). */
public class TextInputItem extends Item {
    private final String text;
    private String hint;
    private final int maxLines;
    /**
     * Both gradient ends default to white, so the background stays flat until setStyle changes
     * them.
     */
    private int from = 0xFFFFFF, to = 0xFFFFFF;
    private Vector lines = new Vector();
    private String shown = "";

    public TextInputItem(AppContext owner, String label, String text, String hint, int maxSize, int constraints, boolean wrap, int maxLines) {
        super(owner);
        this.text = text;
        this.hint = hint;
        this.maxLines = maxLines;
    }

    /** "bgGradientStart" / "bgGradientEnd" (hex RGB), "textOnEmpty". */
    public void setStyle(String key, String value) {
        if ("textOnEmpty".equals(key)) {
            hint = value;
        } else if ("bgGradientStart".equals(key)) {
            // Hex RGB without a prefix, such as "FF8000"; malformed text throws
            // NumberFormatException.
            from = Integer.parseInt(value, 16);
        } else if ("bgGradientEnd".equals(key)) {
            to = Integer.parseInt(value, 16);
        }
    }

    public int layout(int availWidth) {
        shown = text != null && text.length() > 0 ? text : hint == null ? "" : hint;
        lines = wrap(shown, Icons.font, 0, availWidth - 8, maxLines);
        width = (short) availWidth;
        // At least one line tall, plus 6 pixels of padding; 2 lines at a line height of 12 give
        // 30.
        return height = (short) (Math.max(1, lines.size()) * Icons.lineHeight + 6);
    }

    public void paint(Graphics g, int x, int y, boolean focused) {
        for (int i = 0; i < height; i++) {
            int c = 0;
            for (int s = 0; s <= 16; s += 8) {
                int a = from >> s & 255;
                // Blends each 8-bit channel linearly from the top row to the bottom; black to
                // white over 10 rows gives 255*5/10 = 127, i.e. 0x7F7F7F, on row 5.
                c |= a + ((to >> s & 255) - a) * i / height << s;
            }
            g.setColor(c);
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
        g.setColor(focused ? Highlight.color : 0x999999);
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(Icons.font);
        // Compares references: the text is grey only when layout chose the hint object itself.
        int color = shown == hint ? 0x999999 : 0;
        for (int i = 0; i < lines.size(); i++) {
            ((TextBounds) lines.elementAt(i)).drawTextAt(g, shown, x + 4, y + 3 + i * Icons.lineHeight, color, -1, -1, -1, 0);
        }
    }
}
