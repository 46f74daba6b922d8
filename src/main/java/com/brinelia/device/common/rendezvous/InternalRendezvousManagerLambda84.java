/*
 * Captures a Pair, a wire-format Set and a RendezvousResponseCountLimit, then hands each
 * EncryptedResponderInfo given to apply, together with those three, to the static
 * InternalRendezvousManager.handleEncryptedResponder. The captured values stay the same across
 * calls, so one wrapper applies the same pair, set and limit to every responder info it receives.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.Set;

final class InternalRendezvousManagerLambda84 implements Function1 {

    private final Pair pair;
    private final Set set;
    private final RendezvousResponseCountLimit responseCountLimit;

    private InternalRendezvousManagerLambda84(Pair pair, Set set, RendezvousResponseCountLimit responseCountLimit) {
        this.pair = pair;
        this.set = set;
        this.responseCountLimit = responseCountLimit;
    }

    @Override
    public Object apply(Object encryptedResponderInfo) {
        // Arguments go in the order pair, set, limit, then the cast responder info; a wrong input
        // type throws ClassCastException.
        return InternalRendezvousManager.handleEncryptedResponder(pair, set, responseCountLimit, (EncryptedResponderInfo) encryptedResponderInfo);
    }

    public static Function1 of(Pair pair, Set set, RendezvousResponseCountLimit responseCountLimit) {
        return new InternalRendezvousManagerLambda84(pair, set, responseCountLimit);
    }
}
