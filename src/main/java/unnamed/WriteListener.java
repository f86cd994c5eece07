package unnamed;

/**
 * An interface with no members, so implementing it requires no methods.
 */
public interface WriteListener {
}
