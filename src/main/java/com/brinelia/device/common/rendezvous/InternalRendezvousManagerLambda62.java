/*
 * Binds a Triple to InternalRendezvousManager._lambda$null$188 as a Function1 whose per-call
 * argument is an EncryptedResponderInfo, so one captured Triple can be paired with each responder
 * info that later flows through it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Triple;

final class InternalRendezvousManagerLambda62 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;
    /**
     * Held by reference and reused unchanged by every apply() on this instance.
     */
    private final Triple triple;

    private InternalRendezvousManagerLambda62(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.triple = triple;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda62(internalRendezvousManager, triple);
    }

    @Override
    public Object apply(Object obj) {
        // Order is fixed as Triple then info; the cast to EncryptedResponderInfo is unchecked and
        // throws ClassCastException for any other type.
        return this.internalRendezvousManager._lambda$null$188(this.triple, (EncryptedResponderInfo) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda62(internalRendezvousManager, triple);
    }
}
