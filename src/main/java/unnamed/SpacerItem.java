/*
 * An item with a fixed height that never takes focus and draws nothing, so it only leaves vertical
 * space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Fixed-height empty item. */
public class SpacerItem extends Item {
    public SpacerItem(AppContext owner, int height) {
        super(owner);
        fixedH = (short) height;
        focusable = false;
    }

    public void paint(Graphics g, int x, int y, boolean focused) { }
}
