/*
 * Flutter message codec that turns strings into UTF-8 byte buffers and back, mapping null to null
 * in both directions.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import io.flutter.plugin.common.MessageCodec;

public final class StringCodec implements MessageCodec {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF8");
    public static final StringCodec INSTANCE = new StringCodec();

    public static String decode(ByteBuffer byteBuffer) {
        int offset;
        byte[] bytes;
        if (byteBuffer == null) {
            return null;
        }
        int remaining = byteBuffer.remaining();
        // Heap buffers are read in place from arrayOffset plus position, without moving the
        // position. Other buffers are copied out, which advances the position to the limit.
        if (byteBuffer.hasArray()) {
            bytes = byteBuffer.array();
            offset = byteBuffer.arrayOffset() + byteBuffer.position();
        } else {
            byte[] copy = new byte[remaining];
            byteBuffer.get(copy);
            offset = 0;
            bytes = copy;
        }
        return new String(bytes, offset, remaining, UTF8_CHARSET);
    }

    public static ByteBuffer encode(String message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = message.getBytes(UTF8_CHARSET);
        // The direct buffer is returned after put with its position at the end, not flipped.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    @Override
    public final ByteBuffer encodeMessage(Object obj) {
        return encode((String) obj);
    }

    @Override
    public final Object decodeMessage(ByteBuffer byteBuffer) {
        return decode(byteBuffer);
    }
}
