/*
 * Chooses once, when the class loads, which kotlin.random thread-local implementation backs
 * platformImpl, based on the device's Android API level.
 */
package unnamed;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public abstract class PlatformCompat extends Random {
    public static final Random.Default Companion = Random.Default;
    public static final Random platformImpl;

    public PlatformCompat(int mask) {
    }

    public PlatformCompat() {
    }

    static {
        Integer sdkInt = android.os.Build.VERSION.SDK_INT;
        // API levels below 34 get FallbackThreadLocalRandom; 34 and above get
        // PlatformThreadLocalRandom.
        platformImpl = sdkInt != null && sdkInt.intValue() < 34 ? new FallbackThreadLocalRandom() : new PlatformThreadLocalRandom();
    }
}
