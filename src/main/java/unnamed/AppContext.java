/*
 * Screen base class that AlertManager draws and feeds keys to: it holds the screen's items, focus,
 * scroll position and a single bottom overlay (menu or dialog, message box or progress box).
 * Changes to items, title or focus go through refreshView(), which marks the layout dirty and
 * repaints only while the screen is visible and allowed. paint() runs ensureLayout() first, so
 * item positions and pending scroll requests (scrollToBottom, focusItem) take effect at the next
 * paint. Keys reach overlayKey() first; only when no overlay takes the key do softKey() or
 * handleKeyPressed() see it. openUri() routes a URI to a registered screen, a scheme handler from
 * the shared table, or the platform browser.
 */
package unnamed;

import Main.MORANGE;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A logical screen drawn by AlertManager. Layout: an optional title bar (Icons.lineHeight + 4 high,
 * only while a title is set), then the view down to getViewHeight(). Item.y is in content
 * coordinates (0 = top of the view); an item is painted at screen (0, viewTop() + y - scrollOffset)
 * with width getContentWidth(); pinned items last at (pinnedX, pinnedY). One overlay at a time sits
 * at the bottom of the view: menu / dialog, message box or progress box.
 */
public abstract class AppContext extends TimedTask {
    /**
     * Assigned by AlertManager.display() each time that queue shows a screen; isVisible() and
     * repaint() read it.
     */
    public static AlertManager host; // the AlertManager on the Display
    public static int screenWidth;
    public static int screenHeight;
    public static final Command exitCommand = new MenuCommand("Exit", Command.EXIT, 1000);
    public static final Command closeCommand = new MenuCommand("Close", Command.BACK, 900);
    public static final Command dismissCommand = new MenuCommand("Cancel", Command.CANCEL, 950);
    /**
     * Maps a URI scheme (text before the first ':') to its ChangeListener; static, so it is shared
     * by every screen.
     */
    private static final Hashtable schemes = new Hashtable();
    /**
     * Guarded by synchronizing on the Vector itself in layout, painting, focus changes and
     * removal, because other threads may insert or remove items while the UI paints.
     */
    public Vector items = new Vector();
    public AlertManager queue;
    public int scrollOffset;
    public Item restoreFocus; // focus to restore on setAllowed(true)
    public int flags; // bit 1: unread mark
    public Command extraCommand = exitCommand;
    public Object dialogCommands; // non-null while a dialog waits for an answer
    public boolean wrapAround = true;
    public boolean sticky; // navigation never destroys it

    private String title, shownTitle;
    private Item focus;
    /**
     * dirty forces updateLayout() at the next ensureLayout(); toBottom and reveal are one-shot
     * scroll requests that ensureLayout() consumes and resets.
     */
    private boolean allowed = true, dirty = true, toBottom, reveal;
    private int contentHeight, layoutWidth;
    private Vector serverCommands;
    private int overlay; // 0 none, 1 menu or dialog, 2 message, 3 progress
    /**
     * selected is the highlighted overlay command row; first is the index of the topmost row
     * drawn, so long menus scroll.
     */
    private int selected, first;
    private String overlayText;
    private Vector overlayLines, overlayCommands;
    private CommandListener overlayListener;

    /**
     * Reads MORANGE.display, so screens built this way need startApp() to have created the root
     * registry first, or this throws NullPointerException.
     */
    public AppContext() {
        this(MORANGE.display.queue);
    }

    public AppContext(AlertManager queue) {
        this.queue = queue;
    }

    // ---- URIs

    /** "moapp:" is stripped; then a route, the handler of the scheme, or the platform for http(s). */
    public static void openUri(String uri) {
        if (uri.startsWith("moapp:"))
            uri = uri.substring(6);
        // A screen registered under the whole URI wins over a scheme handler; a URI that matches
        // neither and is not http(s) is ignored.
        AppContext screen = ScreenRegistry.lookup(uri);
        ChangeListener handler = getListener(uri);
        if (screen != null) {
            screen.show();
        } else if (handler != null) {
            handler.handleMochatUrl(uri);
        } else if (uri.startsWith("http:") || uri.startsWith("https:")) {
            MORANGE.openUrl(uri);
        }
    }

    public static void register(String scheme, ChangeListener handler) {
        // A later registration for the same scheme replaces the earlier handler.
        schemes.put(scheme, handler);
    }

    public static ChangeListener getListener(String url) {
        return (ChangeListener) schemes.get(scheme(url));
    }

    public static void unregister(String url) {
        schemes.remove(scheme(url));
    }

    private static String scheme(String url) {
        // For "mochat:x" the key is "mochat"; a string without ':' is used whole as its own
        // scheme.
        int i = url.indexOf(':');
        return i < 0 ? url : url.substring(0, i);
    }

    // ---- items, focus, layout

    public static int getViewHeight() {
        // Title bar and overlay are drawn inside this height; only the soft-key bar and input bar
        // are taken off the screen height.
        return screenHeight - SoftKeyBar.height() - InputBar.getHeight();
    }

    public Item insertItem(Item item) {
        insertAt(item, items.size());
        return item;
    }

    public void insertAt(Item item, int index) {
        synchronized (items) {
            items.insertElementAt(item, index);
            // Only the first focusable item inserted into an unfocused screen takes focus; later
            // inserts never move it.
            if (getFocused() == null && isFocusable(item))
                focus = item;
        }
        refreshView();
    }

    public boolean removeItem(Object item) {
        synchronized (items) {
            int i = items.indexOf(item);
            if (i < 0)
                return false;
            items.removeElementAt(i);
            // Removing the focused item passes focus to the next focusable item below it (step(i -
            // 1, 1) starts at i, which now holds the following item), else to the nearest one
            // above. For [A, B, C] with B focused: after removal C gets focus, or A if C is not
            // focusable.
            if (item == focus) {
                focus = step(i - 1, 1);
                if (focus == null)
                    focus = step(i, -1);
            }
        }
        refreshView();
        return true;
    }

    public void releaseMessages() {
        synchronized (items) {
            items.removeAllElements();
            focus = null;
        }
        refreshView();
    }

    public ImageSource getImageSource(String name) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.elementAt(i);
                if (item instanceof ImageHolder && name.equals(((Item) item).getTag()))
                    return (ImageSource) item;
            }
        }
        return null;
    }

    public Item getFocused() {
        Item item = focus;
        // A focus reference to an item that has since left items reads as no focus, so callers
        // never act on a stale item.
        return item != null && items.contains(item) ? item : null;
    }

    /** Focuses the item and scrolls it into view at the next layout. */
    public void focusItem(Item item) {
        focus = item;
        reveal = true;
        refreshView();
    }

    public boolean isFocusable(Item item) {
        return item != null && item.isFocusable();
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
        // While disallowed, refreshView() still marks the layout dirty but never repaints;
        // re-allowing applies restoreFocus only if that item is still present, then clears it
        // either way.
        if (allowed) {
            if (restoreFocus != null) {
                if (items.contains(restoreFocus))
                    focus = restoreFocus;
                restoreFocus = null;
            }
            refreshView();
        }
    }

    public void invalidateLayout() {
        dirty = true;
    }

    public void refreshView() {
        // The dirty flag is set even when nothing repaints now, so the next paint rebuilds the
        // layout.
        dirty = true;
        if (allowed && isVisible())
            host.repaint();
    }

    public void updateLayout() {
        synchronized (items) {
            dirty = false;
            // Items stack top to bottom; a collapsed row keeps a y equal to the next row's but
            // adds no height. layoutWidth is recorded so ensureLayout() re-lays out when the
            // content width changes.
            int width = layoutWidth = getContentWidth(), y = 0;
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                item.y = (short) y;
                if (shown(item))
                    y += item.layout(width);
            }
            contentHeight = y;
        }
    }

    public int getContentWidth() {
        // The 4 pixels hold the 3-pixel scrollbar that paint() draws at the right edge.
        return screenWidth - (isScrollable() ? 4 : 0);
    }

    /** The end of the content is in view. */
    public boolean isEndInView() {
        // A pending scrollToBottom() counts as at the end even before the layout that applies it.
        return toBottom || scrollOffset + viewHeight() >= contentHeight;
    }

    public void scrollToBottom() {
        toBottom = true;
        refreshView();
    }

    public boolean isScrollable() {
        return false;
    }

    public int getOverlayHeight() {
        if (overlay == 0)
            return 0;
        // Example: lineHeight 12, two text lines give textHeight 30; three 16-pixel rows give 48;
        // height is 30 + 48 + 4 = 82, capped at the view height.
        return Math.min(textHeight() + (overlayCommands == null ? 0 : rowsHeight() + 4), getViewHeight());
    }

    public boolean isVisible() {
        // Being AlertManager.current is not enough; the host Canvas must also be on the Display.
        return this == AlertManager.current && host != null && host.isShown();
    }

    public boolean needsRepaint() {
        return isVisible();
    }

    /** List rows of a closed group are neither laid out nor painted. */
    static boolean shown(Item item) {
        return !(item instanceof ListItem && ((ListItem) item).isCollapsed());
    }

    /** Screen y where the view starts: below the title bar (BaseListScreen adds its header). */
    int viewTop() {
        return shownTitle == null ? 0 : Icons.lineHeight + 4;
    }

    private int viewHeight() {
        return getViewHeight() - viewTop();
    }

    private void ensureLayout() {
        // The width check catches a resize or a change of isScrollable() even when nothing marked
        // the layout dirty.
        if (dirty || layoutWidth != getContentWidth())
            updateLayout();
        synchronized (items) {
            Item item = getFocused();
            // Scrolling to the bottom also moves focus to the lowest focusable item now in view,
            // replacing the old focus.
            if (toBottom) {
                toBottom = false;
                scrollOffset = contentHeight;
                clampScroll();
                if ((item = inView(-1)) != null)
                    focus = item;
            } else if (reveal && item != null) {
                reveal(item, 1);
            }
            reveal = false;
            clampScroll();
        }
    }

    private void clampScroll() {
        // Example: content 300, view 200 allows offsets 0 to 100; content shorter than the view
        // gives a negative bound, so the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - viewHeight()));
    }

    private boolean inView(Item item) {
        // A pinnedY of -32768 marks an item that scrolls with the content; any other value is a
        // fixed position, always counted as in view.
        return item.pinnedY != -32768 || item.y + item.height > scrollOffset && item.y < scrollOffset + viewHeight();
    }

    /** First focusable item in view, from the top (dir 1) or from the bottom (dir -1). */
    private Item inView(int dir) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            Item item = (Item) items.elementAt(dir > 0 ? i : n - 1 - i);
            if (isFocusable(item) && shown(item) && inView(item))
                return item;
        }
        return null;
    }

    /** Next focusable item after index from in direction dir, or null. */
    Item step(int from, int dir) {
        // Collapsed and unfocusable items are skipped; running off either end returns null with no
        // wrap.
        for (int i = from + dir; i >= 0 && i < items.size(); i += dir) {
            Item item = (Item) items.elementAt(i);
            if (isFocusable(item) && shown(item))
                return item;
        }
        return null;
    }

    /** Scrolls the item into view; an item taller than the view shows the edge it is entered from. */
    private void reveal(Item item, int dir) {
        if (item.pinnedY != -32768)
            return;
        int vh = viewHeight();
        // Example: view 100, offset 0, item y 80 height 50; its bottom 130 is below the view, so
        // the offset becomes 30. An item taller than the view entered upward keeps this bottom
        // alignment rather than jumping to its top.
        if (item.y + item.height > scrollOffset + vh)
            scrollOffset = item.y + item.height - vh;
        if (item.y < scrollOffset && (dir > 0 || item.height <= vh))
            scrollOffset = item.y;
    }

    /** UP / DOWN: scroll inside a tall item, else move the focus and keep it in view. */
    private void moveFocus(int dir) {
        ensureLayout();
        synchronized (items) {
            int vh = viewHeight(), line = Icons.lineHeight;
            Item item = getFocused();
            if (item != null && shown(item) && inView(item)) {
                int top = item.y - scrollOffset, bottom = top + item.height;
                if (item.pinnedY == -32768 && (dir > 0 ? bottom > vh : top < 0)) {
                    scrollOffset += dir * Math.min(line, dir > 0 ? bottom - vh : -top);
                    return;
                }
                Item next = step(items.indexOf(item), dir);
                // Wrapping to the other end happens only when no next item exists and the content
                // cannot scroll further that way, so the last items are always scrolled into view
                // before focus jumps.
                if (next == null && !(dir > 0 ? scrollOffset + vh < contentHeight : scrollOffset > 0) && wrapAround)
                    next = step(dir > 0 ? -1 : items.size(), dir);
                if (next != null) {
                    focus = next;
                    reveal(next, dir);
                    clampScroll();
                    return;
                }
            } else if ((item = inView(dir)) != null) {
                focus = item;
                return;
            }
            // Nothing focusable to reach: the key scrolls one line instead.
            scrollOffset += dir * line;
            clampScroll();
        }
    }

    // ---- lifecycle and navigation

    public boolean isTopLevel() {
        return false;
    }

    public boolean isCloseable() {
        return true;
    }

    public void show() {
        // Adds this screen to its own queue; it is displayed only if it ends up on top.
        queue.show(this);
    }

    public void navigateBack() {
        // For the bottom screen the position is -1: the main queue keeps its root, while another
        // queue drops all its screens and hands the Display to the main queue.
        queue.navigate((byte) (queue.indexOf(this) - 1), false);
    }

    public void handleOk() {
        navigateBack();
    }

    public boolean handleBack() {
        // Screens that cannot close turn Back into handleOk(); the key is always reported as
        // handled.
        if (isCloseable()) {
            navigateBack();
        } else {
            handleOk();
        }
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void setTitle(String title) {
        this.title = title;
        refreshTitle();
    }

    public void refreshTitle() {
        // flags bit 1 marks unread: title "Bob" shows as "* Bob".
        shownTitle = title == null ? null : (flags & 1) != 0 ? "* " + title : title;
        refreshView();
    }

    // ---- commands and overlays

    public void buildMenu(Vector menu) {
    }

    /** Inserts in ascending getPriority(), no duplicates. */
    public void addCommand(Vector menu, Command command) {
        if (menu.contains(command))
            return;
        int i = 0;
        // Equal priorities keep their insertion order. Example: priorities [1, 5, 900] and a new 5
        // gives index 2, after the existing 5.
        while (i < menu.size() && ((Command) menu.elementAt(i)).getPriority() <= command.getPriority())
            i++;
        menu.insertElementAt(command, i);
    }

    public void setCommands(Vector commands) {
        serverCommands = commands;
    }

    public String getLeftLabel() {
        // menu() rebuilds the whole options list, calling buildMenu(), every time a label is asked
        // for.
        return menu() == null ? "OK" : "Options";
    }

    public boolean handleCommand(Command command, Displayable displayable) {
        return false;
    }

    public void onItemSelected(Item item) {
        item.handleDefault();
    }

    public void sendText(String text, Object context) {
    }

    /** Titled menu at the bottom; the choice goes to listener, or to handleCommand when it is null. */
    public void showDialog(String title, CommandListener listener, Vector commands, int selected) {
        open(1, title, commands, listener);
        dialogCommands = commands;
        this.selected = selected;
        // Skips leading separators; isSeparator(int) is false past the end, so the loop stops
        // there.
        while (isSeparator(this.selected))
            this.selected++;
        keepSelection();
    }

    /** The options menu (left soft key). */
    public void showDialog(Vector options, CommandListener listener, boolean showBack) {
        showDialog(null, listener, options, 0);
    }

    /**
     * Only a menu or dialog is closed; a message or progress box stays.
     */
    public void hideDialog() {
        if (overlay == 1) {
            overlay = 0;
            overlayCommands = null;
            overlayListener = null;
            dialogCommands = null;
            repaint();
        }
    }

    /** Yes answers MenuCommand(kind 2, payload target), No kind 1, both through handleCommand. */
    public void showConfirm(String text, int type, Command target) {
        Vector commands = new Vector();
        // Both answers carry target as payload, so one handleCommand() can tell which request was
        // answered.
        commands.addElement(new MenuCommand(2, "Yes", Command.OK, 1, target));
        commands.addElement(new MenuCommand(1, "No", Command.CANCEL, 2, target));
        showDialog(text, null, commands, 0);
    }

    /** Information box; any key closes it. */
    public void showMessage(String text, int type) {
        open(2, text, null, null);
    }

    /** flags 32: a progress box that takes every key until dismissAlert(); else as showMessage. */
    public void showAlert(String text, int flags, DialogListener listener, Object context) {
        open((flags & 32) != 0 ? 3 : 2, text, null, null);
    }

    public void dismissAlert() {
        // Only a progress box is closed by this; a message box closes on a key.
        if (overlay == 3) {
            overlay = 0;
            repaint();
        }
    }

    public int toKeyAction(int keyCode) {
        try {
            // getGameAction throws for key codes that are not valid; 0 matches no action tested
            // below.
            return host.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true when the key was consumed as UP, DOWN or FIRE; other keys are left for
     * subclasses.
     */
    public boolean handleKeyPressed(int keyCode) {
        int action = toKeyAction(keyCode);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            moveFocus(action == Canvas.DOWN ? 1 : -1);
            return true;
        }
        if (action == Canvas.FIRE) {
            Item item = getFocused();
            if (item != null)
                onItemSelected(item);
            return true;
        }
        return false;
    }

    public int getBackgroundColor() {
        return 0xFFFFFF;
    }

    public void paint(Graphics g) {
        ensureLayout();
        int w = screenWidth, top = viewTop(), bottom = getViewHeight(), vh = bottom - top;
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, w, screenHeight);
        synchronized (items) {
            Item focused = getFocused();
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                int y = top + item.y - scrollOffset;
                // Scrolling items are drawn only if they overlap the view, clipped to it so a
                // partial row never covers the title bar or the bars below.
                if (item.pinnedY == -32768 && shown(item) && y < bottom && y + item.height > top) {
                    g.setClip(0, top, w, vh);
                    item.paint(g, 0, y, item == focused);
                }
            }
            g.setClip(0, 0, w, screenHeight);
            for (int i = 0; i < items.size(); i++) {
                Item item = (Item) items.elementAt(i);
                // Pinned items are drawn after the scrolling ones with a full-screen clip, so they
                // sit on top.
                if (item.pinnedY != -32768 && shown(item))
                    item.paint(g, item.pinnedX, item.pinnedY, item == focused);
            }
        }
        if (isScrollable() && contentHeight > vh) {
            g.setColor(0xDDDDDD);
            g.fillRect(w - 3, top, 3, vh);
            g.setColor(0x808080);
            // Example: view 200, content 800, offset 300: the thumb starts 75 pixels down and is
            // max(4, 50) = 50 long.
            g.fillRect(w - 3, top + scrollOffset * vh / contentHeight, 3, Math.max(4, vh * vh / contentHeight));
        }
        if (shownTitle != null) {
            g.setColor(0x2B5797);
            g.fillRect(0, 0, w, Icons.lineHeight + 4);
            g.setFont(BaseItem.BOLD);
            text(g, shownTitle, 4, 2, 0xFFFFFF);
        }
        g.setFont(Icons.font);
    }

    void paintOverlay(Graphics g) {
        if (overlay == 0)
            return;
        // The overlay is anchored to the bottom of the view and grows upward.
        int w = screenWidth, h = getOverlayHeight(), y = getViewHeight() - h, line = Icons.lineHeight;
        g.setColor(0xF0F0F0);
        g.fillRect(0, y, w, h);
        g.setColor(0x606060);
        g.drawRect(0, y, w - 1, h - 1);
        g.setFont(Icons.font);
        if (overlayLines != null) {
            for (int i = 0; i < overlayLines.size(); i++)
                ((TextBounds) overlayLines.elementAt(i)).drawTextAt(g, overlayText, 4, y + 3 + i * line, 0, -1, -1, -1, 0);
            y += textHeight();
            if (overlayCommands != null) {
                g.setColor(0xA0A0A0);
                g.drawLine(1, y, w - 2, y);
            }
        }
        if (overlayCommands == null)
            return;
        y += 2;
        int n = overlayCommands.size(), room = rowsRoom(), used = 0, i = first;
        // Rows are drawn from first until the next would not fit; i then stops at the first
        // undrawn row, which decides the down arrow.
        for (; i < n && used + rowHeight(i) <= room; i++) {
            int rh = rowHeight(i);
            if (isSeparator(i)) {
                g.setColor(0xA0A0A0);
                g.drawLine(6, y + used + 2, w - 7, y + used + 2);
            } else {
                if (i == selected) {
                    g.setColor(Highlight.color);
                    g.fillRect(2, y + used, w - 4, rh);
                }
                text(g, Localizer.get(((Command) overlayCommands.elementAt(i)).getLabel()), 8, y + used + 2, i == selected ? 0xFFFFFF : 0);
            }
            used += rh;
        }
        g.setColor(0x606060);
        if (first > 0)
            g.fillTriangle(w - 10, y + 5, w - 4, y + 5, w - 7, y + 1);
        if (i < n)
            g.fillTriangle(w - 10, y + used - 6, w - 4, y + used - 6, w - 7, y + used - 2);
    }

    boolean overlayKey(int keyCode) {
        if (overlay == 0)
            return false;
        // Any key closes a message box; a progress box takes the key and stays, since this always
        // returns true once an overlay is open.
        if (overlay == 2) {
            overlay = 0;
        } else if (overlay == 1) {
            int action = toKeyAction(keyCode);
            if (keyCode == -7) {
                hideDialog();
            } else if (keyCode == -6 || action == Canvas.FIRE) {
                Command command = (Command) overlayCommands.elementAt(selected);
                // The listener is read before hideDialog(), which clears overlayListener.
                CommandListener listener = overlayListener;
                hideDialog();
                if (listener != null) {
                    listener.commandAction(command, null);
                } else {
                    runCommand(command);
                }
            } else if (action == Canvas.UP || action == Canvas.DOWN) {
                int n = overlayCommands.size();
                do {
                    // Adding n - 1 modulo n steps back with wrap: n 4, selected 0, UP gives 3.
                    // Separators are skipped in the same direction.
                    selected = (selected + (action == Canvas.UP ? n - 1 : 1)) % n;
                } while (isSeparator(selected));
                keepSelection();
            }
        }
        return true;
    }

    void softKey(boolean left) {
        // The right soft key exits on a top-level screen and goes back elsewhere.
        if (!left) {
            if (isTopLevel()) {
                runCommand(exitCommand);
            } else {
                handleBack();
            }
            return;
        }
        Vector menu = menu();
        // Without a menu the left soft key acts as OK.
        if (menu == null) {
            handleOk();
        } else {
            showDialog(menu, null, true);
        }
    }

    /** Soft-key labels: the open overlay's, else the screen's. */
    String softLabel(boolean left) {
        switch (overlay) {
        case 1:
            return left ? "Select" : "Back";
        case 2:
            return left ? "OK" : null;
        case 3:
            return null;
        }
        // Right label "Exit" or "Back" matches what softKey(false) does.
        return left ? getLeftLabel() : isTopLevel() ? "Exit" : "Back";
    }

    /** Hook: BaseListScreen adds the status commands after buildMenu. */
    void completeMenu(Vector menu) {
    }

    /** The options menu, or null when the screen has no commands beside extraCommand. */
    private Vector menu() {
        Vector menu = new Vector();
        if (extraCommand != null)
            addCommand(menu, extraCommand);
        buildMenu(menu);
        Vector commands = serverCommands;
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++)
                addCommand(menu, (Command) commands.elementAt(i));
        }
        completeMenu(menu);
        boolean empty = true;
        // Walking backwards, separators are removed at the first or last position or right after
        // another separator. Example: [A, -, -, B, -] becomes [A, -, B]. A menu holding only
        // extraCommand counts as empty.
        for (int i = menu.size() - 1; i >= 0; i--) {
            Object command = menu.elementAt(i);
            if (isSeparator(command)) {
                if (i == 0 || i == menu.size() - 1 || isSeparator(menu.elementAt(i - 1)))
                    menu.removeElementAt(i);
            } else if (command != extraCommand) {
                empty = false;
            }
        }
        return empty ? null : menu;
    }

    private void runCommand(Command command) {
        // handleCommand() runs first, so a subclass can take over Exit or Close.
        if (handleCommand(command, null))
            return;
        if (command == exitCommand) {
            MORANGE.app.destroyApp(true);
            MORANGE.app.notifyDestroyed();
        } else if (command == closeCommand) {
            handleOk();
        }
    }

    private void open(int kind, String text, Vector commands, CommandListener listener) {
        overlay = kind;
        overlayText = text;
        // Text is wrapped to the screen width less 4 pixels of margin on each side; opening
        // replaces any overlay and resets the selection.
        overlayLines = text == null ? null : Item.wrap(text, Icons.font, 0, screenWidth - 8, 0);
        overlayCommands = commands;
        overlayListener = listener;
        selected = first = 0;
        repaint();
    }

    private void repaint() {
        if (isVisible())
            host.repaint();
    }

    private static boolean isSeparator(Object command) {
        // A Command labelled "-" is a separator row.
        return "-".equals(((Command) command).getLabel());
    }

    private boolean isSeparator(int index) {
        return index < overlayCommands.size() && isSeparator(overlayCommands.elementAt(index));
    }

    private int rowHeight(int index) {
        return isSeparator(index) ? 5 : Icons.lineHeight + 4;
    }

    private int textHeight() {
        return overlayLines == null ? 0 : overlayLines.size() * Icons.lineHeight + 6;
    }

    /** Height left for menu rows: the view less one line and the dialog text. */
    private int rowsRoom() {
        return getViewHeight() - Icons.lineHeight - textHeight() - 4;
    }

    private int rowsHeight() {
        int room = rowsRoom(), used = 0;
        for (int i = first; i < overlayCommands.size() && used + rowHeight(i) <= room; i++)
            used += rowHeight(i);
        return used;
    }

    private void keepSelection() {
        // Moves first down until rows first to selected fit. Example: 16-pixel rows, room 48,
        // selected 5, first 0: first stops at 3, as rows 3 to 5 use 48.
        if (selected < first)
            first = selected;
        int room = rowsRoom();
        while (first < selected) {
            int used = 0;
            for (int i = first; i <= selected; i++)
                used += rowHeight(i);
            if (used <= room)
                break;
            first++;
        }
    }

    /** Text drawn through TextBounds in the current font. */
    static void text(Graphics g, String text, int x, int y, int color) {
        TextBounds.drawText(g, text, 0, text.length(), 0, x, y, color, -1, -1, -1, 0);
    }
}
