package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A text run: standalone, or an inline child that a BaseItem flows (flags 2 bold, 8 right-aligned, 16 line break after). */
public class LabelItem extends Item {
    final String text;
    final int flags;
    private final int color, background;
    Font font;
    Vector pieces = new Vector();  // TextBounds, one per line
    short firstH;                  // height of the first line; later lines follow at font height

    public LabelItem(AppContext owner, String text) { this(owner, text, 0, -1, -1); }

    public LabelItem(AppContext owner, String text, int flags) { this(owner, text, flags, -1, -1); }

    public LabelItem(AppContext owner, String text, int flags, int color, int background) {
        super(owner);
        this.text = text == null ? "" : text;
        this.flags = flags;
        this.color = color < 0 ? 0 : color;
        this.background = background;
        focusable = false;
        setFontStyle(0);
    }

    /** Font STYLE and SIZE bits (bold stays on with flag 2). */
    public void setFontStyle(int style) {
        // style & 7 keeps the Font STYLE bits (bold, italic, underlined); style & 24 keeps the
        // SIZE bits (small 8, large 16).
        font = Font.getFont(Font.FACE_PROPORTIONAL, (style & 7) | ((flags & 2) != 0 ? Font.STYLE_BOLD : 0), style & 24);
        firstH = (short) font.getHeight();
    }

    public int layoutInline(int cursorX, int width) { return place(cursorX, width, width); }

    /** Wraps from x (first line up to lim, later lines up to width); returns the end cursor. */
    int place(int x, int lim, int width) {
        // Right-aligned text is one unwrapped piece placed at width - w, and it leaves the cursor
        // where it was.
        if ((flags & 8) != 0) {
            int w = font.stringWidth(text);
            pieces = new Vector();
            pieces.addElement(new TextBounds(0, text.length(), width - w, w));
            return x;
        }
        pieces = wrap(text, font, x, lim, width, 0);
        if (pieces.isEmpty()) {
            return x;
        }
        // The cursor ends after the last line's text, which is where a following inline item
        // continues.
        TextBounds tb = (TextBounds) pieces.lastElement();
        return tb.offset + tb.width;
    }

    public int layout(int availWidth) {
        place(0, availWidth, availWidth);
        firstH = (short) font.getHeight();
        width = (short) availWidth;
        return height = (short) (pieces.size() * firstH);
    }

    public void paint(Graphics g, int x, int y, boolean focused) {
        g.setFont(font);
        int fh = font.getHeight();
        // With firstH equal to the font height, line i is drawn at y + i * fh.
        for (int i = 0; i < pieces.size(); i++) {
            ((TextBounds) pieces.elementAt(i)).drawTextAt(g, text, x, i == 0 ? y : y + firstH + (i - 1) * fh, color, background, -1, -1, 0);
        }
    }
}
