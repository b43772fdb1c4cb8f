/*
 * Singleton whose ObjectSerializer is built on the first use of lazyValue; PUBLICATION mode lets
 * racing threads each run the initializer while only the first finished value is kept.
 */
package unnamed;

import java.lang.annotation.Annotation;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.ObjectSerializer;

public final class LazyHolder {

    public static final LazyHolder INSTANCE;
    public static final Lazy lazyValue;

    public LazyHolder() {
        super();
    }

    static {
        // INSTANCE is assigned first because the initializer captures it as the object the
        // serializer returns.
        INSTANCE = new LazyHolder();
        Function0<ObjectSerializer<LazyHolder>> initializer =
                () -> new ObjectSerializer<>("unnamed.LazyHolder", INSTANCE, new Annotation[0]);
        lazyValue = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }
}
