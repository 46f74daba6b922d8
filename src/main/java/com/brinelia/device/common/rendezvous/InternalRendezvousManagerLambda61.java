/*
 * Binds a Triple to InternalRendezvousManager._lambda$null$190 as a one-argument Function1 over
 * ResponderKeys; the manager and Triple are fixed at construction while the keys arrive with each
 * call.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Triple;

final class InternalRendezvousManagerLambda61 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;
    private final Triple triple;

    private InternalRendezvousManagerLambda61(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.triple = triple;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda61(internalRendezvousManager, triple);
    }

    @Override
    public Object apply(Object obj) {
        // The argument is cast to ResponderKeys unchecked, so a different type throws
        // ClassCastException before the manager is reached; the captured Triple always comes first
        // in the argument order.
        return this.internalRendezvousManager._lambda$null$190(this.triple, (ResponderKeys) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda61(internalRendezvousManager, triple);
    }
}
