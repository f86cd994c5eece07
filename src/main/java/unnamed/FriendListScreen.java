/*
 * A picker screen built over caller-supplied FriendListItem rows, which it takes over and marks
 * editable only for multi-select. In single-select mode a click finishes at once. In multi-select
 * mode clicks toggle check marks up to maxSelected, a Select All row at index 0 checks or clears
 * the rows in list order, and Done collects the checked rows. finish leaves the screen before it
 * hands the picked rows to the callback, and updateSelectAll runs after every change.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/** Friend picker over FriendListItems. Single select picks on FIRE; multi select checks rows (a "Select All" row first) and picks on Done. The callback gets the picked FriendListItems. */
public final class FriendListScreen extends BaseListScreen {
    private static final Command doneCommand = new MenuCommand("Done", Command.OK, 1);
    private final PickerCallback callback;
    private final boolean multiSelect;
    private final int maxSelected; // <= 0: no limit
    private final boolean allowEmpty;
    private InputItem selectAll;

    public FriendListScreen(PickerCallback callback, String title, Vector rows, boolean searchable, boolean multiSelect, int maxSelected, boolean allowEmpty, boolean sorted) {
        this(callback, title, rows, searchable, multiSelect, maxSelected, allowEmpty, sorted, -1);
    }

    public FriendListScreen(PickerCallback callback, String title, Vector rows, boolean searchable, boolean multiSelect, int maxSelected, boolean allowEmpty, boolean sorted, int mode) {
        super(title, -1);
        this.callback = callback;
        this.multiSelect = multiSelect;
        this.maxSelected = maxSelected;
        this.allowEmpty = allowEmpty;
        for (int i = 0; i < rows.size(); i++) {
            FriendListItem row = (FriendListItem) rows.elementAt(i);
            row.setOwner(this);
            // Rows can be checked only in multi-select mode.
            row.editable = multiSelect;
            if (sorted) {
                addItem(row);
            } else {
                insertItem(row);
            }
        }
        if (multiSelect) {
            // Select All is inserted after the rows so it sits above them at index 0; as an
            // InputItem rather than a FriendListItem, it is skipped by picked() and by the row
            // counts.
            insertAt(selectAll = new InputItem(this, null), 0);
            updateSelectAll();
        }
        // Focus starts on Select All in multi-select mode and on the first row otherwise.
        setIndex(0);
    }

    public void onItemClicked(ListItem item) {
        if (!multiSelect) {
            Vector picked = new Vector();
            picked.addElement(item);
            finish(picked);
        } else if (item.checked || maxSelected <= 0 || picked().size() < maxSelected) {
            item.setChecked(!item.checked);
            updateSelectAll();
        }
    }

    public void onItemSelected(Item item) {
        if (item != null && item == selectAll) {
            // The new state is the opposite of the Select All mark: if it is checked, every row is
            // cleared.
            boolean on = !selectAll.checked;
            int n = 0;
            for (int i = 0; i < items.size(); i++) {
                Object row = items.elementAt(i);
                if (row instanceof FriendListItem) {
                    ((FriendListItem) row).setChecked(on && (maxSelected <= 0 || n++ < maxSelected));
                }
            }
            updateSelectAll();
        } else {
            super.onItemSelected(item);
        }
    }

    public void buildMenu(Vector menu) {
        if (multiSelect) {
            addCommand(menu, doneCommand);
        }
    }

    public boolean handleCommand(Command command, Displayable displayable) {
        if (command != doneCommand) {
            // Commands other than Done go to the base screen.
            return super.handleCommand(command, displayable);
        }
        Vector picked = picked();
        // An empty pick is refused with a message, and the screen stays open unless allowEmpty is
        // set.
        if (picked.isEmpty() && !allowEmpty) {
            showMessage(Localizer.get("Please select a friend."), 1);
        } else {
            finish(picked);
        }
        return true;
    }

    private void finish(Vector picked) {
        // The screen is left first, so the callback runs after this screen has been navigated away
        // from.
        navigateBack();
        callback.onPicked(picked);
    }

    private Vector picked() {
        Vector picked = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Object row = items.elementAt(i);
            if (row instanceof FriendListItem && ((FriendListItem) row).checked) {
                picked.addElement(row);
            }
        }
        return picked;
    }

    /** "Select All" is checked exactly while every row is. */
    private void updateSelectAll() {
        int rows = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof FriendListItem) {
                rows++;
            }
        }
        // rows > 0 keeps Select All unchecked on an empty list, where 0 == 0 would otherwise check
        // it.
        selectAll.setChecked(rows > 0 && picked().size() == rows);
        refreshView();
    }
}
