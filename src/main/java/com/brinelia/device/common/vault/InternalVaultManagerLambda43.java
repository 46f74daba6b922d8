/*
 * Shared stateless Func1 that flattens a wire Sequence into an Observable emitting each of its
 * elements in iteration order.
 */
package com.brinelia.device.common.vault;

import com.brinelia.linguafranca.wire.types.Sequence;

import rx.Observable;
import rx.functions.Func1;

final class InternalVaultManagerLambda43 implements Func1 {
    private static final InternalVaultManagerLambda43 instance = new InternalVaultManagerLambda43();

    private InternalVaultManagerLambda43() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override public Object call(final Object sequence) {
        // The Sequence is used through its Iterable form; an empty Sequence yields an Observable
        // that completes without emitting.
        return Observable.from((Iterable) (Sequence) sequence);
    }
}
