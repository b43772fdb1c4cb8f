/*
 * Carries a single immutable enabled flag, set at construction.
 */
package unnamed;

/**
 * Whether something is enabled; LambdaDispatcher index 17 answers it as enabled.
 */
public final class EnabledState {
    public final boolean enabled;

    public EnabledState(boolean enabled) {
        this.enabled = enabled;
    }
}
