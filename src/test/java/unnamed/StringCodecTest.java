/*
 * Checks that StringCodec.decode starts at the buffer's position: the first two bytes of "xxhello"
 * are skipped, so "hello" must come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The engine's string codec reads a message from the buffer's position. */
public class StringCodecTest {

    @Test
    public void decodeReadsFromThePosition() {
        ByteBuffer buffer = ByteBuffer.wrap("xxhello".getBytes(StandardCharsets.UTF_8));
        buffer.position(2);
        assertEquals("hello", StringCodec.decode(buffer));
    }
}
