/*
 * Captures a string and passes it, along with each RequesterKeys given to apply, to the static
 * InternalRendezvousManager.lookupRequesterKeys.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda86 implements Function1 {

    private final String s;

    private InternalRendezvousManagerLambda86(String s) {
        this.s = s;
    }

    @Override
    public Object apply(Object requesterKeys) {
        // The captured string goes first and the cast keys second.
        return InternalRendezvousManager.lookupRequesterKeys(s, (RequesterKeys) requesterKeys);
    }

    public static Function1 of(String s) {
        return new InternalRendezvousManagerLambda86(s);
    }
}
