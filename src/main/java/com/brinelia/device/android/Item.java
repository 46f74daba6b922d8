/*
 * Abstract base for a stored item that pairs a reference, string metadata and raw bytes. A newly
 * created item has a null reference until setRef supplies one, while items built from server data
 * carry one from the start. Metadata is changed in place through putMetadata, and getMetadataAsMap
 * hands out a copy instead.
 */
package com.brinelia.device.android;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class Item<R extends ItemRef> {
    private R mRef;
    private final ItemMetadata mMetadata;
    private final ItemValue mValue;

    /*
        Creating a new Item
     */
    protected Item(byte[] value) {
        // Fresh metadata starts empty and takes the current time as its creation date.
        this(new ItemMetadata(), value);
    }

    protected Item(ItemMetadata metadata, byte[] value) {
        this(null, metadata, value);
    }

    /*
        Received from server initialisation.  bytes are not yet parsed.
     */
    protected Item(R ref, ItemMetadata metadata, byte[] value) {
        mRef = ref;
        mMetadata = metadata;
        // The array is wrapped as given, and ItemValue keeps that same array rather than a copy.
        mValue = new ItemValue(value);
    }

    public void putMetadata(String key, String value) {
        mMetadata.put(key, value);
    }

    public String getMetadata(String key) {
        return mMetadata.get(key);
    }

    protected ItemMetadata getAllMetadata() {
        return mMetadata;
    }

    public Map<String, String> getMetadataAsMap() {

        // Copying means callers who change the returned map leave this item's metadata untouched.
        Map<String, String> copy = new HashMap<String, String>();
        copy.putAll(mMetadata.getMetadataAsMap());

        return copy;
    }

    protected R getRef() {
        return mRef;
    }

    protected void setRef(R ref) {
        mRef = ref;
    }

    protected ItemValue getItemValue() {
        return mValue;
    }

    public Date getCreated() {
        return mMetadata.getCreated();
    }

}
