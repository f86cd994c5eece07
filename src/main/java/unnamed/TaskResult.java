package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class TaskResult {
    public int index;
    public Object[] values = new Object[1];
    public String[] texts = new String[1];
}
