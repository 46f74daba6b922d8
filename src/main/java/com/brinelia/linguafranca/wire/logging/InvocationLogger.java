/*
 * Receives invocation, cancellation, result and error events keyed by interchange header;
 * ServiceRegistry passes it to every invoker factory it calls.
 */
package com.brinelia.linguafranca.wire.logging;

import com.brinelia.linguafranca.wire.types.InterchangeHeader;

public interface InvocationLogger {
    void logInvocation(InterchangeHeader header, String operationName, Object... parameters);

    void logCancellation(InterchangeHeader header);

    void logResult(InterchangeHeader header, String operationName, Object result);

    void logError(InterchangeHeader header, Throwable t);
}
