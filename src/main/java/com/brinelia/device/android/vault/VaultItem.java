package com.brinelia.device.android.vault;

import com.brinelia.device.android.Item;
import com.brinelia.device.android.ItemMetadata;
import com.brinelia.device.android.Utils;

/**
 * @see Item
 */
public final class VaultItem extends Item<VaultItemRef> {

    /**
     * Creates and empty VaultItem, with no ref or metadata.
     *
     * @param value The body of the item.
     */
    public VaultItem(byte[] value) {
        super(value);
    }

    /**
     * Creates and empty VaultItem, with no ref or metadata.
     *
     * @param value The string value.
     */
    public VaultItem(String value) {
        this(Utils.textToBytes(value));
    }

    /**
     * A package access constructor for an item that already has a ref and metadata.
     *
     * @param vaultItemRef The ref.
     * @param metadata The metadata.
     * @param value The item value.
     */
    VaultItem(VaultItemRef vaultItemRef, ItemMetadata metadata, byte[] value) {
        super(vaultItemRef, metadata, value);
    }

    /**
     * Sets the ref of this item.
     */
    void setVaultItemRef(VaultItemRef vaultItemRef) {
        super.setRef(vaultItemRef);
    }

    public VaultItemRef getVaultItemRef() {
        return super.getRef();
    }



    @Override
    public String toString() {
        return new String(getItemValue().getBytes());
    }

    public byte[] getValueBytes() {
        return getItemValue().getBytes();
    }
}
