/*
 * Func1 that turns a passphrase string into responder keys using the RendezvousCrypto captured
 * when the function is created.
 */
package com.brinelia.device.common.rendezvous;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda38 implements Func1
{
    private final RendezvousCrypto crypto;

    private InternalRendezvousManagerLambda38(final RendezvousCrypto crypto) {
        this.crypto = crypto;
    }

    private static Func1 get$Lambda(final RendezvousCrypto crypto) {
        return new InternalRendezvousManagerLambda38(crypto);
    }

    @Override
    public Object call(final Object passphrase) {
        return crypto.generateResponderKeys((String) passphrase);
    }

    /**
     * Unlike the stateless adapters, each call builds a new instance bound to the given crypto
     * object.
     */
    public static Func1 lambdaFactory$(final RendezvousCrypto crypto) {
        return new InternalRendezvousManagerLambda38(crypto);
    }
}
