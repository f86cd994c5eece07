/*
 * Paints a dark, full-width strip at the bottom, one font height plus 4 pixels tall, with optional
 * localized left and right labels; a null label is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The soft-key bar at the bottom of the screen. */
public final class SoftKeyBar {
    public static int height() {
        return Icons.font.getHeight() + 4;
    }

    public static void paint(Graphics g, String left, String right) {
        int w = AppContext.screenWidth, h = height(), y = AppContext.screenHeight - h;
        g.setColor(0x202020);
        g.fillRect(0, y, w, h);
        g.setFont(Icons.font);
        if (left != null)
            AppContext.text(g, Localizer.get(left), 4, y + 2, 0xFFFFFF);
        if (right != null) {
            right = Localizer.get(right);
            // The text is right-aligned with a 4-pixel margin: screen width minus the localized
            // text's width minus 4.
            AppContext.text(g, right, w - Icons.font.stringWidth(right) - 4, y + 2, 0xFFFFFF);
        }
    }
}
