package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class PlaceholderItem extends ContactItem {
    public PlaceholderItem(String title, String text, String uri) { }
    public void open() { } // Router.openUri(uri)
}
