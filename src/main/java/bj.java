import Main.MORANGE;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import unnamed.AppContext;
import unnamed.FileConnectionManager;
import unnamed.FileRequest;
import unnamed.Localizer;
import unnamed.TransferListener;

/**
 * JSR-75 file access (FileConnectionFactory loads it by name). The folder and file choosers are a
 * native List; every file operation runs on a worker thread, never on the UI event thread.
 */
public class bj implements FileConnectionManager, CommandListener, Runnable {
    /**
     * Actions for the worker thread, set by work() together with target.
     */
    private static final int LIST = 0, SAVE = 1, READ = 2, CANCEL = 3;
    /**
     * It is static, so it outlives a bj instance. open() and later saves start from it.
     */
    private static String last; // folder URL of the last save

    private final List list = new List("", List.IMPLICIT);
    private final Command save = new Command(Localizer.get("Save here"), Command.OK, 1);
    private final Command cancel = new Command(Localizer.get("Cancel"), Command.CANCEL, 2);
    private TransferListener listener;
    private String name; // file to create (folder chooser); null for the file chooser
    private Object[] out; // result of the folder chooser
    private String dir; // folder URL on the list, null = the roots
    private String target; // URL the worker acts on
    private int action;

    public bj() {
        list.addCommand(cancel);
        list.setCommandListener(this);
    }

    // a file URL in the last used folder or the photos folder, else nulls
    public void open(String name, Object[] out) {
        // The folder URL ends with '/', so name is appended directly.
        String d = last != null ? last : System.getProperty("fileconn.dir.photos");
        FileConnection c = null;
        try {
            if (d == null) return; // no folder yet: the caller asks with the folder chooser
            c = (FileConnection) Connector.open(d + name);
            if (!c.exists()) c.create();
            // out[0] is the connection and out[1] its URL. On any failure, out is left unchanged.
            out[0] = c;
            out[1] = d + name;
        } catch (Exception e) {
            try {
                c.close();
            } catch (Exception ignored) { }
        }
    }

    // folder chooser: fills out, then notifyAll on out (from a worker thread)
    public void requestLocation(TransferListener listener, String name, int size, Object[] out) {
        start(listener, name, out, null);
    }

    // file chooser: the chosen file goes to listener.onFileReceived
    public void browse(TransferListener listener, String directory, int mode) {
        start(listener, null, null, directory);
    }

    private void start(TransferListener l, String n, Object[] o, String d) {
        listener = l;
        name = n;
        out = o;
        // Removed first, so the file chooser never keeps Save here from an earlier folder request.
        list.removeCommand(save);
        if (n != null) list.addCommand(save);
        work(LIST, d);
    }

    private void work(int a, String url) {
        action = a;
        target = url;
        // Each action runs on a new thread, so no file I/O blocks the UI event thread.
        new Thread(this).start();
    }

    public void commandAction(Command c, Displayable d) {
        int i = list.getSelectedIndex();
        String s = i < 0 ? "" : list.getString(i), url = (dir == null ? "file:///" : dir) + s;
        // CANCEL matches no branch in run() and ends in done().
        if (c == cancel) work(CANCEL, null);
        else if (c == save) work(SAVE, dir != null ? dir : i < 0 ? null : url);
        else if (i < 0) return;
        else if (s.equals("..")) {
            // parent folder; above a root are the roots
            url = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
            work(LIST, url.equals("file:///") ? null : url);
        } else work(s.endsWith("/") ? LIST : READ, url);
    }

    public void run() {
        try {
            FileConnection c = null;
            if (action == LIST) {
                Enumeration e = target == null ? FileSystemRegistry.listRoots() : (c = (FileConnection) Connector.open(target, Connector.READ)).list();
                list.deleteAll();
                // ".." is offered only inside a folder, never at the roots.
                if (c != null) list.append("..", null);
                while (e.hasMoreElements()) {
                    String s = (String) e.nextElement();
                    // The folder chooser (name set) shows only folders; the file chooser shows
                    // every entry.
                    if (name == null || s.endsWith("/")) list.append(s, null);
                }
                if (c != null) c.close();
                list.setTitle(target == null ? "/" : target.substring(7));
                dir = target;
                // LIST skips done(): the list stays on the Display and a requestLocation caller
                // keeps waiting.
                Display.getDisplay(MORANGE.app).setCurrent(list);
                return;
            }
            if (action == SAVE) {
                c = (FileConnection) Connector.open(target + name);
                if (!c.exists()) c.create();
                out[0] = c;
                out[1] = target + name;
                // The folder is remembered only after the file opened without error.
                last = target;
            }
            if (action == READ) {
                c = (FileConnection) Connector.open(target, Connector.READ);
                // The whole file is read into memory; its size is cast to int.
                byte[] data = new byte[(int) c.fileSize()];
                DataInputStream in = c.openDataInputStream();
                in.readFully(data);
                in.close();
                c.close();
                FileRequest r = new FileRequest(data);
                String n = (r.name = target.substring(target.lastIndexOf('/') + 1)).toLowerCase();
                // The type comes from the extension only; other extensions leave it null.
                r.contentType = n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : null;
                // The app is back on the Display before the listener runs.
                done();
                listener.onFileReceived(r);
                return;
            }
        } catch (Throwable e) {
            MORANGE.log("bj: " + target + " " + e);
            // Only a failed folder listing retries at the roots. Any other failure ends in done(),
            // which releases the waiter with out as it was.
            if (action == LIST && target != null) {
                // an unreadable start folder falls back to the roots
                work(LIST, null);
                return;
            }
        }
        done();
    }

    // puts the app back on the Display and releases a waiting requestLocation caller
    private void done() {
        Display.getDisplay(MORANGE.app).setCurrent(AppContext.host);
        Object[] o = out;
        // out is cleared before notifying, so a later done() for the same request wakes nobody.
        out = null;
        if (o != null) synchronized (o) {
            o.notifyAll();
        }
    }
}
