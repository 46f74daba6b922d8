/*
 * Keeps an item's string key-value metadata together with a creation date.
 */
package com.brinelia.device.android;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ItemMetadata {
    private final Map<String, String> mMetadataMap;
    private final Date mCreated;

    /**
     * Starts with an empty map and stamps the current time as the creation date.
     */
    ItemMetadata() {
        mMetadataMap = new HashMap<String, String>();
        mCreated = new Date();

    }

    /**
     * The map is stored as given, so later changes made through the caller's map show up here.
     */
    ItemMetadata(Map<String, String> metaData, Date created) {
        mMetadataMap = metaData;
        mCreated = created;
    }

    public void put(String key, String value) {
        mMetadataMap.put(key, value);
    }

    public String get(String key) {
        return mMetadataMap.get(key);
    }

    public Date getCreated() {
        return mCreated;
    }

    Map<String, String> getMetadataAsMap() {
        return mMetadataMap;
    }

    @Override
    public boolean equals(Object other) {
        // Only the map takes part, so two metadata objects with the same entries but different
        // creation dates are equal and hash alike.
        return mMetadataMap.equals(((ItemMetadata) other).mMetadataMap);
    }

    @Override
    public int hashCode() {
        return mMetadataMap.hashCode();
    }
}
