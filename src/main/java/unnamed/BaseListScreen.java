package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** Titled list of ListItems kept in compareWith order; an optional fixed header row sits under the title. */
public class BaseListScreen extends AppContext {
    /**
     * This separator precedes the status commands that a top-level list adds.
     */
    private static final MenuCommand statusSeparator = new MenuCommand("-", Command.SCREEN, 59);
    public Object model; // not read by the framework
    public Item header; // fixed row under the title, or null
    public Item anchor; // addItem inserts above it when set
    public String route;

    /** selected is not used: the first focusable row takes the focus (-1 everywhere in the callers). */
    public BaseListScreen(String title, int selected) {
        setTitle(title);
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void addGroup(GroupNode group) {
        insertItem(group.node);
    }

    public void addItem(ListItem item) {
        insertSorted(item);
    }

    /** Replaces the row at index when item is the same row; otherwise item goes to its sorted place. */
    public void replaceItem(ListItem item, int index) {
        // If the row at index is a different row, it is kept and both rows stay in the list.
        synchronized (items) {
            Object old = index < items.size() ? items.elementAt(index) : null;
            if (old instanceof ListItem && item.sameAs((ListItem) old))
                removeItem(old);
            insertSorted(item);
        }
    }

    private void insertSorted(ListItem item) {
        synchronized (items) {
            // Rows are only inserted above the anchor; an anchor not in the list counts as absent.
            int end = anchor == null ? -1 : items.indexOf(anchor);
            if (end < 0)
                end = items.size();
            int i = 0;
            // Stops at the first greater row, so a new row goes after its equals and after any
            // non-ListItem rows before that.
            while (i < end && !greater(items.elementAt(i), item))
                i++;
            insertAt(item, i);
        }
    }

    private static boolean greater(Object row, Object item) {
        // False whenever either side is not a ListItem, so other items never move past rows.
        return row instanceof ListItem && item instanceof ListItem && ((ListItem) row).compareWith((ListItem) item) > 0;
    }

    public ListItem findItem(ListItem probe) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Object row = items.elementAt(i);
                if (row instanceof ListItem && probe.sameAs((ListItem) row))
                    return (ListItem) row;
            }
        }
        return null;
    }

    /** A disposed chat hands in null (its contact is already gone): nothing to add. */
    public void addContactIfAbsent(ListItem item) {
        if (item != null && findItem(item) == null)
            addItem(item);
    }

    /** Drops the chat's screen from this queue unless it is the one displayed. */
    public void forget(ChatSession chat) {
        // The displayed screen stays in the queue.
        if (chat.screen != AlertManager.current)
            queue.remove(chat.screen);
    }

    public ListItem getSelected() {
        Item item = getFocused();
        return item instanceof ListItem ? (ListItem) item : null;
    }

    public void setIndex(int index) {
        Item found;
        synchronized (items) {
            found = step(index - 1, 1);
        }
        scrollOffset = 0;
        focusItem(found);
    }

    /** Stable re-sort of the rows (other items stay where they are). */
    public void refreshList() {
        synchronized (items) {
            // Insertion sort: the strict comparison keeps equal rows in their present order.
            for (int i = 1; i < items.size(); i++) {
                Object row = items.elementAt(i);
                int j = i;
                for (; j > 0 && greater(items.elementAt(j - 1), row); j--)
                    items.setElementAt(items.elementAt(j - 1), j);
                items.setElementAt(row, j);
            }
        }
        refreshView();
    }

    public void onItemClicked(ListItem item) {
        item.open();
    }

    public void applyFilter(Command command) {
    }

    public void onItemSelected(Item item) {
        if (item instanceof ListItem) {
            onItemClicked((ListItem) item);
        } else {
            super.onItemSelected(item);
        }
    }

    public boolean handleCommand(Command command, Displayable displayable) {
        applyFilter(command);
        return false;
    }

    public boolean isScrollable() {
        return true;
    }

    /** A top-level list offers the status commands. */
    void completeMenu(Vector menu) {
        if (isTopLevel()) {
            addCommand(menu, statusSeparator);
            addCommand(menu, HiddenCommands.onlineCommand);
            addCommand(menu, HiddenCommands.busyCommand);
            addCommand(menu, HiddenCommands.awayCommand);
            addCommand(menu, HiddenCommands.hiddenCommand);
        }
    }

    public void updateLayout() {
        super.updateLayout();
        // The header is laid out after the list, to the same content width.
        if (header != null)
            header.layout(getContentWidth());
    }

    int viewTop() {
        // The list starts below the header, which takes its own height off the view.
        return super.viewTop() + (header == null ? 0 : header.height);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (header != null) {
            // The clip is reset to the full screen so the header, drawn above the list area, is
            // not cut off.
            g.setClip(0, 0, screenWidth, screenHeight);
            header.paint(g, 0, super.viewTop(), false);
        }
    }
}
