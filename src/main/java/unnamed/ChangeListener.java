/*
 * Callback that takes a URL string and returns a boolean.
 */
package unnamed;

public interface ChangeListener {
    boolean handleMochatUrl(String url);
}
