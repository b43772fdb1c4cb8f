package unnamed;

/**
 * The platform implementation is picked once when the class loads.
 */
public abstract class PlatformCompat {
    public static final PlatformCompatCompanion Companion = new PlatformCompatCompanion();
    public static final PlatformImpl platformImpl;

    public PlatformCompat(int mask) {
    }

    public PlatformCompat() {
    }

    static {
        Integer sdkInt = VersionInfo.sdkInt;
        // Below SDK 34 the legacy implementation is used; an unknown (null) SDK gets the modern
        // one.
        platformImpl = sdkInt != null && sdkInt.intValue() < 34 ? new LegacyPlatformImpl() : new ModernPlatformImpl();
    }
}
