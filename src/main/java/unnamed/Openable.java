/*
 * Two no-argument callbacks, open and refresh, that an implementer must supply.
 */
package unnamed;

public interface Openable {
    void open();
    void refresh();
}
