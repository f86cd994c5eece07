package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Transport {
    public static Transport getInstance() { return null; }
    public void start() { } // resets its Contact list at each sign-in
    public void removeContact(Contact contact) { }
    public void sendRaw(Object contact, byte kind, byte[] data) { } // ContactController.sendMessage(1, [Integer id, Byte kind, data], null, 2, null)
    public void showProfile(Contact contact) { } // AppContext.openUri(String.valueOf(contact.homeUrl))
}
