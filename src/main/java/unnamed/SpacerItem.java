package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class SpacerItem extends Item {
    public SpacerItem(AppContext owner, int height) { super(owner); } // not focusable
    public void paint(Graphics g, int x, int y, boolean focused) { } // draws nothing
}
