/*
 * Error action for the activate flow. When the stream fails, call hands the held PromiseResult and
 * the Throwable to the service's failActivate, which settles the activate request with that error.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class RendezvousLocalServiceImplLambda25 implements Action1 {
    private final RendezvousLocalServiceImpl service;
    private final PromiseResult promiseResult;

    private RendezvousLocalServiceImplLambda25(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, PromiseResult promiseResult) {
        this.service = rendezvousLocalServiceImpl;
        this.promiseResult = promiseResult;
    }

    private static Action1 create(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda25(rendezvousLocalServiceImpl, promiseResult);
    }

    @Override
    public void call(Object obj) {
        // The cast to Throwable throws ClassCastException for any other object, and then
        // failActivate never runs.
        this.service.failActivate(this.promiseResult, (Throwable) obj);
    }

    public static Action1 lambdaFactory$(RendezvousLocalServiceImpl rendezvousLocalServiceImpl, PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda25(rendezvousLocalServiceImpl, promiseResult);
    }
}
