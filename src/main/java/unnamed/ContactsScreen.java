package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** Empty-state home screen: holds the home route while there is nothing to list; menu and commands are HomeScreen's. */
public final class ContactsScreen extends BaseListScreen {
    private static ContactsScreen instance;

    public static ContactsScreen instance() {
        if (instance == null) {
            // The constructor is private, so this is the only instance.
            instance = new ContactsScreen();
        }
        return instance;
    }

    private ContactsScreen() {
        super(Localizer.get("Chat"), -1);
    }

    public void setParentRegistry(ScreenRegistry registry) {
        // This screen uses the registry's queue instead of its own.
        queue = registry.queue;
    }

    public void showDialogLocal(Vector options, CommandListener listener, boolean showBack) {
        super.showDialog(options, listener, showBack);
    }

    public void buildMenu(Vector menu) {
        // Menu and commands are delegated so they match HomeScreen.
        HomeScreen.getInstance().buildMenu(menu);
    }

    public boolean handleCommand(Command command, Displayable displayable) {
        return HomeScreen.getInstance().handleCommand(command, displayable);
    }

    public boolean isTopLevel() {
        return true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        drawCentred(g, Localizer.get("No contacts yet."), 0);
    }

    /** Draws text centred across the screen, line dy lines from the middle of the view. */
    static void drawCentred(Graphics g, String text, int dy) {
        g.setFont(Icons.font);
        // Example: screenWidth 240 and text width 100 give x 70; dy 1 puts the line one lineHeight
        // below the middle.
        text(g, text, (screenWidth - Icons.font.stringWidth(text)) / 2, getViewHeight() / 2 + dy * Icons.lineHeight, 0x555555);
    }
}
