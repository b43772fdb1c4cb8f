/*
 * Immutable value of a timestamp and three byte strings that crosses Android process boundaries as
 * a SafeParcelable. writeToParcel lays out field ids 1 to 4 inside an object header.
 * TripletCreator reads those ids back and builds a new instance through the public constructor, so
 * both sides must agree on the id of each field. Equality and hashing cover all four fields by
 * content.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.protobuf.ByteString;

public final class ParcelableTriplet extends AbstractSafeParcelable
{
    /**
     * Android finds the Parcelable factory through this static CREATOR field when it unmarshals.
     */
    public static final Parcelable.Creator<ParcelableTriplet> CREATOR = new TripletCreator();
    public final long timestamp;
    public final ByteString firstBytes;
    public final ByteString secondBytes;
    public final ByteString thirdBytes;

    /**
     * Each array is null-checked before its length is read. Only the ByteString copies are
     * stored.
     */
    public ParcelableTriplet(final long timestamp, final byte[] firstBytes, final byte[] secondBytes,
            final byte[] thirdBytes)
    {
        // A null array throws NullPointerException, so a parcel that lacks field 2, 3 or 4 fails
        // when TripletCreator builds the object.
        Preconditions.checkNotNull(firstBytes);
        final ByteString first = ByteString.copyFrom(firstBytes, 0, firstBytes.length);
        Preconditions.checkNotNull(secondBytes);
        final ByteString second = ByteString.copyFrom(secondBytes, 0, secondBytes.length);
        Preconditions.checkNotNull(thirdBytes);
        final ByteString third = ByteString.copyFrom(thirdBytes, 0, thirdBytes.length);
        this.timestamp = timestamp;
        this.firstBytes = first;
        this.secondBytes = second;
        this.thirdBytes = third;
    }

    @Override
    public final boolean equals(final Object obj)
    {
        // A null obj fails the instanceof test and returns false.
        if(!(obj instanceof ParcelableTriplet)) return false;
        final ParcelableTriplet triplet = (ParcelableTriplet) obj;
        // ByteString equality compares contents, so two triplets built from equal arrays are
        // equal.
        return timestamp == triplet.timestamp && Objects.equals(firstBytes,
                triplet.firstBytes) && Objects.equals(secondBytes,
                triplet.secondBytes) && Objects.equals(thirdBytes, triplet.thirdBytes);
    }

    @Override
    public final int hashCode()
    {
        // The timestamp is boxed to Long, and the hash combines it with the three ByteString
        // hashes in the same order that equals checks them.
        return Arrays.hashCode(new Object[]{timestamp, firstBytes, secondBytes, thirdBytes});
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // Returns the header position; finishObjectHeader later writes the total size there, so
        // the reader knows where the object ends.
        final int objectHeader = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, timestamp);
        SafeParcelWriter.writeByteArray(dest, 2, firstBytes.toByteArray(), false);
        SafeParcelWriter.writeByteArray(dest, 3, secondBytes.toByteArray(), false);
        SafeParcelWriter.writeByteArray(dest, 4, thirdBytes.toByteArray(), false);
        SafeParcelWriter.finishObjectHeader(dest, objectHeader);
    }

    /** Reads the four fields in any order; unknown fields are skipped. */
    public static final class TripletCreator implements Parcelable.Creator<ParcelableTriplet>
    {
        @Override
        public ParcelableTriplet createFromParcel(final Parcel source)
        {
            // Checks the object header and returns the parcel position where this object's data
            // ends.
            final int end = SafeParcelReader.validateObjectHeader(source);
            // Defaults for fields absent from the parcel: timestamp 0 and null arrays.
            long timestamp = 0;
            byte[] first = null;
            byte[] second = null;
            byte[] third = null;
            while (source.dataPosition() < end)
            {
                final int header = SafeParcelReader.readHeader(source);
                // A repeated id overwrites the earlier value; an unknown id is stepped over using
                // the size in its header.
                switch (SafeParcelReader.getFieldId(header))
                {
                    case 1: timestamp = SafeParcelReader.readLong(source, header); break;
                    case 2: first = SafeParcelReader.createByteArray(source, header); break;
                    case 3: second = SafeParcelReader.createByteArray(source, header); break;
                    case 4: third = SafeParcelReader.createByteArray(source, header); break;
                    default: SafeParcelReader.skipUnknownField(source, header); break;
                }
            }
            // Throws if reading did not stop exactly at end, which catches a size mismatch.
            SafeParcelReader.ensureAtEnd(source, end);
            return new ParcelableTriplet(timestamp, first, second, third);
        }

        @Override
        public ParcelableTriplet[] newArray(final int size)
        {
            // Used when unmarshalling arrays of triplets; every slot starts out null.
            return new ParcelableTriplet[size];
        }
    }
}
