/*
 * Adapts the static InternalRendezvousManager.observableToResult to the project's Function1,
 * taking an RxJava Observable and returning the method's result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

import rx.Observable;

final class InternalRendezvousManagerLambda81 implements Function1 {

    /**
     * This object captures nothing, so one shared instance is enough.
     */
    private static final InternalRendezvousManagerLambda81 instance = new InternalRendezvousManagerLambda81();

    private InternalRendezvousManagerLambda81() {}

    @Override
    public Object apply(Object quidObservable) {
        return InternalRendezvousManager
                .observableToResult((Observable) quidObservable);
    }

    public static Function1 of() {
        return instance;
    }

}
