/*
 * Binds one Rendezvous.Interface into a Function1 whose apply calls its create method with a
 * RendezvousCreationInfo and returns what create returns.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.Rendezvous;
import com.brinelia.common.RendezvousCreationInfo;
import com.brinelia.device.common.utils.Function1;

final class InternalRendezvousManagerLambda83 implements Function1 {

    /**
     * Captured at construction and used by every apply call on this object.
     */
    private final Rendezvous.Interface rendezvousInterface;

    private InternalRendezvousManagerLambda83(Rendezvous.Interface rendezvousInterface) {
        this.rendezvousInterface = rendezvousInterface;
    }

    @Override
    public Object apply(Object rendezvousCreationInfo) {
        // An argument of any other type throws ClassCastException before create is reached.
        return rendezvousInterface.create((RendezvousCreationInfo) rendezvousCreationInfo);
    }

    /**
     * Returns a new wrapper on each call, because each one must hold its own interface.
     */
    public static Function1 of(final Rendezvous.Interface rendezvousInterface) {
        return new InternalRendezvousManagerLambda83(rendezvousInterface);
    }

}
