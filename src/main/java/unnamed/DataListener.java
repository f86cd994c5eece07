/*
 * Declares no methods or constants, so implementing it requires nothing.
 */
package unnamed;

public interface DataListener {
}
