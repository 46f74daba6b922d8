package com.brinelia.device.android.localservice;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Subscription;

final class VaultLocalServiceImplLambda6 implements Runnable {
    private final Subscription subscription;

    private VaultLocalServiceImplLambda6(Subscription subscription) {
        this.subscription = subscription;
    }

    private static Runnable get$Lambda(Subscription subscription) {
        return new VaultLocalServiceImplLambda6(subscription);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.subscription.unsubscribe();
    }

    public static Runnable lambdaFactory$(Subscription subscription) {
        return new VaultLocalServiceImplLambda6(subscription);
    }
}
