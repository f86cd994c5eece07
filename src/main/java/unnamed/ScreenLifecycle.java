/*
 * Lets a screen attach itself to the registry that registers it.
 */
package unnamed;

public interface ScreenLifecycle {
    void attach(ScreenRegistry registry);
}
