/*
 * Holds options and a DeferredValue built with true at construction; listener stays null until it
 * is assigned.
 */
package unnamed;

public final class StateHolder2 {
    public final HolderOptions options;
    public StateListener listener;
    public final DeferredValue dispatcher;

    public StateHolder2(HolderOptions options) {
        DeferredValue deferred = new DeferredValue(true);
        this.options = options;
        this.dispatcher = deferred;
    }
}
