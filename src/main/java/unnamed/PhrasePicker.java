package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public final class PhrasePicker {
    public static boolean isEnabled() { return false; } // built-in list non-empty
    public static void show(PickerCallback callback) { } // AlertManager.current.showDialog; choice -> callback.onPicked([new EmoticonPicker(phrase, null)])
}
