package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class HiddenItem extends ContactItem {
    public HiddenItem() { } // zero height, not focusable
}
