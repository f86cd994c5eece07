package unnamed;

/** Receives the body of an HTTP pseudo-URL request ("" on failure). */
public interface ResponseListener {
    /**
     * Empty both on errors and on non-200 replies.
     */
    void onResponse(String responseText);
}
