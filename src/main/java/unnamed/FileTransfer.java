package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class FileTransfer {
    public boolean isActive() { return false; }
    public void cancel() { }
}
