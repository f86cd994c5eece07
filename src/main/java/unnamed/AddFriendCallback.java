/*
 * Handles the server reply to an add-friend request. It dismisses the processing alert, parses the
 * reply text into a PropertyMap, and chooses a message from the "ret" and "added" fields. When no
 * friend matched (added 0), it offers a Yes/No dialog whose Yes command sends an SMS invite to the
 * stored username and display name through FriendActions. The two static getters let that
 * anonymous listener read those names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AddFriendCallback implements ResponseListener {
    private final String username;
    private final String displayName;

    public AddFriendCallback(FriendList owner, String username, String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    public void onResponse(String responseText) {
        CommandListener listener;
        PropertyMap data;
        Vector commands;
        MenuCommand yes;
        MenuCommand no;

        // The alert is dismissed before any parsing, so it goes away even when the reply lacks
        // "ret" and the method returns with no message.
        AlertManager.current.dismissAlert();

        data = new PropertyMap(responseText);
        if (!data.has("ret")) return;

        // A nonzero ret is a failure. "added" is read only after ret equals 0.
        if (PropertyMap.toInt(data.get("ret")) != 0) {
            AlertManager.current.showMessage(Localizer.get("Failed.")+" "+Localizer.get("Please try again later."), 1);
            return;
        }

        if (!data.has("added")) return;

        // Values outside 0 to 3 match no case, so nothing is shown.
        switch (PropertyMap.toInt(data.get("added"))) {
        case 0:
            yes = new MenuCommand(0, "Yes", Command.SCREEN, 0, null);
            no = new MenuCommand(0, "No", Command.SCREEN, 1, null);
            commands = new Vector();
            commands.addElement(yes);
            commands.addElement(no);

            listener = new CommandListener() {
                private final MenuCommand yesCommand;
                private final AddFriendCallback callback;

                {
                    this.callback = AddFriendCallback.this;
                    this.yesCommand = yes;
                }

                public void commandAction(Command cmd, Displayable d) {
                    // The listener compares by identity with the Yes command it captured. No, or
                    // any other command, sends nothing.
                    if (cmd == yesCommand) {
                        FriendActions.sendSms(AddFriendCallback.getUsername(callback), AddFriendCallback.getDisplayName(callback));
                    }
                }
            };
            AlertManager.current.showDialog(Localizer.get("No friend found.")+" "+Localizer.get("Invite by SMS")+"?",
                                                            listener, commands, 0);
            break;
        case 1:
            // The confirmation names the username passed in, not the display name.
            AlertManager.current.showMessage(Localizer.get("Request has been sent to")+" "+username, 1);
            break;
        case 2:
            AlertManager.current.showMessage(Localizer.get("This friend is already in your list."), 1);
            break;
        case 3:
            AlertManager.current.showMessage(Localizer.get("It's yourself")+"!", 1);
            break;
        }
    }

    public static String getUsername(AddFriendCallback callback) {
        return callback.username;
    }

    public static String getDisplayName(AddFriendCallback callback) {
        return callback.displayName;
    }
}
