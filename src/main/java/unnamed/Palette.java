package unnamed;

/**
 * Shared, mutable RGB ints; reassigning one changes it for every later use.
 */
public final class Palette {
    public static int markedColor = 0xCC0000;      // nudges and marked messages
    public static int terminatedColor = 0x808080;  // texts ending in NUL
}
