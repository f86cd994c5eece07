/*
 * Describes one laid-out text segment, a start and end index into a string plus a horizontal
 * offset and width, and paints it. drawTextAt turns the segment into a drawText call. drawText
 * fills a selection or background box, then draws the text with an optional white shadow one pixel
 * down and right, and an optional dotted underline.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBounds {
	public static final TextBounds EMPTY = new TextBounds(0, 0, 0, 0);
	/**
	 * Stored as shorts, so indexes or widths above 32767 wrap when cast.
	 */
	public short start, end;
	public short offset, width;
	public TextBounds(int s, int e, int off, int absWidth) {
		start = (short) s;
		end = (short) e;
		
		offset = (short) off;
		width = (short) absWidth;
	}
	/**
	 * For example, start 5 and end 12 give 7 characters.
	 */
	public final int getLength() { return end - start; }
	public final void drawTextAt(Graphics g, String text, int x, int y, int txClr, int bgClr, int selStart, int selEnd, int paintFlags) {
		drawText(g, text, start, getLength(),
				 width, x + offset, y, txClr, bgClr, selStart, selEnd, paintFlags);
	}
	public static void drawText(Graphics g, String t, int off, int len, int width, int x, int y, int txClr, int bgClr, int selStart, int selEnd, int paintFlags) {
		Font f = g.getFont();
		int lineHeight = f.getHeight();
		int baseline = Icons.baselineOffset;
		
		// Out-of-range requests draw nothing, not even the background, and an empty string always
		// fails off >= length. For example, off 3 with len 5 on a 6-character string fails because
		// 8 > 6.
		if (off < 0 || off >= t.length()
				|| len < 0
				|| off + len > t.length()) {
			return;
		}
		
		if (selStart >= 0 && selEnd >= 0) {
			Selection.draw(g, x, y, width, lineHeight, selStart, selEnd, selStart == selEnd);
			
			DataIO.drawRect(g, x, y,
					width, lineHeight,
					-1, -1, Highlight.color);
			
			// a selection replaces the shadow
			paintFlags &= ~0x100;
		} else if (bgClr >= 0) {
			g.setColor(bgClr);
			g.fillRect(x, y, width, lineHeight);
		}
		
		if (off == 0 && len == t.length()) {
			// Flag 0x100 draws a white copy offset by one pixel first, so the coloured text lands
			// on top of it. A negative txClr keeps the current colour, which after a shadow is
			// white.
			if ((paintFlags & 0x100) != 0) {
				g.setColor(0xFFFFFF);
				g.drawString(t, x + 1, y + baseline + 1, 0);
			}
			
			if (txClr >= 0) {
				g.setColor(txClr);
			}
			
			g.drawString(t, x, y + baseline, 0);
		} else {
			if ((paintFlags & 0x100) != 0) {
				g.setColor(0xFFFFFF);
				g.drawSubstring(t, off, len, x + 1, y + baseline + 1, 0);
			}
			
			if (txClr >= 0) {
				g.setColor(txClr);
			}
			
			g.drawSubstring(t, off, len, x, y + baseline, 0);
		}
		
		// underline
		if ((paintFlags & 0x40) != 0) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(x, y + lineHeight - 1, x + width, y + lineHeight - 1);
			g.setStrokeStyle(Graphics.SOLID);
		}
	}
}
