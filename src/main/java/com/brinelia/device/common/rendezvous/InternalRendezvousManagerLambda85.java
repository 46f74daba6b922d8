package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousResponderInfo;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;

/**
 * Binds a manager instance, a Pair and a string into a Function1 whose apply calls that manager's
 * handleResponderInfo with the pair, the string and the given RendezvousResponderInfo.
 */
final class InternalRendezvousManagerLambda85 implements Function1 {

    private final InternalRendezvousManager manager;
    private final Pair pair;
    private final String s;

    private InternalRendezvousManagerLambda85(InternalRendezvousManager manager, Pair pair, String s) {
        this.manager = manager;
        this.pair = pair;
        this.s = s;
    }

    @Override
    public Object apply(Object responderInfo) {
        // The only part that changes from call to call is the cast responder info; the pair and
        // string stay fixed for this object.
        return manager.handleResponderInfo(pair, s, (RendezvousResponderInfo) responderInfo);
    }

    /**
     * Builds a new wrapper each time, because every one captures its own three values.
     */
    public static Function1 of(InternalRendezvousManager m, Pair pair, String s) {
        return new InternalRendezvousManagerLambda85(m, pair, s);
    }
}
