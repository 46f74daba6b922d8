/*
 * Wraps an RxJava Subscription in a Runnable so that ending it can be handed to code that only
 * knows how to run tasks.
 */
package com.brinelia.device.android.localservice;

import rx.Subscription;

final class ConversationMessageLocalServiceImplLambda6 implements Runnable {
    /**
     * The subscription to end; it is fixed when the Runnable is created.
     */
    private final Subscription subscription;

    private ConversationMessageLocalServiceImplLambda6(Subscription subscription) {
        this.subscription = subscription;
    }

    private static Runnable get$Lambda(Subscription subscription) {
        return new ConversationMessageLocalServiceImplLambda6(subscription);
    }

    @Override
    public void run() {
        // Stops delivery to that subscription's subscriber at the moment run is called.
        this.subscription.unsubscribe();
    }

    public static Runnable lambdaFactory$(Subscription subscription) {
        return new ConversationMessageLocalServiceImplLambda6(subscription);
    }
}
