package com.brinelia.device.android;

import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Date;
import java.util.Map;

/** Converts the public item metadata to and from its wire form; ItemMetadata's constructor is package-private. */
public final class ItemConverter {

    private ItemConverter() {
    }

    public static UtcDateTime toUTCDateTime(Date date) {
        return UtcDateTime.fromJavaDate(date);
    }

    public static ItemMetadata toItemMetadata(Map<String, String> metadata, Date created) {
        return new ItemMetadata(metadata, created);
    }
}
