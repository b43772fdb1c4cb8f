/*
 * Iterates an arithmetic progression of chars or ints from start toward end by step, including end
 * itself. kind records which constructor ran: 0 makes next box a char, and 1 makes it box an int
 * through nextInt. hasMore turns false once end has been returned, and cursor starts at end when
 * the range is empty, so the next call throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class RangeIterator implements Iterator, KMappedMarker {
    public final int kind;
    public boolean hasMore;
    public int cursor;
    public final int end;
    public final int step;

    public RangeIterator(char start, char end, int step) {
        this.kind = 0;
        boolean inRange;
        this.step = step;
        this.end = end;
        // A positive step needs start <= end, and any other step needs start >= end; for example,
        // 'a' to 'c' with step 1 yields a, b, c, while 'c' to 'a' with step 1 yields nothing.
        if (step > 0 ? start <= end : start >= end) {
            inRange = true;
        } else {
            inRange = false;
        }
        this.hasMore = inRange;
        int firstValue = inRange ? start : end;
        this.cursor = firstValue;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.hasMore;
            default:
                return this.hasMore;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0: {
                int current = this.cursor;
                // Reaching end returns it once and clears hasMore; a later call on an exhausted or
                // empty iterator throws NoSuchElementException here.
                if (current == this.end) {
                    if (!this.hasMore) {
                        throw new NoSuchElementException();
                    }
                    this.hasMore = false;
                } else {
                    this.cursor = this.step + current;
                }
                return (char) current;
            }
            default:
                return nextInt();
        }
    }
    /**
     * Same stepping as the char branch of next, but the value is not converted to char. For
     * example, start 5, end 3, step 1 leaves cursor 3 with hasMore false, so the first call
     * throws.
     */
    public int nextInt() {
        int current = this.cursor;
        if (current == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
            return current;
        }
        this.cursor = this.step + current;
        return current;
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * kind 1 routes next through nextInt, so values come back as boxed ints.
     */
    public RangeIterator(int start, int end, int step) {
        this.kind = 1;

        this.step = step;
        this.end = end;

        // Whether the range holds at least one value for the direction of the step
        boolean hasNextValue = (step > 0) ? (start <= end) : (start >= end);

        // If no next value exists, initialize pointer to the limit to prevent further iteration
        this.hasMore = hasNextValue;
        this.cursor = hasNextValue ? start : end;
    }
}
