/*
 * Adapts a Result into a ResultObservable as an RxJava Func1, so it can be passed to operators
 * such as map or flatMap.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.linguafranca.wire.types.Result;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda34 implements Func1
{
    /**
     * The function keeps no state, so one shared instance serves every caller.
     */
    private final static InternalRendezvousManagerLambda34 instance = new InternalRendezvousManagerLambda34();

    private InternalRendezvousManagerLambda34() {}

    @Override
    public Object call(final Object result) {
        return ResultObservable.from((Result) result);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
