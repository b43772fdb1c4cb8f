package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.MessageCodec (not served on Maven
 * Central). No file calls its members; it only types a platform view factory's argument codec.
 */
public interface MessageCodec<T> {
}
