package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's intrinsic checks under the name the Java files call them by.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
