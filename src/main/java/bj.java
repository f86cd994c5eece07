import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;
import unnamed.*;

public class bj implements unnamed.FileConnectionManager {
    public bj() { }
    public void open(String name, Object[] out) { }
    public void requestLocation(TransferListener listener, String name, int size, Object[] out) { }
    public void browse(TransferListener listener, String directory, int mode) { }
}
