package androidx.window.extensions.layout;

/**
 * Stand-in for the device's window extensions library (androidx.window.extensions, supplied by the
 * system, not served on Maven Central): a window layout update, passed on without being read.
 */
public class WindowLayoutInfo {
}
