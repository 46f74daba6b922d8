/*
 * Wraps a byte reference to a conversation message so it can travel through an Android Parcel,
 * leaving storage and parceling of the bytes to ItemRef.
 */
package com.brinelia.device.android.conversationmessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinelia.device.android.ItemRef;

/**
 * Reference uniquely identifying a conversation message.
 */
public final class ConversationMessageRef extends ItemRef {

    /**
     * Package-private, so only code in this package can build a reference from raw bytes.
     */
    ConversationMessageRef(byte[] ref) {
        super(ref);
    }

    /**
     * Reads what ItemRef.writeToParcel wrote, in the same order.
     */
    protected ConversationMessageRef(Parcel in) {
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
     * Declared as a Creator of ItemRef but builds this subclass, so unparceling yields
     * ConversationMessageRef instances.
     */
    public static final Parcelable.Creator<ItemRef> CREATOR = new Parcelable.Creator<ItemRef>() {
        @Override
        public ConversationMessageRef createFromParcel(Parcel in) {
            return new ConversationMessageRef(in);
        }

        @Override
        public ConversationMessageRef[] newArray(int size) {
            return new ConversationMessageRef[size];
        }
    };
}
