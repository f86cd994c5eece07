package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class GroupNode extends AccountInfo {
    public GroupNode(ContactItem own, String title, Image icon, GroupHeader header) { super(own, header); } // node = header with title and icon
}
