package unnamed;

import java.util.Iterator;

/**
 * Reads elements of one array from a stream, one per next(), decoding each with the serializer.
 * Once done is set, hasNext stays false.
 */
public final class SequenceIterator implements Iterator, Releasable {

    public final JsonCodec format;
    public final StreamLexer reader;
    public final Serializer serializer;
    public boolean done;
    public boolean first;

    public SequenceIterator(JsonCodec format, StreamLexer reader, Serializer serializer) {
        super();
        this.format = format;
        this.reader = reader;
        this.serializer = serializer;
        first = true;
    }

    @Override
    public final boolean hasNext() {
        if (done) {
            return false;
        }

        // After token 9 is consumed, anything other than token 10 must be end of input. A
        // following token 8 gets its own error pointing to WHITESPACE_SEPARATED mode.
        if (this.reader.peekNextToken() == 9) {
            this.done = true;
            this.reader.consumeNextToken((byte) 9);
            if (this.reader.peekNextToken() != 10) {
                if (this.reader.peekNextToken() == 8) {
                    JsonLexer.fail(this.reader,
                            "There is a start of the new array after the one parsed to sequence. " +
                                    "ARRAY_WRAPPED mode doesn't merge consecutive arrays.\n" +
                                    "If you need to parse a stream of arrays, please use WHITESPACE_SEPARATED mode instead.",
                            0, null, 6);
                    throw null;
                }
                this.reader.expectEof();
            }
            return false;
        } else if (this.reader.peekNextToken() == 10) {

            // Token 10 before token 9 is reported as a missing token 9.
            if (!done) {
                JsonLexer.unexpectedToken(this.reader, (byte) 9);
                throw null;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public final Object next() {
        // The first element is read without a separator; every later one must be preceded by a
        // comma.
        if (first) {
            first = false;
        } else {
            reader.consumeChar(',');
        }
        Serializer serializer = this.serializer;
        SerialDescriptor descriptor = serializer.getDescriptor();
        JsonCodec jsonCodec = this.format;
        WriteMode mode = WriteMode.OBJ;
        StreamLexer lexer = this.reader;
        return new ArrayDecoder(
                jsonCodec, mode, lexer, descriptor, null
        ).decode(serializer);
    }

    @Override
    public final void remove() {
        // Removal is rejected because the sequence is read-only.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
