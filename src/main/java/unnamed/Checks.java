package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fails a read of the object graph's auth reference before it is filled, as kotlin does for an
 * uninitialized lateinit property.
 */
public final class Checks {
    private Checks() {
    }

    public static void fail(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void failUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
