/*
 * Single-method callback for an element that reacts to a click.
 */
package unnamed;

public interface Clickable {
    void click();
}
