package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * One navigation queue: a stack of AppContexts on a full-screen Canvas. The top of the stack is
 * the screen shown while this queue is on the Display (AppContext.host).
 */
public class AlertManager extends Canvas {
    /**
     * Static: one screen is on the Display across all queues.
     */
    public static AppContext current; // the screen on the Display
    public AppContext previousScreen; // displayed before current
    private final Vector stack = new Vector();

    /** Re-layout of the current screen and a repaint of the Canvas on the Display. */
    public static void refresh() {
        AppContext screen = current;
        if (screen != null)
            screen.invalidateLayout();
        if (AppContext.host != null)
            AppContext.host.repaint();
    }

    public AlertManager() {
        setFullScreenMode(true);
        // Sizes are set at construction, so layout done before the first paint has dimensions.
        sizeChanged(getWidth(), getHeight());
    }

    /** Makes root the bottom of the stack (taking it out of any other place). */
    public void setScreen(AppContext root) {
        if (stack.indexOf(root) == 0)
            return;
        stack.removeElement(root);
        if (stack.isEmpty()) {
            stack.addElement(root);
        } else {
            // The old bottom screen is overwritten, not pushed up, and gets no onDestroy.
            stack.setElementAt(root, 0);
        }
        if (this == AppContext.host)
            repaint();
    }

    public void add(AppContext screen) {
        if (!stack.contains(screen))
            stack.addElement(screen);
    }

    /** Pushes the screen if absent; displays it when it is the top (a lower screen is not raised). */
    public void show(AppContext screen) {
        add(screen);
        // Only the top is displayed; a screen already lower in the stack stays where it is.
        if (stack.lastElement() == screen)
            display(screen, null);
    }

    /** Drops the screens above position and displays the new top; below 0 the main queue takes the Display. */
    public void navigate(byte position, boolean keep) {
        AlertManager main = MORANGE.display.queue;
        // A negative position never empties the main queue; it keeps its root. On another queue, a
        // negative p drops every screen and the main queue takes the Display.
        int p = position < 0 && this == main ? 0 : position;
        Vector dropped = new Vector();
        while (stack.size() > p + 1) {
            dropped.addElement(stack.lastElement());
            stack.removeElementAt(stack.size() - 1);
        }
        AlertManager q = p < 0 ? main : this;
        // The new top is displayed before dropped screens are destroyed, so the old current gets
        // onPause before onDestroy.
        if (!q.stack.isEmpty())
            q.display((AppContext) q.stack.lastElement(), dropped);
        for (int i = 0; i < dropped.size(); i++) {
            AppContext screen = (AppContext) dropped.elementAt(i);
            // With keep set, or for a sticky screen, the dropped screen keeps its state.
            if (!keep && !screen.sticky)
                screen.onDestroy();
        }
    }

    public int indexOf(AppContext screen) {
        return stack.indexOf(screen);
    }

    void remove(AppContext screen) {
        stack.removeElement(screen);
    }

    private void display(AppContext screen, Vector dropped) {
        AppContext old = current;
        // host is updated even when the screen does not change, so this queue owns the Display.
        AppContext.host = this;
        if (old != screen) {
            previousScreen = old;
            current = screen;
            screen.invalidateLayout();
            screen.hideDialog(); // a menu left open while it was hidden (HomeScreen opens its menu on ContactsScreen too)
            if (old != null)
                old.onPause(); // also when dropped: ChatScreen.onPause marks the chat read on Back
            screen.onResume();
        }
        if (!isShown())
            Display.getDisplay(MORANGE.app).setCurrent(this);
        repaint();
    }

    protected void paint(Graphics g) {
        // Screen size is taken again on every paint, because the Canvas may have been resized.
        int w = AppContext.screenWidth = getWidth(), h = AppContext.screenHeight = getHeight();
        AppContext screen = current;
        g.setFont(Icons.font);
        if (screen == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
        } else {
            screen.paint(g);
            // screen.paint leaves a clip, which is reset for the overlay.
            g.setClip(0, 0, w, h);
            screen.paintOverlay(g);
        }
        g.setClip(0, 0, w, h);
        StatusBar.paintText(g);
        SoftKeyBar.paint(g, screen == null ? null : screen.softLabel(true), screen == null ? null : screen.softLabel(false));
    }

    protected void keyPressed(int keyCode) {
        AppContext screen = current;
        if (screen == null)
            return;
        if (!screen.overlayKey(keyCode)) {
            // An open overlay sees keys first. -6 and -7 go to softKey as left and right.
            if (keyCode == -6 || keyCode == -7) {
                screen.softKey(keyCode == -6);
            } else {
                screen.handleKeyPressed(keyCode);
            }
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        // Held keys repeat as presses, so holding UP or DOWN keeps moving.
        keyPressed(keyCode);
    }

    protected void sizeChanged(int width, int height) {
        AppContext.screenWidth = width;
        AppContext.screenHeight = height;
    }
}
