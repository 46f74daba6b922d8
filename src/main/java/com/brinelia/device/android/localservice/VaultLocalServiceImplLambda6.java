/*
 * Wraps an Rx Subscription in a Runnable so that running it unsubscribes, which lets cancellation
 * be passed around as a plain task. Each run calls unsubscribe on the same stored subscription.
 */
package com.brinelia.device.android.localservice;

import rx.Subscription;

final class VaultLocalServiceImplLambda6 implements Runnable {
    private final Subscription subscription;

    VaultLocalServiceImplLambda6(Subscription subscription) {
        this.subscription = subscription;
    }

    private static Runnable get$Lambda(Subscription subscription) {
        return new VaultLocalServiceImplLambda6(subscription);
    }

    @Override
    public void run() {
        this.subscription.unsubscribe();
    }

    public static Runnable lambdaFactory$(Subscription subscription) {
        return new VaultLocalServiceImplLambda6(subscription);
    }
}
