package unnamed;

/**
 * An account linked to a user, as the user object holds it.
 */
public interface LinkedAccountBase {
}
