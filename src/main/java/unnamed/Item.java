package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every visual item. The container calls layout(contentWidth), sets y, and paints with
 * paint(g, x, y, focused) at the item's screen position; pinned items are painted last.
 */
public abstract class Item {
    public static boolean rightToLeft;
    public static int layoutFlags;       // bit 8 = small time labels
    public AppContext owner;
    public BaseItem group;               // header row a list row belongs to
    public short x, y, width, height;
    /**
     * Short.MIN_VALUE until pin() is called.
     */
    public short pinnedX = -32768, pinnedY = -32768;
    int layoutMode;
    short fixedW, fixedH;
    boolean focusable = true;
    private Object data;
    private String tag;

    protected Item(AppContext owner) { this.owner = owner; }

    public void setOwner(AppContext owner) { this.owner = owner; }

    public void pin(short x, short y) {
        pinnedX = x;
        pinnedY = y;
    }

    /** 1024 = full content width. */
    public Item setLayout(int flags) {
        layoutMode = flags;
        return this;
    }

    /** width/height > 0 fix the size, 0 = natural. */
    public void setBounds(int x, int y, int width, int height) {
        // Values are cast to short, so anything beyond ±32767 wraps.
        this.x = (short) x;
        this.y = (short) y;
        fixedW = (short) width;
        fixedH = (short) height;
    }

    public boolean isFocusable() { return focusable; }

    public void setFocusable(boolean focusable) { this.focusable = focusable; }

    public Object getData() { return data; }

    public Item setData(Object data) {
        this.data = data;
        return this;
    }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    /**
     * Default: the full available width unless fixed, and a height of 0 unless fixed.
     */
    public int layout(int availWidth) {
        width = (short) (fixedW > 0 ? fixedW : availWidth);
        return height = fixedH;
    }

    public abstract void paint(Graphics g, int x, int y, boolean focused);

    public int getHeight() { return height; }

    public void handleDefault() { }

    protected static Vector wrap(String text, Font font, int firstX, int width, int maxLines) {
        return wrap(text, font, firstX, width, width, maxLines);
    }

    /**
     * Cuts text into TextBounds lines: the first runs from x to lim, the others from 0 to width.
     * Lines break after spaces and at '\n'; a word that does not fit after x moves to the next
     * line (leaving an empty first piece), and a word wider than a line is cut per character.
     */
    static Vector wrap(String t, Font f, int x, int lim, int width, int maxLines) {
        Vector v = new Vector();
        int n = t == null ? 0 : t.length(), p = 0;
        // maxLines of 0 or below means no limit; null or empty text yields no lines.
        while (p < n && (maxLines <= 0 || v.size() < maxLines)) {
            int e = p, w = 0, brk = -1;
            char c = 0;
            while (e < n && (c = t.charAt(e)) != '\n') {
                int cw = f.charWidth(c);
                // A space never forces a break, so a line can end in spaces that reach past lim.
                if (x + w + cw > lim && c != ' ') {
                    break;
                }
                w += cw;
                if (c == ' ') {
                    brk = e + 1;
                }
                e++;
            }
            int next = e;
            // The '\n' ends the piece without being part of it, and a trailing '\n' adds no empty
            // line.
            if (e < n && c == '\n') {
                next = e + 1;
            } else if (e < n) {
                // Example, chars 6 wide, lim 18: "ab cd" splits after the space into "ab " and
                // "cd".
                if (brk > p) {
                    next = e = brk;
                } else if (x > 0) {
                    next = e = p;
                } else if (e == p) {
                    next = ++e;
                }
            }
            v.addElement(new TextBounds(p, e, x, f.substringWidth(t, p, e - p)));
            p = next;
            x = 0;
            lim = width;
        }
        return v;
    }
}
