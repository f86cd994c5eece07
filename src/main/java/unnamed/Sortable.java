/*
 * A single-method contract by which one Sortable compares itself with another.
 */
package unnamed;

public interface Sortable {
    int compareWith(Sortable other);
}
