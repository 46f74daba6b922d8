/*
 * Shared stateless Function1 that turns an Exception into an rx Observable which emits no items
 * and only signals that error.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.utils.Function1;

import rx.Observable;

final class InternalVaultManagerLambda38 implements Function1 {
    private static final InternalVaultManagerLambda38 instance = new InternalVaultManagerLambda38();

    private InternalVaultManagerLambda38() {
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }

    @Override public Object apply(final Object o) {
        // Input that is not an Exception throws ClassCastException here instead of becoming an
        // error Observable.
        return Observable.error((Exception) o);
    }
}
