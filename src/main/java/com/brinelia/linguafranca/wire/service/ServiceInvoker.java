/*
 * Handles calls for one named service: ServiceRegistry keys invokers by getServiceName, and invoke
 * gets the call's interchange header, a reader over its payload and a Responder for replying.
 */
package com.brinelia.linguafranca.wire.service;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Responder;

import java.io.IOException;

public interface ServiceInvoker {
    String getServiceName();
    void invoke(InterchangeHeader interchangeHeader, WireFormatReader reader, Responder responder) throws IOException;
    void cancel(InterchangeHeader interchangeHeader);
}
