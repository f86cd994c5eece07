package unnamed;

import java.util.Hashtable;

/** Static route table (route URI -> screen); an instance holds a queue (MORANGE.display is the root one). */
public class ScreenRegistry {
    /**
     * Shared by all instances; registering a route again replaces its earlier screen.
     */
    private static final Hashtable routes = new Hashtable();
    public AlertManager queue;

    public ScreenRegistry(AlertManager queue) {
        this.queue = queue;
    }

    public static void register(String route, AppContext screen) {
        routes.put(route, screen);
    }

    public static AppContext lookup(String route) {
        return (AppContext) routes.get(route);
    }

    public void register(ScreenLifecycle screen) {
        screen.attach(this);
    }

    /** Its queue is on the Display. */
    public boolean isOpen() {
        // Requires both that the queue is the host screen and that it is shown.
        return queue == AppContext.host && queue.isShown();
    }
}
