package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class Packet {
    public byte type;
    public Vector args; // outgoing values
    public Vector payload; // incoming values
    public Packet build(byte type, Vector args) { return null; } // returns this
    public Packet readFrom(InputStream in) throws IOException { return null; } // type, short n, n tagged values (PROTOCOL 1.3); returns this
    public void writeTo(OutputStream out) throws IOException { }
}
