package unnamed;

public final class Highlight {
    /**
     * These are plain static fields, so a change applies to all later painting.
     */
    public static int DEFAULT = 0xFF0000;  // highlighted message colour
    public static int color = 0x3366CC;    // selection frame (TextBounds, focused images and fields)
}
