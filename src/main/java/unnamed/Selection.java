package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Selection {
    /** caret: a 1-px line at x + start; otherwise fills [min, max) of the two pixel offsets. */
    public static void draw(Graphics g, int x, int y, int width, int height, int start, int end, boolean caret) {
        if (caret) {
            g.setColor(0);
            g.drawLine(x + start, y, x + start, y + height - 1);
        } else {
            g.setColor(0xB5D5FF);
            // Either order works: start 40 and end 10 fill 30 px from x + 10.
            g.fillRect(x + Math.min(start, end), y, Math.abs(end - start), height);
        }
    }
}
