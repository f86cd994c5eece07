package unnamed;

import java.util.Vector;

/** Route for chats whose target is a Contact (nothing creates one, so there is no Contact list to keep). */
public final class Transport {
    private static Transport instance;

    public static Transport getInstance() {
        if (instance == null) instance = new Transport();
        return instance;
    }

    public void start() {
    }

    public void removeContact(Contact contact) {
    }

    /**
     * contact must be a Contact, or the cast throws ClassCastException. The args go out as id,
     * kind, data in a type 1 message.
     */
    public void sendRaw(Object contact, byte kind, byte[] data) {
        Vector args = new Vector();
        args.addElement(new Integer(((Contact) contact).id));
        args.addElement(new Byte(kind));
        args.addElement(data);
        ContactController.sendMessage((byte) 1, args, null, 2, null);
    }

    public void showProfile(Contact contact) {
        AppContext.openUri(String.valueOf(contact.homeUrl));
    }
}
