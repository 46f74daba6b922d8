/*
 * Holds an item's raw bytes, keeping and returning the given array itself, so changes through
 * either reference are shared.
 */
package com.brinelia.device.android;

public final class ItemValue {
    private final byte[] mValue;

    public ItemValue(byte[] escrowValue) {
        mValue = escrowValue;
    }

    public byte[] getBytes() {
        return mValue;
    }
}
