package unnamed;

import javax.microedition.lcdui.Command;

/** Status choices; BaseListScreen offers them in the Options menu of a top-level list, HomeScreen.applyFilter sends them. */
public final class HiddenCommands {
    /**
     * Priorities 60 to 63 order the four status choices as listed.
     */
    public static final MenuCommand onlineCommand = new MenuCommand("Online", Command.SCREEN, 60);
    public static final MenuCommand busyCommand = new MenuCommand("Busy", Command.SCREEN, 61);
    public static final MenuCommand awayCommand = new MenuCommand("Away", Command.SCREEN, 62);
    public static final MenuCommand hiddenCommand = new MenuCommand("Invisible", Command.SCREEN, 63);
}
