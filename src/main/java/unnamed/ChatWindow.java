package unnamed;

import javax.microedition.lcdui.Image;

/** ChatSession as its ChatScreen sees it. */
public interface ChatWindow {
    ContactItem getContact(); // the wrapped contact, or an empty one after dispose
    /**
     * Per the getContact note, callers should not rely on the wrapped contact after calling this.
     */
    void dispose();
    void saveHistory(); // saves the friend's history
    void setInputState(byte state); // own typing state: 1 writing, 2 stopped
    void setSelected(boolean selected); // unread mark
    Image getOwnAvatar();
    ContactItem getOwnContact();
    void pingTarget();
    void sendPicture(byte[] data, Image image);
    void sendFile(byte[] data, String path);
    void deliver(String text, String id, HistoryEntry entry);
}
