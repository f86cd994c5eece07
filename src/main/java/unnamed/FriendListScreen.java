package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class FriendListScreen extends BaseListScreen {
    public FriendListScreen(PickerCallback callback, String title, Vector rows, boolean searchable, boolean multiSelect, int maxSelected, boolean allowEmpty, boolean sorted) { super(title, -1); } // multi-select puts an InputItem(this, null) "Select All" row first
    public FriendListScreen(PickerCallback callback, String title, Vector rows, boolean searchable, boolean multiSelect, int maxSelected, boolean allowEmpty, boolean sorted, int mode) { super(title, -1); }
    public void onItemClicked(ListItem item) { } // multi: toggles setChecked; single: picks
    public boolean handleCommand(Command command, Displayable displayable) { return false; } // "Done": navigateBack(), then callback.onPicked(checked rows)
}
