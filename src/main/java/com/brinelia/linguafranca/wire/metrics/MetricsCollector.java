/*
 * Records counts, timings and message-size histograms per service, operation and message type;
 * startTimer returns an opaque handle that is later passed to stopTimer.
 */
package com.brinelia.linguafranca.wire.metrics;

public interface MetricsCollector {
    void mark(String serviceName, String operationName, String messageType);

    Object startTimer(String serviceName, String operationName, String messageType);

    void stopTimer(Object handle);

    void updateHistogram(String serviceName, String operationName, String messageType, int messageSize);
}
