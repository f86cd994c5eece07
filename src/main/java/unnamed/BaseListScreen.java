package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class BaseListScreen extends AppContext {
    public Object model; // not read by the framework (ChatScreen2 stores a NullListener)
    public Item header; // fixed row under the title, or null
    public Item anchor; // addItem inserts above it when set
    public String route;
    public BaseListScreen(String title, int selected) { } // selected -1: nothing preselected
    public void setRoute(String route) { }
    public void addGroup(GroupNode group) { } // insertItem(group.node)
    public void addItem(ListItem item) { } // sorted insert by compareWith; above anchor when set
    public void replaceItem(ListItem item, int index) { }
    public ListItem findItem(ListItem probe) { return null; } // first listed row r with probe.sameAs(r)
    public void addContactIfAbsent(ListItem item) { } // addItem unless findItem finds it
    public void forget(ChatSession2 chat) { } // removes chat.state from this queue when stacked but not displayed
    public ListItem getSelected() { return null; } // focused item if it is a ListItem
    public void setIndex(int index) { } // focus the first focusable row from index, scroll to top
    public void refreshList() { } // re-sorts rows, refreshView()
    public void onItemClicked(ListItem item) { } // hook; default item.open()
    public void applyFilter(Command command) { } // hook for HiddenCommands status commands
    public void onItemSelected(Item item) { } // ListItem -> onItemClicked
    public boolean handleCommand(Command command, Displayable displayable) { return false; } // applyFilter(command); false
    public boolean isScrollable() { return false; } // true
}
