package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class TimedTask {
    public static void refreshTasks() { } // AlertManager.refresh()
    public abstract boolean needsTask(); // whether adding/removing this task needs a repaint
    public boolean isTypingShown() { return false; } // false; ChatScreen overrides (typing line still inside TypingTimeout)
}
