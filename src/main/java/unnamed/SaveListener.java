/*
 * Declares no methods, so implementing it requires and adds nothing.
 */
package unnamed;

public interface SaveListener {
}
