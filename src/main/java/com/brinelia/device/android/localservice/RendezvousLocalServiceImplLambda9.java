/*
 * Turns an rx Subscription into a Runnable, so cancelling it can be handed to anything that runs
 * Runnables.
 */
package com.brinelia.device.android.localservice;

import rx.Subscription;

final class RendezvousLocalServiceImplLambda9 implements Runnable {
    private final Subscription subscription;

    private RendezvousLocalServiceImplLambda9(Subscription subscription) {
        this.subscription = subscription;
    }

    private static Runnable create(Subscription subscription) {
        return new RendezvousLocalServiceImplLambda9(subscription);
    }

    @Override
    public void run() {
        // Each call to run calls unsubscribe again. A null subscription throws
        // NullPointerException here.
        this.subscription.unsubscribe();
    }

    public static Runnable lambdaFactory$(Subscription subscription) {
        return new RendezvousLocalServiceImplLambda9(subscription);
    }
}
