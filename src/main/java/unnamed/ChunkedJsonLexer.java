/*
 * Reads JSON from an InternalJsonReader through one fixed char array, refilling it in chunks as
 * the inherited AbstractJsonLexer parsing asks for more chars. Scans go through prefetchOrEof,
 * which calls ensureHaveChars once an index runs off the filled part. That calls fill, which
 * slides the unread tail to index 0, reads new input behind it and resets currentPosition to 0. A
 * currentPosition of -1 marks end of input. When the reader reports end of input, the buffer is
 * trimmed to the chars it holds and fillThreshold drops to -1, so the threshold test fails for any
 * position within the buffer.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlinx.serialization.json.internal.AbstractJsonLexer;
import kotlinx.serialization.json.internal.AbstractJsonLexerKt;
import kotlinx.serialization.json.internal.ArrayAsSequence;
import kotlinx.serialization.json.internal.InternalJsonReader;

public class ChunkedJsonLexer extends AbstractJsonLexer {

    /**
     * Source of chars; fill reads from it until the array is full or read returns -1.
     */
    public final InternalJsonReader input;
    /**
     * Wraps the array that fill writes into and getSource exposes; its length shrinks to the chars
     * actually read once input ends.
     */
    public final ArrayAsSequence buffer;
    // Refill once no more than this many unread chars remain; -1 after the input is exhausted.
    public int fillThreshold;

    /**
     * Starts with a threshold of 128 and no unread tail, so fill(0) reads input into the whole
     * array from index 0 before any token is scanned.
     */
    public ChunkedJsonLexer(InternalJsonReader input, char[] buffer) {
        this.input = input;
        this.fillThreshold = 128;
        this.buffer = new ArrayAsSequence(buffer);
        this.fill(0);
    }

    /**
     * Inherited parsing code reads the same chars this class scans, so its indices shift after
     * each refill.
     */
    @Override
    public final CharSequence getSource() {
        return this.buffer;
    }

    /**
     * Skips space, newline, carriage return and tab from currentPosition, refilling as needed. It
     * stores and returns the index of the first other char, or -1 at end of input.
     */
    @Override
    public int skipWhitespaces() {
        int curr = this.currentPosition;

        while(true) {
            // prefetchOrEof may refill and move unread chars to index 0, so the index it returns, not
            // curr, must be used.
            int next = this.prefetchOrEof(curr);
            if (next == -1) {
                this.currentPosition = next;
                return next;
            }

            char c = this.buffer.getBuffer$kotlinx_serialization_json()[next];
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                this.currentPosition = next;
                return next;
            }

            curr = next + 1;
        }
    }

    @Override
    public boolean canConsumeValue() {
        // Tops up the buffer first when 128 or fewer unread chars remain.
        this.ensureHaveChars();
        int curr = this.currentPosition;

        while(true) {
            int next = this.prefetchOrEof(curr);
            if (next == -1) {
                this.currentPosition = next;
                return false;
            }

            char c = this.buffer.getBuffer$kotlinx_serialization_json()[next];
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                this.currentPosition = next;
                // currentPosition stays on the char rather than past it, so the value is only
                // peeked; isValidValueStart decides whether it can open a value.
                return isValidValueStart(c);
            }

            curr = next + 1;
        }
    }

    @Override
    public final String consumeKeyString() {
        // Skips whitespace and requires an opening quote; afterwards currentPosition points just
        // past it.
        this.consumeNextToken('"');
        int start = this.currentPosition;
        ArrayAsSequence source = this.buffer;

        int limit = source.length();
        char[] text = source.getBuffer$kotlinx_serialization_json();

        int quoteEnd = start;

        // Looks for the closing quote only among chars already in the buffer, without refilling.
        while(true) {
            if (quoteEnd >= limit) {
                quoteEnd = -1; break;
            }

            if (text[quoteEnd] == '"') {
                break;
            }

            ++quoteEnd;
        }

        // With no closing quote in the buffer, consumeString takes over from the index
        // prefetchOrEof returns. If input is already exhausted right after the opening quote, fail
        // reports the unterminated key instead.
        if (quoteEnd == -1) {
            quoteEnd = this.prefetchOrEof(start);
            if (quoteEnd == -1) {
                this.fail$kotlinx_serialization_json((byte)1, true);
                throw null;
            }

            return this.consumeString(source, this.currentPosition, quoteEnd);
        } else {
            // A backslash before the closing quote means escapes must be decoded, so the key goes
            // to consumeString at the first backslash instead of being cut out directly.
            for(int curr = start; curr < quoteEnd; ++curr) {
                char c = text[curr];
                if (c == '\\') {
                    return this.consumeString(source, this.currentPosition, curr);
                }
            }

            // Fast path with no escapes. For the key "id" with start 5, the closing quote is at 7,
            // so substring(5, 7) gives id and currentPosition becomes 8.
            this.currentPosition = quoteEnd + 1;
            return this.substring(start, quoteEnd);
        }
    }

    /**
     * Returns the token class of the next char whose class is not 3 and moves currentPosition past
     * that char. At end of input it sets currentPosition to -1 and returns 10.
     */
    @Override
    public byte consumeNextToken() {
        this.ensureHaveChars();
        int position = this.currentPosition;

        while(true) {
            int index = this.prefetchOrEof(position);
            if (index == -1) {
                this.currentPosition = index;
                return 10;
            }

            position = index + 1;
            char c = this.buffer.getBuffer$kotlinx_serialization_json()[index];
            byte token = AbstractJsonLexerKt.charToTokenClass(c);
            if (token != 3) {
                this.currentPosition = position;
                return token;
            }
        }
    }

    /**
     * Unlike the no-argument version, this skips only space, newline, carriage return and tab. On
     * a mismatch, currentPosition is already past the wrong char when unexpectedToken reports it;
     * at end of input it is -1.
     */
    @Override
    public void consumeNextToken(char expected) {
        this.ensureHaveChars();
        int nextCounter = this.currentPosition;

        while(true) {
            int index = this.prefetchOrEof(nextCounter);
            if (index == -1) {
                this.currentPosition = index;
                this.unexpectedToken(expected);
                throw null;
            }

            nextCounter = index + 1;
            char ch = this.buffer.getBuffer$kotlinx_serialization_json()[index];
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                this.currentPosition = nextCounter;
                if (ch != expected) {
                    this.unexpectedToken(expected);
                    throw null;
                }

                return;
            }
        }
    }

    /**
     * The unread count is buffer length minus currentPosition. With length 1024 and position 900,
     * 124 chars remain; 124 <= 128, so fill(124) runs.
     */
    @Override
    public final void ensureHaveChars() {
        ArrayAsSequence buffer = this.buffer;
        int offset = this.currentPosition;
        int field = buffer.length() - offset;

        if (field <= this.fillThreshold) {
            this.fill(field);
        }
    }

    // Moves the unread tail to the front of the buffer and reads more input after it.
    public final void fill(int position) {
        char[] fillBuffer = this.buffer.getBuffer$kotlinx_serialization_json();
        if (position != 0) {
            int start = this.currentPosition;
            // Moves the position unread chars that start at currentPosition. With currentPosition
            // 900 and 124 unread, indices 900..1023 go to 0..123.
            System.arraycopy(fillBuffer, start, fillBuffer, 0, start + position - start);
        }

        int filled = this.buffer.length();

        // A read may return fewer chars than asked, so the loop keeps reading into the free space
        // after the kept tail until the array is full.
        while(position != filled) {
            int read = this.input.read(fillBuffer, position, filled - position);
            if (read == -1) {
                // End of input: the length is cut to the chars held, and threshold -1 stops
                // further refills.
                this.buffer.trim(position);
                this.fillThreshold = -1;
                break;
            }
            position += read;
        }

        // The kept tail now starts at 0, so any index taken before the call is stale and callers
        // must reread currentPosition.
        this.currentPosition = 0;
    }

    /**
     * Returns false having moved only over whitespace; skipWhitespaces has already stored the new
     * position, or -1 at end of input.
     */
    @Override
    public boolean tryConsumeComma() {
        int current = this.skipWhitespaces();
        // Consumes a comma only if it is the next non-whitespace char.
        if (current == -1 || current >= this.buffer.length() || this.buffer.charAt(current) != ',') {
            return false;
        }
        this.currentPosition++;
        return true;
    }

    @Override
    public final String peekLeadingMatchingValue(String expected, boolean keySuffix) {
        return null;
    }

    @Override
    public final void appendRange(int fromIndex, int toIndex) {
        // Copies the chars from fromIndex up to, but not including, toIndex into the inherited
        // escaped-string builder.
        this.getEscapedString().append(this.buffer.getBuffer$kotlinx_serialization_json(), fromIndex, toIndex - fromIndex);
    }

    @Override
    public final String substring(int startIndex, int endIndex) {
        ArrayAsSequence source = this.buffer;
        // The end is clamped to the buffer length, so an end past the filled part yields only the
        // chars present.
        return StringsKt.concatToString(source.getBuffer$kotlinx_serialization_json(), startIndex, Math.min(endIndex, source.length()));
    }

    /**
     * Returns position unchanged while it lies in the filled part. Otherwise it stores position as
     * currentPosition and lets ensureHaveChars refill. A refill resets currentPosition to 0, so 0
     * comes back when the buffer then holds chars. -1 comes back when no refill happened or
     * nothing was read.
     */
    @Override
    public final int prefetchOrEof(int position) {
        ArrayAsSequence buffer = this.buffer;
        if (position < buffer.length()) {
            return position;
        } else {
            this.currentPosition = position;
            this.ensureHaveChars();
            return this.currentPosition == 0 && buffer.length() != 0 ? 0 : -1;
        }
    }
}
