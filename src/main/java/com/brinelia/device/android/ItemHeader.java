/*
 * Pairs a reference of any type with an item's metadata, without the value. getItemMetadata
 * returns the live object, so its put changes this header, while getMetadataAsMap returns a
 * separate copy.
 */
package com.brinelia.device.android;

import java.util.HashMap;
import java.util.Map;

public class ItemHeader<T> {
    private final T mRef;
    private final ItemMetadata mItemMetadata;

    protected ItemHeader(T ref, ItemMetadata itemMetadata) {
        mRef = ref;
        mItemMetadata = itemMetadata;
    }

    public T getRef() {
        return mRef;
    }

    public ItemMetadata getItemMetadata() {
        return mItemMetadata;
    }

    public Map<String, String> getMetadataAsMap() {
        Map<String, String> copy = new HashMap<String, String>();
        copy.putAll(mItemMetadata.getMetadataAsMap());

        return copy;
    }

}
