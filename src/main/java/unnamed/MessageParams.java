package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class MessageParams {
    public MessageParams(byte[] keys, Object[] values) { }
    public MessageParams(DataInputStream in) throws IOException { } // value tag 7 body
    public byte[] get(int key) { return null; } // null when absent
    public void writeTo(DataOutputStream out) throws IOException { }
}
