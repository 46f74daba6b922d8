/*
 * Holds a Pair and, for each VaultItemRef applied, calls the static
 * InternalRendezvousManager._lambda$null$158 with that Pair followed by the reference.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;

final class InternalRendezvousManagerLambda74 implements Function1 {
    private final Pair pair;

    private InternalRendezvousManagerLambda74(Pair pair) {
        this.pair = pair;
    }

    private static Function1 getLambda(Pair pair) {
        return new InternalRendezvousManagerLambda74(pair);
    }

    @Override
    public Object apply(Object obj) {
        // The Pair is fixed at construction; only the VaultItemRef varies per call, and it is cast
        // without a check.
        return InternalRendezvousManager._lambda$null$158(this.pair, (VaultItemRef) obj);
    }

    public static Function1 lambdaFactory$(Pair pair) {
        return new InternalRendezvousManagerLambda74(pair);
    }
}
