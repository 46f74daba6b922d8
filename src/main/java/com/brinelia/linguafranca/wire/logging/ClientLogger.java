/*
 * Receives client-side call events keyed by interchange header; ClientCalls reports
 * parameter-writing failures and each decoded reply through logResult.
 */
package com.brinelia.linguafranca.wire.logging;

import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Result;

public interface ClientLogger {
    void logInvocation(InterchangeHeader header, String operationName, Object... parameters);

    void logCancellation(InterchangeHeader header);

    void logResult(InterchangeHeader header, Result<?> result);
}
