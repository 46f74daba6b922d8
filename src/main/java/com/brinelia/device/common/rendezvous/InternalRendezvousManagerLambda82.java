/*
 * Adapts RendezvousCreateValidator.validateCreate to Function1, so a RendezvousCreateResult can be
 * handed to the validator from a chain of Function1 steps.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousCreateResult;
import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda82 implements Function1 {

    /**
     * Holds no state, so every of() call returns this same instance.
     */
    private static final InternalRendezvousManagerLambda82 instance = new InternalRendezvousManagerLambda82();

    private InternalRendezvousManagerLambda82() {}

    @Override
    public Object apply(final Object rendezvousCreateResult) {
        // The validator sees only the cast result; any other input type throws ClassCastException
        // here.
        return RendezvousCreateValidator.validateCreate((RendezvousCreateResult) rendezvousCreateResult);
    }

    public static Function1 of() {
        return instance;
    }
}
