package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Stand-in for Google Play services' AbstractSafeParcelable (Google's repository only): a
 * Parcelable written in the SafeParcel layout, with no file descriptors in its contents.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
