/*
 * Packages a deferred call into InternalRendezvousManager as a no-argument Function0: the manager
 * and a Triple are captured at construction, and each apply() call hands that same Triple to
 * _lambda$null$192 and returns whatever it returns.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function0;
import com.brinelia.device.common.utils.Triple;

final class InternalRendezvousManagerLambda58 implements Function0 {
    private final InternalRendezvousManager internalRendezvousManager;
    private final Triple triple;

    private InternalRendezvousManagerLambda58(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.triple = triple;
    }

    private static Function0 getLambda(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda58(internalRendezvousManager, triple);
    }

    @Override
    public Object apply() {
        // Nothing runs until apply() is invoked, and repeated invocations each call the manager
        // again with the same captured Triple.
        return this.internalRendezvousManager._lambda$null$192(this.triple);
    }

    public static Function0 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, Triple triple) {
        return new InternalRendezvousManagerLambda58(internalRendezvousManager, triple);
    }
}
