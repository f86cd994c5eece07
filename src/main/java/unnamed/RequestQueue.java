package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class RequestQueue implements Runnable {
    public Thread handler;
    public RequestQueue() { }
    public void setHandler(Thread worker) { }
    public void submit(ServerRequest request) { } // appends; starts handler = new Thread(this) when idle
    public void run() { } // runs requests in order, ends when empty
}
