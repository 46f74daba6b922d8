/*
 * Captures a wire Set and a Pair and applies the static InternalRendezvousManager._lambda$null$168
 * to each RendezvousDescriptor it is given, holding the Set and Pair constant across calls.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.Set;

final class InternalRendezvousManagerLambda70 implements Function1 {
    private final Set set;
    private final Pair pair;

    private InternalRendezvousManagerLambda70(Set set, Pair pair) {
        this.set = set;
        this.pair = pair;
    }

    private static Function1 getLambda(Set set, Pair pair) {
        return new InternalRendezvousManagerLambda70(set, pair);
    }

    @Override
    public Object apply(Object obj) {
        // No manager instance is needed because the target is static; the descriptor is cast
        // unchecked and passed last, after the Set and Pair.
        return InternalRendezvousManager._lambda$null$168(this.set, this.pair, (RendezvousDescriptor) obj);
    }

    public static Function1 lambdaFactory$(Set set, Pair pair) {
        return new InternalRendezvousManagerLambda70(set, pair);
    }
}
