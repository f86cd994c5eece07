package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class Contact {
    public int id;
    public Object homeUrl; // holds Config.buildUrl's result
}
