/*
 * Shared stateless Func1 that turns a wire Result into an Observable by handing it to
 * ResultObservable.from.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.linguafranca.wire.types.Result;

import rx.functions.Func1;

final class InternalVaultManagerLambda50 implements Func1 {
    private static final InternalVaultManagerLambda50 instance = new InternalVaultManagerLambda50();

    private InternalVaultManagerLambda50() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override public Object call(final Object result) {
        // Any value that is not a Result throws ClassCastException here instead of producing an
        // Observable.
        return ResultObservable.from((Result) result);
    }
}
