/*
 * Next-value action for the deactivate flow. Each Boolean the stream emits is passed, with the
 * held PromiseResult, to the static fulfilDeactivate.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class RendezvousLocalServiceImplLambda22 implements Action1 {
    private final PromiseResult promiseResult;

    private RendezvousLocalServiceImplLambda22(PromiseResult promiseResult) {
        this.promiseResult = promiseResult;
    }

    private static Action1 create(PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda22(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // The cast makes any non-Boolean emission throw ClassCastException; a null emission passes
        // the cast and reaches fulfilDeactivate as null.
        RendezvousLocalServiceImpl.fulfilDeactivate(this.promiseResult, (Boolean) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda22(promiseResult);
    }
}
