/*
 * Function1 that hands each RequesterKeys it receives to
 * InternalRendezvousManager._lambda$null$150, capturing only the manager so the keys can be
 * supplied later by whatever invokes it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda78 implements Function1 {
    private final InternalRendezvousManager internalRendezvousManager;

    private InternalRendezvousManagerLambda78(InternalRendezvousManager internalRendezvousManager) {
        this.internalRendezvousManager = internalRendezvousManager;
    }

    private static Function1 getLambda(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda78(internalRendezvousManager);
    }

    @Override
    public Object apply(Object obj) {
        // The argument is cast to RequesterKeys unchecked, so any other type throws
        // ClassCastException before the manager runs.
        return this.internalRendezvousManager._lambda$null$150((RequesterKeys) obj);
    }

    public static Function1 lambdaFactory$(InternalRendezvousManager internalRendezvousManager) {
        return new InternalRendezvousManagerLambda78(internalRendezvousManager);
    }
}
