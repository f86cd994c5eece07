package unnamed;

/** Status choices; BaseListScreen offers them in the Options menu of a top-level list, HomeScreen.applyFilter sends them. */
public final class HiddenCommands {
    public static final MenuCommand onlineCommand = new MenuCommand("Online", 1, 60);
    public static final MenuCommand busyCommand = new MenuCommand("Busy", 1, 61);
    public static final MenuCommand awayCommand = new MenuCommand("Away", 1, 62);
    public static final MenuCommand hiddenCommand = new MenuCommand("Invisible", 1, 63);
}
