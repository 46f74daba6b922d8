/*
 * Turns Rendezvous.Interface.respond into a Function1 over RendezvousResponse, capturing the
 * interface so a pipeline can later send a response through it and get back whatever respond
 * returns.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.Rendezvous;
import com.brinelia.common.RendezvousResponse;
import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda65 implements Function1 {
    private final Rendezvous.Interface rendezvousInterface;

    private InternalRendezvousManagerLambda65(Rendezvous.Interface rendezvousInterface) {
        this.rendezvousInterface = rendezvousInterface;
    }

    private static Function1 getLambda(Rendezvous.Interface rendezvousInterface) {
        return new InternalRendezvousManagerLambda65(rendezvousInterface);
    }

    @Override
    public Object apply(Object obj) {
        // The argument is cast to RendezvousResponse without a check; the result is returned
        // untouched, and anything respond throws propagates out of apply().
        return this.rendezvousInterface.respond((RendezvousResponse) obj);
    }

    public static Function1 lambdaFactory$(Rendezvous.Interface rendezvousInterface) {
        return new InternalRendezvousManagerLambda65(rendezvousInterface);
    }
}
