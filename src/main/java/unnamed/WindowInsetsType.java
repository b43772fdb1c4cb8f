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

    public static final Lock Companion = new Lock();
    public final int value;

    WindowInsetsType(int i) {
        this.value = i;
    }
}
