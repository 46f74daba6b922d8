/*
 * Keeps one wire Set and, on each call, passes it together with the argument cast to Pair to the
 * static InternalRendezvousManager._lambda$activate$169, returning that result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.Set;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda24 implements Func1 {

    private final Set set;

    /**
     * Private, so instances come only from lambdaFactory$, one per Set passed.
     */
    private InternalRendezvousManagerLambda24(final Set set) {
        this.set = set;
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$activate$169(this.set, (Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final Set set) {
        return new InternalRendezvousManagerLambda24(set);
    }
}
