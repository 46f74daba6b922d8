/*
 * Wraps a conversation's byte reference in the shared ItemRef type and makes it Parcelable;
 * reading and writing both delegate to ItemRef, so ItemRef decides the parcel layout.
 */
package com.brinelia.device.android.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinelia.device.android.ItemRef;

/**
 * Reference to a conversation.
 */
public final class ConversationRef extends ItemRef {

    /**
     * Package-private, so only code in this package can build a reference from raw bytes.
     */
    ConversationRef(final byte[] ref) {
        super(ref);
    }

    protected ConversationRef(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Typed as a creator of ItemRef, but every instance it builds is a ConversationRef read
     * through the parcel constructor.
     */
    public static final Parcelable.Creator<ItemRef> CREATOR = new Parcelable.Creator<ItemRef>() {
        @Override
        public ConversationRef createFromParcel(Parcel in) {
            return new ConversationRef(in);
        }

        @Override
        public ConversationRef[] newArray(int size) {
            return new ConversationRef[size];
        }
    };
}
