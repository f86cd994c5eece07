/*
 * A single add-friend screen whose menu always offers adding by PIN or by user name, and offers
 * adding an IM contact only while a connected gateway account is found. Picking one of these
 * records the command and opens an InputDialog with this screen as its listener; sendText later
 * routes the typed text by the recorded command. The screen paints the local user's PIN, or "-"
 * when there is none.
 */
package unnamed;

import Main.MORANGE;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** The add-friend screen: own PIN, and adding by PIN, user name or IM address. */
public final class FriendActions extends AppContext {
    private static FriendActions instance;
    private static final Command byPinCommand = new MenuCommand("Add by PIN", Command.SCREEN, 10);
    private static final Command byNameCommand = new MenuCommand("Add by User Name", Command.SCREEN, 11);
    private static final Command imCommand = new MenuCommand("Add IM Contact", Command.SCREEN, 12);
    private Command asked; // the command whose InputDialog is open

    public static FriendActions getInstance() {
        if (instance == null) {
            instance = new FriendActions();
        }
        return instance;
    }

    private FriendActions() {
        setTitle(Localizer.get("Add Friend"));
    }

    /** Stand-in for the SMS invite: hands an sms: URL to the platform. */
    public static void sendSms(String number, String name) {
        MORANGE.openUrl("sms:" + number);
    }

    public void buildMenu(Vector menu) {
        addCommand(menu, byPinCommand);
        addCommand(menu, byNameCommand);
        // This is checked each time the menu is built, so the IM entry appears or disappears as
        // gateway connections change.
        if (gatewayAccount() != null) {
            addCommand(menu, imCommand);
        }
    }

    public boolean handleCommand(Command command, Displayable displayable) {
        // Other commands return false, so the caller can handle them elsewhere.
        if (command != byPinCommand && command != byNameCommand && command != imCommand) {
            return false;
        }
        // Remembered because sendText receives only the text; any recorded command that is neither
        // PIN nor name falls to the IM branch there.
        asked = command;
        new InputDialog(((MenuCommand) command).getLabel(), "", 64).setListener(this);
        return true;
    }

    public void sendText(String text, Object context) {
        // Input that normalizes to empty is dropped without sending any request.
        text = StringUtil.normalize(text);
        if (StringUtil.isEmpty(text)) {
            return;
        }
        if (asked == byPinCommand) {
            ContactController.getInstance().addFriend(text);
        } else if (asked == byNameCommand) {
            FriendList.getInstance().addFriendByName(text, text);
        } else {
            // The gateway account is looked up again at send time, not reused from when the menu
            // was built.
            HomeScreen.getInstance().addFriend(gatewayAccount(), text);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        ContactsScreen.drawCentred(g, Localizer.get("My PIN") + ": " + StringUtil.orDefault(ContactController.getInstance().localUser.getPin(), "-"), 0);
    }

    /** The signed-in IM-gateway account: found through a home-list row of that account that ServerClient still holds connected. */
    private static AccountInfo gatewayAccount() {
        ServerClient client = ServerClient.getClient();
        // The rows are scanned only while the client reports ready.
        if (client.isReady(true)) {
            Vector rows = HomeScreen.getInstance().items;
            for (int i = 0; i < rows.size(); i++) {
                Object row = rows.elementAt(i);
                // Rows that are not ContactItems, or that have no account, are skipped.
                AccountInfo account = row instanceof ContactItem ? ((ContactItem) row).getAccount() : null;
                // Each account is mapped through the client, and the first row in home-list order
                // whose account resolves and is connected wins.
                if (account != null && (account = client.resolve(account)) != null && account.isConnected()) {
                    return account;
                }
            }
        }
        return null;
    }
}
