/*
 * Satisfies the wire layer's MetricsCollector contract while recording nothing, so services can
 * report metrics without a real backend.
 */
package com.brinelia.device.android.transport;

import com.brinelia.linguafranca.wire.metrics.MetricsCollector;

/**
 * stub for metrics collection
 */
public class NoOpMetricsCollector implements MetricsCollector {

    @Override
    public void mark( final String invocationServiceName, final String operation, final String metricName ) {
        // no op
    }

    @Override
    public Object startTimer( final String invocationServiceName, final String operation, final String metricName ) {
        // The null timer context is passed back into stopTimer, which ignores it, so the null is
        // never dereferenced here.
        return null;
    }

    @Override
    public void stopTimer( final Object contextObj ) {
        // no op
    }

    @Override
    public void updateHistogram(
            final String invocationServiceName, final String operation, final String metricName, final int amount ) {
        // no op
    }
}
