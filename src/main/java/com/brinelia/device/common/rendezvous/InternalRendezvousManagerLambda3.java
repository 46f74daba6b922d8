/*
 * Keeps one String and, on each call, hands it with the argument cast to Pair to the static
 * InternalRendezvousManager._lambda$create$137, returning that result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda3 implements Func1 {

    private final String value;

    private InternalRendezvousManagerLambda3(final String value) {
        this.value = value;
    }

    @Override
    public Object call(final Object pair) {
        // The held String goes first and the Pair second, and every call through this instance
        // reuses the same String.
        return InternalRendezvousManager._lambda$create$137(this.value, (Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final String value) {
        return new InternalRendezvousManagerLambda3(value);
    }
}
