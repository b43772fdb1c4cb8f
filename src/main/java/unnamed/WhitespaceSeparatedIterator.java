/*
 * Lazily decodes a stream of top-level JSON values that sit one after another. A single lexer is
 * shared across calls, so each next() resumes where the previous value ended. hasNext only asks
 * the lexer whether input remains, and remove is refused because the sequence is read-only.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.internal.AbstractJsonLexer;
import kotlinx.serialization.json.internal.StreamingJsonDecoder;
import kotlinx.serialization.json.internal.WriteMode;

/**
 * Reads whitespace-separated JSON values from a stream, one per next(), decoding each with the
 * deserializer; the library's own copy (JsonIteratorWsSeparated) is package-private.
 */
public final class WhitespaceSeparatedIterator implements Iterator, KMappedMarker {
    public final Json format;
    /**
     * Its read position is the only state carried between calls; advancing it anywhere else would
     * make the next call start partway through or past a value.
     */
    public final AbstractJsonLexer reader;
    public final DeserializationStrategy deserializer;

    public WhitespaceSeparatedIterator(Json format, AbstractJsonLexer reader, DeserializationStrategy deserializer) {
        this.format = format;
        this.reader = reader;
        this.deserializer = deserializer;
    }

    @Override
    public final boolean hasNext() {
        return this.reader.isNotEof();
    }

    @Override
    public final Object next() {
        // A fresh decoder is built for every value over the shared lexer, in OBJ mode with the
        // deserializer's own descriptor, and it decodes exactly one value before the lexer moves
        // on.
        return new StreamingJsonDecoder(this.format, WriteMode.OBJ, this.reader, this.deserializer.getDescriptor(), null)
                .decodeSerializableValue(this.deserializer);
    }

    @Override
    public final void remove() {
        // KMappedMarker makes Kotlin treat this as a read-only Iterator, so removal always throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
