/*
 * Reads the elements of one JSON array one at a time from a shared lexer, decoding each with the
 * given serializer. hasNext decides from the next token whether the array has ended and, once it
 * has, checks what follows; next consumes the separating comma for every element after the first
 * and decodes one value. The done flag makes hasNext return false for good once the end is seen.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.internal.AbstractJsonLexer;
import kotlinx.serialization.json.internal.StreamingJsonDecoder;
import kotlinx.serialization.json.internal.WriteMode;

public final class SequenceIterator implements Iterator, KMappedMarker {

    public final Json format;
    public final AbstractJsonLexer reader;
    public final KSerializer serializer;
    public boolean done;
    public boolean first;

    public SequenceIterator(Json format, AbstractJsonLexer reader, KSerializer serializer) {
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

        // On token 9 the token is consumed and iteration ends; unless the following token is 10, a
        // token 8 fails with the message below and any other token goes to expectEof.
        if (this.reader.peekNextToken() == 9) {
            this.done = true;
            this.reader.consumeNextToken((byte) 9);
            if (this.reader.peekNextToken() != 10) {
                if (this.reader.peekNextToken() == 8) {
                    this.reader.fail(
                            "There is a start of the new array after the one parsed to sequence. " +
                                    "ARRAY_WRAPPED mode doesn't merge consecutive arrays.\n" +
                                    "If you need to parse a stream of arrays, please use WHITESPACE_SEPARATED mode instead.",
                            this.reader.currentPosition, "");
                    throw null;
                }
                this.reader.expectEof();
            }
            return false;
        } else if (this.reader.peekNextToken() == 10) {

            // done is always false on this branch, so reaching token 10 before token 9 fails
            // through the lexer with token 9 expected.
            if (!done) {
                this.reader.fail$kotlinx_serialization_json((byte) 9, true);
                throw null;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public final Object next() {
        if (first) {
            first = false;
        } else {
            // The first call skips this; every later call requires a comma before its element.
            reader.consumeNextToken(',');
        }
        KSerializer serializer = this.serializer;
        SerialDescriptor descriptor = serializer.getDescriptor();
        Json json = this.format;
        WriteMode mode = WriteMode.OBJ;
        AbstractJsonLexer lexer = this.reader;
        // A new decoder is made per element over the same lexer, so the lexer's position carries
        // from one element to the next.
        return new StreamingJsonDecoder(
                json, mode, lexer, descriptor, null
        ).decodeSerializableValue(serializer);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
