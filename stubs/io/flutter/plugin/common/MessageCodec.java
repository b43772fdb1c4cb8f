package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.MessageCodec (not served on Maven
 * Central): turns messages into the bytes a channel carries and back. It types a platform view
 * factory's argument codec; StringCodec implements it.
 */
public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
