/*
 * One callback that receives a boolean when some state changes.
 */
package unnamed;

public interface StateListener {
   void onStateChanged(boolean oldState);
}
