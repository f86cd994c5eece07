package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class TextInputItem extends Item {
    public TextInputItem(AppContext owner, String label, String text, String hint, int maxSize, int constraints, boolean wrap, int maxLines) { super(owner); }
    public void setStyle(String key, String value) { } // "bgGradientStart"/"bgGradientEnd" (hex RGB), "textOnEmpty"
    public void paint(Graphics g, int x, int y, boolean focused) { } // gradient, grey frame, text or grey textOnEmpty
}
