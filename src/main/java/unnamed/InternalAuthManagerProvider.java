/*
 * Supplies the InternalAuthManager held in an AuthHolder through the Provider interface. get reads
 * holder.internalAuthManager anew on each call and throws UninitializedPropertyAccessException
 * while that field is still null; otherwise it casts the value and returns it. The kind value
 * picks a switch branch, but every branch, the default included, runs the same three steps, so the
 * result depends only on the holder's field at call time.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class InternalAuthManagerProvider implements Provider {
    /**
     * Set once per instance. It chooses a switch branch in get, but since the branches are
     * identical it never changes what is returned.
     */
    public final int kind;
    /**
     * Holder that owns the manager; this provider only reads from it and never writes back.
     */
    public final AuthHolder holder;

    /**
     * Takes the holder first and kind second, the reverse of the field order.
     */
    public InternalAuthManagerProvider(AuthHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    /**
     * Declared to return Object to satisfy Provider, so callers that need the manager's own type
     * must cast the result themselves.
     */
    @Override
    public final Object get() {
        int kind = this.kind;
        AuthHolder holder = this.holder;
        // Kinds 0 to 28 have their own cases, and any other value, negative ones included, falls
        // to default; for example, kind 7 and kind -3 both return the same manager object.
        switch (kind) {
            case 0: {
                // Reads the field at call time, so a manager assigned to the holder after this
                // provider was built is still returned.
                Object authManager = holder.internalAuthManager;
                // throwUninitializedPropertyAccessException always throws, so the trailing throw
                // null never runs; it only marks the branch as ending for Java's flow analysis.
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                // The stored object must be an InternalAuthManager, or the cast throws
                // ClassCastException.
                return (InternalAuthManager) authManager;
            }
            // Kind 1 returns exactly what kind 0 would for the same holder state, including the
            // exception when the field is unset.
            case 1: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            // Nothing in this branch writes to the holder, so calling get repeatedly with any kind
            // leaves the holder unchanged.
            case 2: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            // A null field throws here before the cast, so the cast only ever sees a non-null
            // value.
            case 3: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 4: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            // Each branch returns directly, so no case falls through into the next one.
            case 5: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 6: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 7: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 8: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 9: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 10: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 11: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            // The exception names the property internalAuthManager whichever kind was used, so the
            // kind cannot be told from the error alone.
            case 12: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 13: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 14: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 15: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 16: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 17: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 18: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 19: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 20: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 21: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            // Two providers over the same holder but with different kinds return the same object.
            case 22: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 23: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 24: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 25: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 26: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 27: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
            case 28: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                // Kind 28 is the highest explicit case; 29 and above go to default and behave the
                // same way.
                return (InternalAuthManager) authManager;
            }
            // Covers every kind outside 0 to 28, so get has no input for which it returns null.
            default: {
                Object authManager = holder.internalAuthManager;
                if (authManager == null) { Intrinsics.throwUninitializedPropertyAccessException("internalAuthManager"); throw null; }
                return (InternalAuthManager) authManager;
            }
        }
    }
}
