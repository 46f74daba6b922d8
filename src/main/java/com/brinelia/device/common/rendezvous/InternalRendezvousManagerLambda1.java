/*
 * Wraps one RendezvousCrypto as an untyped rx Func1: call casts its argument to String and returns
 * that crypto object's generateRequesterKeys result for it.
 */
package com.brinelia.device.common.rendezvous;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda1 implements Func1 {

    private final RendezvousCrypto crypto;

    private InternalRendezvousManagerLambda1(final RendezvousCrypto crypto) {
        this.crypto = crypto;
    }

    @Override
    public Object call(final Object name) {
        // A non-String argument throws ClassCastException here, before the crypto object is
        // reached.
        return this.crypto.generateRequesterKeys((String) name);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final RendezvousCrypto crypto) {
        return new InternalRendezvousManagerLambda1(crypto);
    }
}
