package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class AppContext extends TimedTask {
    public static AlertManager host; // the AlertManager currently on the Display; `host.current` reads AlertManager.current
    public static int screenWidth; // set by AlertManager from the Canvas
    public static int screenHeight;
    public static final Command exitCommand = new MenuCommand("Exit", Command.EXIT, 1000); // unhandled: MORANGE.app.destroyApp(true) + notifyDestroyed()
    public static final Command closeCommand = new MenuCommand("Close", Command.BACK, 900); // unhandled: handleOk()
    public static final Command dismissCommand = new MenuCommand("Cancel", Command.CANCEL, 950); // closes the dialog
    public Vector items = new Vector(); // the screen's Items, top to bottom
    public AlertManager queue; // the navigation queue this screen lives in
    public int scrollOffset;
    public Item restoreFocus; // focus to restore on setAllowed(true)
    public int flags; // bit 1: unread mark ("* " before the title)
    public Command extraCommand = exitCommand; // first entry of the options menu
    public Object pendingAction; // non-null while a dialog waits for an answer
    public boolean wrapAround = true; // focus wraps at the ends
    public boolean sticky; // navigation never destroys it
    public AppContext() { } // queue = MORANGE.display.queue
    public AppContext(AlertManager queue) { }
    public static void openUri(String uri) { } // strips "moapp:"; a ScreenRegistry route -> screen.show(); else the ChangeListener registered for the scheme; else http(s) -> MORANGE.openUrl
    public static void register(String scheme, ChangeListener handler) { }
    public static ChangeListener getListener(String url) { return null; } // handler for the text before the first ':', or null
    public static void unregister(String url) { }
    public static int getViewHeight() { return 0; } // screenHeight - SoftKeyBar.height() - InputBar.getHeight()
    public Item insertItem(Item item) { return null; } // appends via insertAt, returns item
    public void insertAt(Item item, int index) { } // first focusable item takes focus; refreshView()
    public boolean removeItem(Object item) { return false; } // true when it was listed
    public void releaseMessages() { } // empties items (screen discarded)
    public ImageSource getImageSource(String name) { return null; } // first ImageHolder whose tag equals name, else null
    public Item getFocused() { return null; }
    public void focusItem(Item item) { }
    public boolean isFocusable(Item item) { return false; } // item != null && item.isFocusable()
    public void setAllowed(boolean allowed) { } // false holds repaints; true restores restoreFocus (if still listed), refreshView()
    public void clearItems() { } // drops derived layout state so `items` may be edited directly (ChatScreen2:387)
    public void refreshView() { } // marks layout dirty; repaints if allowed and visible
    public void updateLayout() { } // sets item.y top-down via item.layout(getContentWidth()), skips ListItems with isCollapsed()
    public int getContentWidth() { return 0; }
    public boolean hasFocusTarget() { return false; } // true when the end of the content is in view
    public void scrollToBottom() { }
    public boolean isScrollable() { return false; } // draws a scrollbar when true
    public int getOverlayHeight() { return 0; } // height of an open menu/dialog at the bottom, else 0
    public boolean isVisible() { return false; } // this == AlertManager.current && host.isShown()
    public boolean needsTask() { return false; } // isVisible()
    public boolean isTopLevel() { return false; } // false; true makes the right soft key Exit
    public boolean isCloseable() { return false; } // true; false makes Back run handleOk()
    public void show() { } // queue.show(this)
    public void navigateBack() { } // queue.navigate(queue.indexOf(this) - 1, false)
    public void handleOk() { } // the screen's done action; default navigateBack()
    public boolean handleBack() { return false; } // isCloseable() ? navigateBack() : handleOk(); true
    public void onPause() { } // another screen covers it (not called for a dropped screen)
    public void onResume() { } // it becomes the displayed screen; queue.previousScreen is set first
    public void onDestroy() { } // navigation dropped it (never for sticky)
    public void setTitle(String title) { }
    public void refreshTitle() { } // title, prefixed "* " when flags & 1
    public void buildMenu(Vector menu) { } // hook: the screen's own commands
    public void addCommand(Vector menu, Command command) { } // inserts in ascending getPriority(), no duplicates
    public void setCommands(Vector commands) { } // server commands (reply 111) appended to the menu; null clears
    public String getLeftLabel() { return null; } // "Options", or "OK" when the screen has no commands
    public boolean handleCommand(Command command, Displayable displayable) { return false; } // hook; false lets exit/close fall to the default
    public void onItemSelected(Item item) { } // FIRE on the focused item; default item.handleDefault()
    public void sendText(String text, Object context) { } // InputDialog result (null on Cancel); default no-op
    public void showDialog(String title, CommandListener listener, Vector commands, int selected) { } // titled menu overlay; null listener -> handleCommand
    public void showDialog(Vector options, CommandListener listener, boolean showBack) { } // untitled options menu (left soft key)
    public void hideDialog() { }
    public void showConfirm(String text, int type, Command target) { } // Yes = MenuCommand(kind 2, payload target), No = kind 1; answered in handleCommand
    public void showMessage(String text, int type) { } // info box, any key closes it
    public void showAlert(String text, int flags, DialogListener listener, Object context) { } // flags 32: progress box that ignores keys until dismissAlert()
    public void dismissAlert() { }
    public int toKeyAction(int keyCode) { return 0; } // host.getGameAction, 0 on error
    public boolean handleKeyPressed(int keyCode) { return false; } // UP/DOWN move focus and scroll; FIRE -> onItemSelected(getFocused())
    public int getBackgroundColor() { return 0; }
    public void paint(Graphics g) { } // background, visible items at (left, top + y - scrollOffset), pinned items last, title bar
    void paintOverlay(Graphics g) { } // AlertManager only: open menu/dialog/message
    boolean overlayKey(int keyCode) { return false; } // AlertManager only: an open overlay consumes the key
    void softKey(boolean left) { } // AlertManager only: left = options menu (or handleOk), right = Exit when isTopLevel() else handleBack()
}
