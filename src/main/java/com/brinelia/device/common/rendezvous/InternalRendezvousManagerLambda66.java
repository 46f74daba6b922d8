/*
 * Wraps InternalRendezvousManager._lambda$null$181 as a Function1 that takes a ResponderKeys; only
 * the manager is captured, so one instance can be applied to many different keys.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda66 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;

    private InternalRendezvousManagerLambda66(InternalRendezvousManager internalRendezvousManager) {
        this.internalRendezvousManager = internalRendezvousManager;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda66(internalRendezvousManager);
    }

    @Override
    public Object apply(Object obj) {
        // The cast to ResponderKeys is unchecked, so a wrong type throws ClassCastException here
        // instead of inside the manager.
        return this.internalRendezvousManager._lambda$null$181((ResponderKeys) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda66(internalRendezvousManager);
    }
}
