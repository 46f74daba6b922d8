/*
 * Completion action for the list flow. On completion, call passes the held PromiseResult and
 * java.util.Set to the static fulfilList, so no service instance is needed.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.Set;

import rx.functions.Action0;

final class RendezvousLocalServiceImplLambda21 implements Action0 {
    private final PromiseResult promiseResult;
    /**
     * Only the reference given to the factory is kept, so fulfilList sees whatever the set holds
     * when the stream completes.
     */
    private final Set set;

    private RendezvousLocalServiceImplLambda21(PromiseResult promiseResult, Set set) {
        this.promiseResult = promiseResult;
        this.set = set;
    }

    private static Action0 create(PromiseResult promiseResult, Set set) {
        return new RendezvousLocalServiceImplLambda21(promiseResult, set);
    }

    @Override
    public void call() {
        RendezvousLocalServiceImpl.fulfilList(this.promiseResult, this.set);
    }

    public static Action0 lambdaFactory$(PromiseResult promiseResult, Set set) {
        return new RendezvousLocalServiceImplLambda21(promiseResult, set);
    }
}
