/*
 * Next-value action for the activate flow. Each List the stream emits goes to the static
 * fulfilActivate together with the held PromiseResult.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.List;

import rx.functions.Action1;

final class RendezvousLocalServiceImplLambda24 implements Action1 {
    private final PromiseResult promiseResult;

    private RendezvousLocalServiceImplLambda24(PromiseResult promiseResult) {
        this.promiseResult = promiseResult;
    }

    private static Action1 create(PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda24(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // A raw List cast checks only that the object is a List; the element types are not checked
        // here.
        RendezvousLocalServiceImpl.fulfilActivate(this.promiseResult, (List) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new RendezvousLocalServiceImplLambda24(promiseResult);
    }
}
