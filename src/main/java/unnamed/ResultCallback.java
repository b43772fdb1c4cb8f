/*
 * Callback with one entry for a produced result and one for a failure, both untyped.
 */
package unnamed;

public interface ResultCallback {
    void onFailure(Object obj);

    void onResult(Object obj);
}
