/*
 * Adapts the static InternalRendezvousManager.createRendezvousFromPair to RxJava's Func1, so an
 * operator can map each emitted Pair through it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda8 implements Func1 {

    /**
     * The class holds no state, so this one shared instance serves every caller.
     */
    private static final InternalRendezvousManagerLambda8 instance = new InternalRendezvousManagerLambda8();

    private InternalRendezvousManagerLambda8() {}

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager
                .createRendezvousFromPair((Pair) pair);
    }

    public static Func1 of() {
        return instance;
    }
}
