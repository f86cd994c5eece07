/*
 * Lays out and paints one list row: layout derives the body column from the margin, check box and
 * icon width, wraps the title and grey text into that column, then lets flow place the children
 * below them. Layout fills shownTitle, titleLines, textLines, bodyX, bodyW, bodyH and top, and
 * paint reads only those, so layout has to run before paint. Attributes live in a Hashtable
 * created on the first setAttribute, and styleFlags only changes where the icon and body are
 * placed vertically and how a date row is centred.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rich row: optional check box, icon column, bold title, grey text, then the children
 * (LabelItem / ImageHolder) as an inline flow, and a right-side icon or text.
 * styleFlags: 1 same sender as above (tight top), 8 icon column, 256 flowing body (top-aligned;
 * a text-only item is a centred grey date), 512 full width.
 */
public class BaseItem extends Item {
    static final Font BOLD = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Shared empty list that stands in for no wrapped lines, so paint's loops do nothing before
     * the first layout; it is common to every row and must stay empty.
     */
    private static final Vector NONE = new Vector();
    public Vector children = new Vector();
    public int styleFlags;
    public boolean editable;   // draws a check box
    public boolean checked;
    String title, text, rightText;
    Image icon;
    /**
     * A value of -1 means the icon's own width; 0 or more replaces that width when layout reserves
     * the icon column, but paint still draws the icon.
     */
    private short iconWidth = -1;
    private Hashtable attributes;
    // layout results
    private String shownTitle, shownText;
    private Vector titleLines = NONE, textLines = NONE;
    private int bodyX, bodyW, bodyH, top;

    public BaseItem(AppContext owner) { super(owner); }

    public void setChildren(Vector children) { this.children = children; }

    /**
     * Bits are only ever added here, never cleared.
     */
    public void addStyle(int style) { styleFlags |= style; }

    /** "xMargin" (default 2), "maxLines", "minLines", "isOpen". */
    public void setAttribute(String key, int value) {
        // The table is created on first use, so rows without attributes carry none and
        // getAttribute falls back to its default.
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(key, new Integer(value));
    }

    public int getAttribute(String key, int def) {
        Object v = attributes == null ? null : attributes.get(key);
        // The cast holds because setAttribute only ever stores Integer values.
        return v == null ? def : ((Integer) v).intValue();
    }

    public void setTitle(String title) { this.title = title; }

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }

    public void setIcon(Image icon) { this.icon = icon; }

    public Image getIcon() { return icon; }

    public void setIconWidth(short width) { iconWidth = width; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public boolean isGroupable() { return false; }

    // hooks for the list rows
    String titleText() { return title; }

    String bodyText() { return text; }

    int titleColor() { return 0; }

    Image rightIcon() { return null; }

    public int layout(int availWidth) {
        Font f = Icons.font;
        // maxLines 0 is passed through as 0 to both wraps; a positive value is shared between
        // title and text below.
        int m = getAttribute("xMargin", 2), max = getAttribute("maxLines", 0), fh = f.getHeight();
        Image ic = getIcon(), r = rightIcon();
        int iw = iconWidth >= 0 ? iconWidth : ic == null ? 0 : ic.getWidth();
        // Example: margin 2, editable, 16-pixel icon gives bodyX = 2 + 13 + (16 + 3) = 34.
        bodyX = m + (editable ? 13 : 0) + (iw > 0 ? iw + 3 : 0);
        // Space reserved on the right: the right icon plus 3, and the right text width plus 3
        // unless it is null or empty.
        int right = (r == null ? 0 : r.getWidth() + 3) + (rightText == null || rightText.length() == 0 ? 0 : f.stringWidth(rightText) + 3);
        bodyW = availWidth - bodyX - m - right;
        shownTitle = titleText();
        shownText = bodyText();
        boolean hasText = shownText != null && shownText.length() > 0;
        // With text and a limit, the title gets max - 1 lines but at least 1; with maxLines 2 the
        // title gets 1 and the text gets 2 - 1 = 1.
        titleLines = wrap(shownTitle, BOLD, 0, bodyW, max > 0 && hasText ? Math.max(1, max - 1) : max);
        textLines = hasText ? wrap(shownText, f, 0, bodyW, max > 0 ? Math.max(1, max - titleLines.size()) : 0) : NONE;
        // Children start just below the title and text block, and flow returns the bottom of
        // everything.
        int h = flow(titleLines.size() * BOLD.getHeight() + textLines.size() * fh);
        // bodyH is taken before the icons can raise the height, so paint can centre the body
        // within the taller row.
        bodyH = h = Math.max(h, getAttribute("minLines", 0) * fh);
        h = Math.max(h, Math.max(ic == null ? 0 : ic.getHeight(), r == null ? 0 : r.getHeight()));
        // Style bit 1 shrinks the top padding from 3 to 1; the height adds this padding plus 2
        // below.
        top = (styleFlags & 1) != 0 ? 1 : 3;
        width = (short) availWidth;
        return height = (short) (h + top + 2);
    }

    /** Places the children from y = lineTop in lines of bodyW; returns the bottom. */
    private int flow(int lineTop) {
        // cur is the x reached on the current line, lim the right edge inline pieces may use, and
        // lineH the tallest thing on the line so far.
        int fh = Icons.lineHeight, cur = 0, lim = bodyW, lineH = fh;
        boolean used = false;
        for (int i = 0; i < children.size(); i++) {
            Item c = (Item) children.elementAt(i);
            if (c instanceof LabelItem) {
                LabelItem l = (LabelItem) c;
                int lf = l.font.getHeight();
                l.y = (short) lineTop;
                l.firstH = (short) Math.max(lineH, lf);
                // Flag 8 puts the label at the right end of the line, and later pieces stop 4
                // pixels before its first piece.
                if ((l.flags & 8) != 0) {
                    // right-aligned on the current line; the rest of the line stops before it
                    l.place(0, bodyW, bodyW);
                    lim = bodyW - ((TextBounds) l.pieces.elementAt(0)).width - 4;
                } else {
                    cur = l.place(cur, lim, bodyW);
                    int n = l.pieces.size();
                    // For a label that wraps, lineTop moves to the top of its last line; with 3
                    // pieces, firstH 14 and lf 12 it moves by 14 + 12 = 26.
                    if (n > 1) {
                        lineTop += l.firstH + (n - 2) * lf;
                        lineH = fh;
                        lim = bodyW;
                    }
                }
                used = true;
                lineH = Math.max(lineH, lf);
                // Flag 16 ends the line after this label.
                if ((l.flags & 16) != 0) {
                    lineTop += lineH;
                    cur = 0;
                    lineH = fh;
                    lim = bodyW;
                    used = false;
                }
            } else {
                c.layout(bodyW);
                if (c instanceof ImageHolder && ((ImageHolder) c).inline) {
                    // A new line starts only when something already sits on this one, so an image
                    // wider than the line is placed alone.
                    if (cur > 0 && cur + c.width > lim) {
                        lineTop += lineH;
                        cur = 0;
                        lineH = fh;
                        lim = bodyW;
                    }
                    c.x = (short) cur;
                    // An image shorter than the text line height is centred in it; a taller one is
                    // top-aligned.
                    c.y = (short) (lineTop + Math.max(0, (fh - c.height) / 2));
                    // A zero-width image takes no space and adds no 2-pixel gap.
                    cur += c.width > 0 ? c.width + 2 : 0;
                    lineH = Math.max(lineH, c.height);
                    used = true;
                } else {
                    // A block child first closes any open inline line, then takes the full width
                    // on its own.
                    if (used) {
                        lineTop += lineH;
                    }
                    c.x = 0;
                    c.y = (short) lineTop;
                    lineTop += c.height;
                    cur = 0;
                    lineH = fh;
                    lim = bodyW;
                    used = false;
                }
            }
        }
        // The open line's height counts only when something was placed on it.
        return used ? lineTop + lineH : lineTop;
    }

    public void paint(Graphics g, int x, int y, boolean focused) {
        // Nothing is drawn for a row with no height.
        if (height <= 0) {
            return;
        }
        if (focused) {
            g.setColor(0xCCE5FF);
            g.fillRect(x, y, width, height);
        }
        boolean flowing = (styleFlags & 256) != 0;
        // inner is the content height between the top padding and the 2 pixels below.
        int m = getAttribute("xMargin", 2), inner = height - top - 2, cx = x + m;
        if (editable) {
            // The 10×10 check box is centred in the whole row height.
            int cy = y + (height - 10) / 2;
            DataIO.drawRect(g, cx, cy, 10, 10, 0xFFFFFF, -1, 0x666666);
            if (checked) {
                g.setColor(0x008800);
                // The tick is drawn twice, one pixel apart, to make it two pixels thick.
                g.drawLine(cx + 2, cy + 5, cx + 4, cy + 7);
                g.drawLine(cx + 4, cy + 7, cx + 8, cy + 2);
                g.drawLine(cx + 2, cy + 4, cx + 4, cy + 6);
                g.drawLine(cx + 4, cy + 6, cx + 8, cy + 1);
            }
            cx += 13;
        }
        Image ic = getIcon();
        if (ic != null) {
            // Flowing rows put the icon at the top; other rows centre it within inner.
            g.drawImage(ic, cx, y + top + (flowing ? 0 : (inner - ic.getHeight()) / 2), 0);
        }
        int right = x + width - m;
        Image r = rightIcon();
        if (r != null) {
            right -= r.getWidth();
            g.drawImage(r, right, y + (height - r.getHeight()) / 2, 0);
            right -= 3;
        }
        // The body is centred vertically using bodyH unless the row flows.
        int by = y + top + (flowing ? 0 : (inner - bodyH) / 2), bx = x + bodyX;
        g.setFont(Icons.font);
        // The right text ends at the right edge, which has already moved left of any right icon.
        if (rightText != null)
            AppContext.text(g, rightText, right - Icons.font.stringWidth(rightText), by, 0x808080);
        g.setFont(BOLD);
        for (int i = 0; i < titleLines.size(); i++, by += BOLD.getHeight()) {
            ((TextBounds) titleLines.elementAt(i)).drawTextAt(g, shownTitle, bx, by, titleColor(), -1, -1, -1, 0);
        }
        g.setFont(Icons.font);
        // A flowing row with no children is a date line, so each text line is centred in bodyW.
        boolean date = flowing && children.isEmpty();
        for (int i = 0; i < textLines.size(); i++, by += Icons.lineHeight) {
            TextBounds tb = (TextBounds) textLines.elementAt(i);
            tb.drawTextAt(g, shownText, bx + (date ? (bodyW - tb.width) / 2 : 0), by, 0x808080, -1, -1, -1, 0);
        }
        by -= titleLines.size() * BOLD.getHeight() + textLines.size() * Icons.lineHeight;
        // by is wound back to the body top because the y values set by flow already include the
        // title and text height.
        for (int i = 0; i < children.size(); i++) {
            Item c = (Item) children.elementAt(i);
            // flow gives a LabelItem no x, so it is painted from bx; other children add the x that
            // flow set.
            c.paint(g, c instanceof LabelItem ? bx : bx + c.x, by + c.y, false);
        }
    }
}
