package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ParcelableTriplet extends ParcelableBase
{
    public static final Parcelable.Creator<ParcelableTriplet> CREATOR = new IndexedCreator(14);
    public final long timestamp;
    public final ImmutableBytes firstBytes;
    public final ImmutableBytes secondBytes;
    public final ImmutableBytes thirdBytes;

    /**
     * Each array is null-checked before its length is read. Only the ImmutableBytes wrappers are
     * stored.
     */
    public ParcelableTriplet(final long timestamp, final byte[] firstBytes, final byte[] secondBytes,
            final byte[] thirdBytes)
    {
        Require.notNull(firstBytes);
        final ImmutableBytes first = ImmutableBytes.copyOf(firstBytes.length, firstBytes);
        Require.notNull(secondBytes);
        final ImmutableBytes second = ImmutableBytes.copyOf(secondBytes.length, secondBytes);
        Require.notNull(thirdBytes);
        final ImmutableBytes third = ImmutableBytes.copyOf(thirdBytes.length, thirdBytes);
        this.timestamp = timestamp;
        this.firstBytes = first;
        this.secondBytes = second;
        this.thirdBytes = third;
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if(!(obj instanceof ParcelableTriplet)) return false;
        final ParcelableTriplet triplet = (ParcelableTriplet) obj;
        return timestamp == triplet.timestamp && ErrorReporter.equal(firstBytes,
                triplet.firstBytes) && ErrorReporter.equal(secondBytes,
                triplet.secondBytes) && ErrorReporter.equal(thirdBytes, triplet.thirdBytes);
    }

    @Override
    public final int hashCode()
    {
        // timestamp is boxed into a Long so all four fields feed one array hash, the same four
        // that equals compares.
        return Arrays.hashCode(new Object[]{timestamp, firstBytes, secondBytes, thirdBytes});
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        final int objectHeader = SharedStatics.beginObject(dest, 20293);
        // The field 1 header declares 8 bytes, the size of the long written next. Fields 2 to 4
        // carry the byte arrays in order.
        SharedStatics.writeHeader(dest, 1, 8);
        dest.writeLong(timestamp);
        SharedStatics.writeBytes(dest, 2, firstBytes.toBytes());
        SharedStatics.writeBytes(dest, 3, secondBytes.toBytes());
        SharedStatics.writeBytes(dest, 4, thirdBytes.toBytes());
        // Closes the object using the position returned by beginObject.
        SharedStatics.finishObject(dest, objectHeader);
    }
}
