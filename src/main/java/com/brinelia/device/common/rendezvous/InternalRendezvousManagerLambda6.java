/*
 * Adapts InternalRendezvousManager._lambda$create$142 to RxJava's Func1 so it can be handed to
 * Observable operators; only the manager is captured, and the per-call argument comes from
 * whatever invokes call().
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda6 implements Func1 {
    private final InternalRendezvousManager internalRendezvousManager;

    private InternalRendezvousManagerLambda6(InternalRendezvousManager internalRendezvousManager) {
        this.internalRendezvousManager = internalRendezvousManager;
    }

    private static Func1 getLambda(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda6(internalRendezvousManager);
    }

    @Override
    public Object call(Object obj) {
        // The incoming object is cast to Pair without a check, so any other type fails here with a
        // ClassCastException, while null passes the cast and reaches the manager unchanged.
        return this.internalRendezvousManager._lambda$create$142((Pair) obj);
    }

    public static Func1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda6(internalRendezvousManager);
    }
}
