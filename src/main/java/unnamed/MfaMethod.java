package unnamed;

/**
 * A second factor the user has enrolled, as the user object holds it.
 */
public interface MfaMethod {
}
