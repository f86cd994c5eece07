package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class FileRequest {
    public byte[] data;
    public String name;
    public String contentType; // image/jpeg, image/png, image/gif, else null
    public FileRequest(byte[] data) { }
}
