package unnamed;

/**
 * The object graph's one reference to the internal auth manager, filled once the manager is built
 * and read lazily by every provider that needs it.
 */
public final class AuthHolder {
    public Object internalAuthManager;
}
