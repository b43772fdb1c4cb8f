/*
 * Stores one manager object under three field names, so each reader finds it by the name it uses;
 * hold writes all three fields and returns the same object.
 */
package unnamed;

/**
 * The object graph's one reference to the internal auth manager: filled once the manager is
 * built, and read lazily by the providers under the names they use.
 */
public final class AuthHolder {
    public Object sessionManager;
    public Object internalAuthManager;
    public Object value;

    public Object hold(Object manager) {
        sessionManager = manager;
        internalAuthManager = manager;
        value = manager;
        return manager;
    }
}
