/*
 * Receives the Vector of entries a picker returns once the user chooses.
 */
package unnamed;

import java.util.Vector;

public interface PickerCallback {
    void onPicked(Vector selected);
}
