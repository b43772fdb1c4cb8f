package unnamed;

/**
 * Reads JSON from input through a fixed char array, sliding unread chars to the front and
 * refilling once few remain.
 */
public class ChunkedJsonLexer extends JsonLexerBase {

    public final PlatformChannelHandler input;
    public final CharArrayBuffer buffer;
    // Refill once no more than this many unread chars remain; -1 after the input is exhausted.
    public int fillThreshold;

    public ChunkedJsonLexer(PlatformChannelHandler input, char[] buffer) {
        this.input = input;
        this.fillThreshold = 128;
        this.buffer = new CharArrayBuffer(buffer);
        // Loads the array before the first token is read; position always starts at 0.
        this.fill(0);
    }

    @Override
    public final CharSequence getSource() {
        return this.buffer;
    }

    @Override
    public int skipWhitespace() {
        int curr = this.position;

        while(true) {
            // nextIndex may refill and move unread chars to index 0, so the index it returns, not
            // curr, must be used.
            int next = this.nextIndex(curr);
            // Input is exhausted; position is left at -1.
            if (next == -1) {
                this.position = next;
                return next;
            }

            char c = this.buffer.chars[next];
            // Only space, newline, carriage return and tab count as whitespace.
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                this.position = next;
                return next;
            }

            curr = next + 1;
        }
    }

    @Override
    public boolean peekIsTokenStart() {
        this.ensureCapacity();
        int curr = this.position;

        while(true) {
            int next = this.nextIndex(curr);
            if (next == -1) {
                this.position = next;
                return false;
            }

            char c = this.buffer.chars[next];
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                this.position = next;
                return JsonLexerBase.isTokenStart(c);
            }

            curr = next + 1;
        }
    }

    @Override
    public final String consumeString() {
        this.consumeExpected('"');
        int start = this.position;
        CharArrayBuffer source = this.buffer;

        int limit = source.filled;
        char[] text = source.chars;

        int quoteEnd = start;

        while(true) {
            // The fast scan looks only at chars already in the array; a closing quote beyond them
            // is found through the escaped-string path.
            if (quoteEnd >= limit) {
                quoteEnd = -1; break;
            }

            if (text[quoteEnd] == '"') {
                break;
            }

            ++quoteEnd;
        }

        if (quoteEnd == -1) {
            quoteEnd = this.nextIndex(start);
            if (quoteEnd == -1) {
                // No chars are left after the opening quote.
                JsonLexerBase.throwError(this, (byte)1);
                throw null;
            }

            return this.consumeEscapedString(source, this.position, quoteEnd);
        } else {
            // Any backslash before the closing quote sends the whole string through the escaping
            // path, starting from the current position.
            for(int curr = start; curr < quoteEnd; ++curr) {
                char c = text[curr];
                if (c == '\\') {
                    return this.consumeEscapedString(source, this.position, curr);
                }
            }

            // Moves past the closing quote.
            this.position = quoteEnd + 1;
            return this.substring(start, quoteEnd);
        }
    }

    @Override
    public byte nextTokenType() {
        this.ensureCapacity();
        int i = this.position;

        while(true) {
            int index = this.nextIndex(i);
            if (index == -1) {
                this.position = index;
                // End of input yields 10 and leaves position at -1.
                return 10;
            }

            i = index + 1;
            char c = this.buffer.chars[index];
            byte token = ErrorCodes.charType(c);
            // Chars of type 3 are skipped; otherwise position ends just after the returned char.
            if (token != 3) {
                this.position = i;
                return token;
            }
        }
    }

    @Override
    public void consumeExpected(char c) {
        this.ensureCapacity();
        int nextCounter = this.position;

        while(true) {
            int i = this.nextIndex(nextCounter);
            if (i == -1) {
                this.position = i;
                this.throwUnexpected(c);
                throw null;
            }

            nextCounter = i + 1;
            char ch = this.buffer.chars[i];
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                this.position = nextCounter;
                if (ch != c) {
                    this.throwUnexpected(c);
                    throw null;
                }

                return;
            }
        }
    }

    @Override
    public final void ensureCapacity() {
        CharArrayBuffer buffer = this.buffer;
        int offset = this.position;
        // Unread count. With filled 1000 and position 900 it is 100, which is at most 128, so a
        // refill runs. After input ends the threshold is -1, so no refill ever runs again.
        int field = buffer.filled - offset;

        if (field <= this.fillThreshold) {
            this.fill(field);
        }
    }

    // Moves the unread tail to the front of the buffer and reads more input after it.
    public final void fill(int position) {
        char[] fillBuffer = this.buffer.chars;
        if (position != 0) {
            int start = this.position;
            // Copies exactly `position` chars, the unread tail, from the read position to index 0.
            System.arraycopy(fillBuffer, start, fillBuffer, 0, start + position - start);
        }

        int filled = this.buffer.filled;

        // A read may return fewer chars than asked for, so reading repeats until `filled` chars
        // are present or input ends.
        while(position != filled) {
            int read = ((CharReader) this.input.reader).read(fillBuffer, position, filled - position);
            if (read == -1) {
                // On end of input, filled shrinks to the chars actually held, and the -1 threshold
                // stops later refills.
                this.buffer.filled = Math.min(this.buffer.chars.length, position);
                this.fillThreshold = -1;
                break;
            }
            position += read;
        }

        this.position = 0;
    }

    @Override
    public final String consumeStringLiteral(String expected, boolean keySuffix) {
        return null;
    }

    @Override
    public final void appendRange(int fromIndex, int toIndex) {
        this.builder.append(this.buffer.chars, fromIndex, toIndex - fromIndex);
    }

    @Override
    public final String substring(int startIndex, int endIndex) {
        CharArrayBuffer source = this.buffer;
        // The end is clamped to the filled count, so chars past it are never returned.
        return CharArrays.newString(source.chars, startIndex, Math.min(endIndex, source.filled));
    }

    @Override
    public final int nextIndex(int i) {
        CharArrayBuffer buffer = this.buffer;
        if (i < buffer.filled) {
            return i;
        } else {
            this.position = i;
            this.ensureCapacity();
            // After a refill position is 0; the result is 0 only if the refill left chars in the
            // array, otherwise -1.
            return this.position == 0 && buffer.length() != 0 ? 0 : -1;
        }
    }
}
