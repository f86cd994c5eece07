package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.Command;

public class Config {
    public static Config getInstance() { return null; }
    public void apply(Object url) { } // non-null -> AppContext.openUri(url.toString())
    public Object buildUrl(Object base, String url, boolean replace) { return null; } // new StringBuffer(url) when replace or base empty, else base
}
