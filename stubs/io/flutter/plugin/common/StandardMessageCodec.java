package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.StandardMessageCodec (not served on
 * Maven Central): the shared instance, handed to a platform view factory; values are written as
 * the stand-in engine's codec writes them.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return unnamed.StandardCallCodec.INSTANCE.encodeMessage(message);
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return unnamed.StandardCallCodec.INSTANCE.decodeMessage(message);
    }
}
