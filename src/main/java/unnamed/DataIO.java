package unnamed;

import javax.microedition.lcdui.Graphics;

/** Only the graphics helper is left here; the stream helpers are StreamUtil. */
public final class DataIO {
    /** 1-px frame in color; fill paints the inside, shadow a line right of and below the frame; -1 = none. */
    public static void drawRect(Graphics g, int x, int y, int width, int height, int fill, int shadow, int color) {
        if (fill >= 0) {
            g.setColor(fill);
            g.fillRect(x, y, width, height);
        }
        if (shadow >= 0) {
            g.setColor(shadow);
            // The shadow sits one pixel outside the frame. Example: width 10 puts the frame on
            // x..x+9 and the shadow column at x+10.
            g.drawLine(x + 1, y + height, x + width, y + height);
            g.drawLine(x + width, y + 1, x + width, y + height);
        }
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
    }
}
