/*
 * Adapts the static InternalRendezvousManager.createRendezvousFromPairAlt to RxJava's Func1, so an
 * operator can map each emitted Pair through it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda9 implements Func1 {

    /**
     * Being stateless, a single shared instance is enough.
     */
    private static final InternalRendezvousManagerLambda9 instance = new InternalRendezvousManagerLambda9();

    private InternalRendezvousManagerLambda9() {}

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager
                .createRendezvousFromPairAlt((Pair) pair);
    }

    public static Func1 of() {
        return instance;
    }
}
