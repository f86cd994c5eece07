/*
 * Shows one shared status string in a bar painted just above the bottom bars. setText stores it
 * and asks the host to repaint, showTemporary also schedules clearText on the app timer, and
 * paintText draws the bar only while the text is non-null.
 */
package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar {
	private static String statusText;

	private StatusBar() {}

	public static void setText(String text) {
		StatusBar.statusText = text;
		AppContext.host.repaint();
	}

	public static void showTemporary(String text, long delay) {
		setText(text);
		TimerTask task = new TimerTask() {
			public void run() {
				StatusBar.clearText();
			}
		};
		MORANGE.app.timer.schedule(
				task, delay);
	}

	/**
	 * Only clears the text; the bar disappears at the next paint.
	 */
	public static void clearText() {
		StatusBar.statusText = null;
	}

	public static void paintText(Graphics graphics) {
        String text = StatusBar.statusText;
        if (text == null) {
            StatusBar.statusText = null;
            return;
        }
        Image background = Icons.statusBarImage;
        // Two line heights tall: with lineHeight 16 the bar is 32 pixels, and the text starts 8
        // pixels below its top.
        int barHeight = (4 - 2) * Icons.lineHeight;
        AppContext screen = AppContext.host.current;
        // the bar sits directly above the bottom bars and any overlay
        int top = AppContext.screenHeight - SoftKeyBar.height() - InputBar.getHeight() - (screen == null ? 0 : screen.getOverlayHeight()) - barHeight;
        int textTop = top + (barHeight - Icons.lineHeight) / 2;
        // The background image is drawn once per pixel row to fill the bar.
        for (int y = top; y < top + barHeight; ++y) {
            graphics.drawImage(background, 0, y, 0);
        }
        // White text, centred horizontally; a string wider than the screen starts at x 0.
        graphics.setColor(16777215);
        graphics.setFont(Icons.font);
        graphics.drawString(text, Math.max((AppContext.screenWidth - Icons.font.stringWidth(text)) / 2, 0), textTop + Icons.textOffset, 0);
    }
}
