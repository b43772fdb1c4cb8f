/*
 * 128-bit identifier kept as two longs, with value equality, unsigned ordering and a 36-character
 * hyphenated hex text form in 8-4-4-4-12 groups.
 */
package unnamed;

import java.io.Serializable;

import kotlin.text.Charsets;
import kotlin.uuid.UuidKt;

public final class Uuid implements Comparable, Serializable {
    public final long mostSignificantBits;
    public final long leastSignificantBits;
    public static final Uuid NIL = new Uuid(0, 0);

    public Uuid(long mostSignificantBits, long leastSignificantBits) {
        this.mostSignificantBits = mostSignificantBits;
        this.leastSignificantBits = leastSignificantBits;
    }

    @Override
    public final int compareTo(Object o) {
        Uuid other = (Uuid) o;
        // Throws NullPointerException when o is null, before any field is read.
        other.getClass();
        long otherMost = other.mostSignificantBits;
        long thisMost = this.mostSignificantBits;
        if (thisMost != otherMost) {
            // The comparison is unsigned, so a high half with its top bit set sorts after one
            // without it; for example, 0x8000000000000000 ranks above 1.
            return Long.compareUnsigned(thisMost, otherMost);
        }
        return Long.compareUnsigned(this.leastSignificantBits, other.leastSignificantBits);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Uuid)) {
            return false;
        }
        Uuid other = (Uuid) o;
        long otherMost = other.mostSignificantBits;
        return this.mostSignificantBits == otherMost && this.leastSignificantBits == other.leastSignificantBits;
    }

    @Override
    public final int hashCode() {
        // Folds the XOR of the two halves to an int, so two identifiers whose halves are swapped
        // share a hash.
        return Long.hashCode(this.mostSignificantBits ^ this.leastSignificantBits);
    }

    @Override
    public final String toString() {
        byte[] bytes = new byte[36];
        long most = this.mostSignificantBits;
        // Each call writes two hex digits per byte in its range, so bytes 0 to 4 here fill
        // positions 0 to 7, before the hyphen at 8.
        UuidKt.formatBytesInto(most, bytes, 0, 0, 4);
        bytes[8] = '-';
        UuidKt.formatBytesInto(most, bytes, 9, 4, 6);
        bytes[13] = '-';
        UuidKt.formatBytesInto(most, bytes, 14, 6, 8);
        bytes[18] = '-';
        long least = this.leastSignificantBits;
        UuidKt.formatBytesInto(least, bytes, 19, 0, 2);
        bytes[23] = '-';
        UuidKt.formatBytesInto(least, bytes, 24, 2, 8);
        return new String(bytes, Charsets.US_ASCII);
    }
}
