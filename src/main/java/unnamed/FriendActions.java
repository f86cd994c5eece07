package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class FriendActions extends AppContext {
    public static FriendActions getInstance() { return null; }
    public static void sendSms(String number, String name) { } // stand-in: MORANGE.openUrl("sms:" + number)
    public void buildMenu(Vector menu) { } // "Add by PIN", "Add by User Name", and "Add IM Contact" while a gateway account is signed in (D18)
    public boolean handleCommand(Command command, Displayable displayable) { return false; } // opens an InputDialog with this as listener
    public void sendText(String text, Object context) { } // PIN -> ContactController.addFriend(text); user name -> FriendList.addFriendByName(text, text); IM address -> ChatScreen2.addFriend(the signed-in gateway account, text)
    public void paint(Graphics g) { } // title "Add Friend", "My PIN: " + localUser.getPin()
}
