/*
 * Nine window-inset kinds, each tagged with a raw number equal to its declaration order, with a
 * lookup from the number back to the kind.
 */
package unnamed;

public enum WindowInsetsType {
    SYSTEM_BARS(0),
    DISPLAY_CUTOUT(1),
    CAPTION_BAR(2),
    IME(3),
    MANDATORY_SYSTEM_GESTURES(4),
    NAVIGATION_BARS(5),
    STATUS_BARS(6),
    SYSTEM_GESTURES(7),
    TAPPABLE_ELEMENT(8);

    public static final Companion Companion = new Companion();
    public final int value;

    WindowInsetsType(int value) {
        this.value = value;
    }

    public static final class Companion {
        /** The value whose raw number is raw, or null when none has it. */
        public final WindowInsetsType ofRaw(int raw) {
            // Linear scan over all nine: ofRaw(3) returns IME and ofRaw(9) returns null.
            for (WindowInsetsType type : values()) {
                if (type.value == raw) {
                    return type;
                }
            }
            return null;
        }
    }
}
