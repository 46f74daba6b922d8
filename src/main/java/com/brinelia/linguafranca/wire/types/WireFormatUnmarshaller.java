/*
 * Reads one T value from a reader; collection codecs call it repeatedly until the end marker.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatReader;

import java.io.IOException;

public interface WireFormatUnmarshaller<T> {
    T unmarshal(WireFormatReader reader) throws IOException;
}
