/*
 * Stateless Function1 that feeds an RxJava Observable to the static
 * InternalRendezvousManager._lambda$null$161 and returns its result; one shared instance serves
 * every lambdaFactory$ call.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

import rx.Observable;

final class InternalRendezvousManagerLambda72 implements Function1 {
    private static final InternalRendezvousManagerLambda72 instance = new InternalRendezvousManagerLambda72();

    private InternalRendezvousManagerLambda72() {
    }

    @Override
    public Object apply(Object obj) {
        return InternalRendezvousManager._lambda$null$161((Observable) obj);
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
