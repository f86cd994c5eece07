package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class ScreenRegistry {
    public AlertManager queue;
    public ScreenRegistry(AlertManager queue) { }
    public static void register(String route, AppContext screen) { }
    public static AppContext lookup(String route) { return null; }
    public void register(ScreenLifecycle screen) { } // screen.attach(this)
    public boolean isOpen() { return false; } // its queue is on the Display
}
