package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class ServerRequest {
    public ServerRequest(String base, String url, byte[] body, ResponseListener listener) { }
    public void run() { } // "scheme:rest" -> http://<Server-Address>/scheme/rest + sid; GET (POST with body); UTF-8 body to listener.onResponse; "" on failure
}
