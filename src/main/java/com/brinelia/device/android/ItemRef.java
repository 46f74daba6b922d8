/*
 * Wraps an opaque byte array as an item reference that Android can carry in a Parcel. Equality and
 * hashing follow the array contents rather than its identity, and toString gives the Base64 text.
 */
package com.brinelia.device.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Arrays;

public class ItemRef implements Parcelable {
    private byte[] mItemRef;


    protected ItemRef(byte[] ref) {
            mItemRef = ref;
    }

    public byte[] getRef() {
        return mItemRef;
    }

    @Override
    public String toString() {
        // Base64.DEFAULT wraps long output across lines and ends the text with a newline.
        return Base64.encodeToString(mItemRef, Base64.DEFAULT);
    }

    @Override
    public boolean equals(Object other) {
        return Arrays.equals(this.mItemRef, ((ItemRef)other).mItemRef);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.mItemRef);
    }

    protected ItemRef(Parcel in) {
        // Reads the length first so the array can be sized before readByteArray fills it,
        // mirroring the length-then-bytes order in writeToParcel.
        mItemRef = new byte[in.readInt()];
        in.readByteArray(mItemRef);
    }


    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(this.mItemRef.length);
         dest.writeByteArray(this.mItemRef);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ItemRef> CREATOR = new Parcelable.Creator<ItemRef>() {
        @Override
        public ItemRef createFromParcel(Parcel in) {
            return new ItemRef(in);
        }

        @Override
        public ItemRef[] newArray(int size) {
            return new ItemRef[size];
        }
    };


}
