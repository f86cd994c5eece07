package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class ContactsScreen extends BaseListScreen {
    public static ContactsScreen instance() { return null; }
    private ContactsScreen() { super("Chat", -1); }
    public void setParentRegistry(ScreenRegistry registry) { } // queue = registry.queue
    public void showDialogLocal(Vector options, CommandListener listener, boolean showBack) { } // super.showDialog
    public void buildMenu(Vector menu) { } // ChatScreen2.getInstance().buildMenu(menu)
    public boolean handleCommand(Command command, Displayable displayable) { return false; } // delegates to ChatScreen2
    public boolean isTopLevel() { return false; } // true
}
