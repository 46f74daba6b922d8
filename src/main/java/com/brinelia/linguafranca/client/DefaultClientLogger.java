/*
 * Writes debug-level log lines for client invocations, cancellations and results, after copying
 * the header's return channel id, correlation id, service name and operation name into the SLF4J
 * MDC so the logging backend can attach them to each line. When debug is disabled, each method
 * does nothing, not even the MDC update.
 */
package com.brinelia.linguafranca.client;

import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DefaultClientLogger implements ClientLogger {

    public static final String RETURN_CHANNEL_ID_KEY = "returnChannelId";
    public static final String CORRELATION_ID_KEY = "correlationId";
    public static final String SERVICE_NAME_KEY = "serviceName";
    public static final String OPERATION_NAME_KEY = "operationName";

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * MDC values are per thread and are not removed here, so they stay on the calling thread after
     * the log call until the next call overwrites the same four keys.
     */
    private void putContext(InterchangeHeader header) {
        MDC.put(RETURN_CHANNEL_ID_KEY, header.getReturnChannelId().toString());
        MDC.put(CORRELATION_ID_KEY, header.getCorrelationId().toString());
        MDC.put(SERVICE_NAME_KEY, header.getServiceName());
        MDC.put(OPERATION_NAME_KEY, header.getOperationName());
    }

    @Override
    public void logInvocation(InterchangeHeader header, String format, Object... arguments) {
        // Checking first also skips putContext, so the header getters and toString calls cost
        // nothing while debug is off.
        if (log.isDebugEnabled()) {
            putContext(header);
            log.debug(format, arguments);
        }
    }

    @Override
    public void logCancellation(InterchangeHeader header) {
        if (log.isDebugEnabled()) {
            putContext(header);
            log.debug("Cancelling operation {}.{}", header.getServiceName(), header.getOperationName());
        }
    }

    @Override
    public void logResult(InterchangeHeader header, Result<?> result) {
        if (log.isDebugEnabled()) {
            putContext(header);
            log.debug("Returning result: {}", result);
        }
    }
}
