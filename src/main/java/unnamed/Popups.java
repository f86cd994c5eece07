package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class Popups {
    public static void show(String text, Image icon, ChatSession2 chat) { } // lcdui Alert (3 s) with "Show" -> chat.open()
}
