package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public abstract class Router extends AppContext {
    public boolean stickToBottom; // after an insert made while the end was in view, scroll to the bottom
    public Router() { }
    public void insertAt(Item item, int index) { } // super.insertAt, then keeps the bottom in view when stickToBottom
}
