package io.flutter.plugin.common;

import java.nio.ByteBuffer;

import unnamed.StandardCallCodec;

/**
 * Stand-in for the Flutter embedding's io.flutter.plugin.common.StandardMessageCodec (not served on
 * Maven Central): one value in the standard encoding, written and read by the stand-in method
 * codec (a success envelope is a zero byte followed by the value).
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        ByteBuffer envelope = StandardCallCodec.INSTANCE.encodeSuccessEnvelope(message);
        envelope.position(1);
        return envelope.slice();
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        ByteBuffer body = message.duplicate();
        ByteBuffer envelope = ByteBuffer.allocate(body.remaining() + 1);
        envelope.put((byte) 0).put(body).flip();
        return StandardCallCodec.INSTANCE.decodeEnvelope(envelope);
    }
}
