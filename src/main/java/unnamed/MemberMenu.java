package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class MemberMenu extends BaseListScreen {
    public MemberMenu() { super("Members", -1); } // title "Members"
}
