package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.StandardMessageCodec (not served on
 * Maven Central): only the shared instance, handed to a platform view factory.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
