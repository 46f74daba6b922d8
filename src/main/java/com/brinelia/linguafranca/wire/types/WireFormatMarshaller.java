/*
 * Writes one T value to a writer; collection codecs call it once per element.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public interface WireFormatMarshaller<T> {
    void marshal(T value, WireFormatWriter writer) throws IOException;
}
