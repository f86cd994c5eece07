package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class Constants extends Packet {
    public static final int messageTypeId = 1; // contact channel
    public static final byte[] deliveredAck = {1};
    public static final byte[] readAck = {2};
    public Constants() { }
}
