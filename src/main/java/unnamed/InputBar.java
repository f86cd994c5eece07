package unnamed;

import Main.MORANGE;

/**
 * Device stand-in: the on-screen keyboard of touch phones. It is never created here (a keypad
 * phone: MORANGE.touchKeyboard stays null), so getHeight() is 0.
 */
public class InputBar {
    public int height;

    public static int getHeight() {
        return MORANGE.touchKeyboard == null ? 0 : MORANGE.touchKeyboard.height;
    }

    /**
     * Reads this instance's height, unlike the static getHeight, which reads the shared keyboard.
     */
    public boolean isCollapsed() {
        return height == 0;
    }
}
