/*
 * An empty type; ImageHolder implements it without gaining any members.
 */
package unnamed;

public interface ImageSource {

}
