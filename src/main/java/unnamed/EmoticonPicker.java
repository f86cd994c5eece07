package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class EmoticonPicker {
    public String text;
    public Image image;
    public EmoticonPicker(String text, Image image) { }
    public static void show(ChatScreen screen) { } // showDialog of codes; choice -> screen.onPicked([entry])
    public static void appendRichText(ChatScreen owner, Vector parts, String text, int from, int to, int fontStyle, int color, int background, Font font, boolean emoticons, HistoryEntry entry) { } // text runs -> LabelItem, emoticons -> inline ImageHolder
}
