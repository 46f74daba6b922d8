package com.brinelia.device.android.vault;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinelia.device.android.ItemRef;

/**
 * An opaque reference to an item in the Vault. The VaultItemRef is a sequence of bytes;
 * its constructor from bytes is package-private, so clients cannot construct one.
 *
 * @see ItemRef
 */
public final class VaultItemRef extends ItemRef {

    /**
     * VaultItemRef Constructor, only accessible within this package.
     *
     * @param bytes An opaque reference specific to this VaultItem.
     */
    VaultItemRef(byte[] bytes) {
        super(bytes);
    }


    /**
     * A constructor used by the Parcelable creator.
     *
     * @param in A serialized VaultItemRef
     */
    protected VaultItemRef(Parcel in) {
        super(in);
    }

    /* ***************************************************************
     * Parcelable interface implementation
     *
     * @see Parcelable
     * @see Parcelable.Creator
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    /*
     * Parcelable.Creator<ItemRef>
     */
    public static final Parcelable.Creator<ItemRef> CREATOR = new Parcelable.Creator<ItemRef>() {
        @Override
        public VaultItemRef createFromParcel(Parcel source) {
            return new VaultItemRef(source);
        }

        @Override
        public VaultItemRef[] newArray(int size) {
            return new VaultItemRef[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
