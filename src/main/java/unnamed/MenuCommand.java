package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class MenuCommand extends javax.microedition.lcdui.Command {
    public static final MenuCommand ok = new MenuCommand(0, "OK", Command.OK, 0, null);
    public int kind; // 0 plain; showConfirm answers use 2 (yes) / 1 (no)
    public Object payload;
    public int stage;
    public int priority; // mutable, returned by getPriority()
    public MenuCommand(String label, int type, int priority) { super(label, type, priority); } // label "-" = separator
    public MenuCommand(int kind, String label, int type, int priority, Object payload) { super(label, type, priority); }
    public void setLabel(String label) { }
    public String getLabel() { return null; }
    public int getPriority() { return 0; }
}
