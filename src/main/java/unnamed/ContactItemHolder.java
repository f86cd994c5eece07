package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class ContactItemHolder extends BaseItem {
    public ContactItemHolder(AppContext owner, ContactItem contact) { super(owner); } // icon getAvatar(), title getName(), text getTagLine(), right icon getIconImage()
}
