/*
 * Runnable that subscribes a MultiResultListenerWithChannel to the service. It holds both at
 * construction, and whenever run is called it calls the service's subscribeListener with that
 * listener, so the subscribing happens on whatever thread or at whatever time the Runnable is run.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;

final class RendezvousLocalServiceImplLambda7 implements Runnable {
    private final RendezvousLocalServiceImpl service;
    private final MultiResultListenerWithChannel listener;

    private RendezvousLocalServiceImplLambda7(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        this.service = rendezvousLocalServiceImpl;
        this.listener = multiResultListenerWithChannel;
    }

    private static Runnable create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new RendezvousLocalServiceImplLambda7(rendezvousLocalServiceImpl, multiResultListenerWithChannel);
    }

    @Override
    public void run() {
        // Each run calls subscribeListener again with the same listener, so running the Runnable
        // twice subscribes it twice.
        this.service.subscribeListener(this.listener);
    }

    /**
     * Returns a new Runnable bound to the given service and listener.
     */
    public static Runnable lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new RendezvousLocalServiceImplLambda7(rendezvousLocalServiceImpl, multiResultListenerWithChannel);
    }
}
