package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class Task {
    public TaskResult result;
    public void complete() { } // result = new TaskResult()
    public abstract void run();
}
