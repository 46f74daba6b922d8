/*
 * Wraps a byte-array reference as an ItemRef subtype that Android can parcel, with ItemRef doing
 * all reading and writing.
 */
package com.brinelia.device.android.rendezvous;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinelia.device.android.ItemRef;

public final class RendezvousRef extends ItemRef {

    /**
     * Package-private, so only this package can build one from raw bytes.
     */
    RendezvousRef(byte[] ref) {
        super(ref);
    }

    protected RendezvousRef(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Declared as a Creator of ItemRef but builds RendezvousRef instances.
     */
    public static final Parcelable.Creator<ItemRef> CREATOR = new Parcelable.Creator<ItemRef>() {
        @Override
        public RendezvousRef createFromParcel(Parcel in) {
            return new RendezvousRef(in);
        }

        @Override
        public RendezvousRef[] newArray(int size) {
            return new RendezvousRef[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
