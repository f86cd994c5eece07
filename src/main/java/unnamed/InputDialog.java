package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class InputDialog extends javax.microedition.lcdui.Form implements javax.microedition.lcdui.CommandListener {
    public static String clipboard; // set by Copy; Paste is offered while non-null
    public InputDialog(String title, String text, int maxSize) { super(title); }
    public InputDialog setMultiline(boolean multiline) { return null; } // returns this
    public void setListener(AppContext listener) { } // stores it and puts the form on the Display
    public void appendLine(String line) { } // appends an incoming line under the field
    public void commandAction(Command command, Displayable displayable) { } // OK/Cancel: Display back to AppContext.host, listener.sendText(text or null, null)
}
