/*
 * Freezes a manager, a Triple and an EncryptedResponderInfo into a no-argument Function0 so the
 * call _lambda$null$187(triple, info) can run later. Because apply() takes no input, everything
 * the call needs must be supplied when the object is built through lambdaFactory$ or getLambda.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.device.common.utils.Function0;
import com.brinelia.device.common.utils.Triple;

final class InternalRendezvousManagerLambda63 implements Function0 {
    private final InternalRendezvousManager internalRendezvousManager;
    private final Triple triple;
    /**
     * Captured next to the Triple; unlike InternalRendezvousManagerLambda62, which receives the
     * EncryptedResponderInfo per call, here it is fixed once at construction.
     */
    private final EncryptedResponderInfo encryptedResponderInfo;

    private InternalRendezvousManagerLambda63(InternalRendezvousManager internalRendezvousManager, Triple triple, EncryptedResponderInfo encryptedResponderInfo) {
        this.internalRendezvousManager = internalRendezvousManager;
        this.triple = triple;
        this.encryptedResponderInfo = encryptedResponderInfo;
    }

    private static Function0 getLambda(InternalRendezvousManager internalRendezvousManager, Triple triple, EncryptedResponderInfo encryptedResponderInfo) {
        return new InternalRendezvousManagerLambda63(internalRendezvousManager, triple, encryptedResponderInfo);
    }

    @Override
    public Object apply() {
        // Each apply() repeats the same call with the same two captured arguments and returns the
        // manager's result as is.
        return this.internalRendezvousManager._lambda$null$187(this.triple, this.encryptedResponderInfo);
    }

    public static Function0 lambdaFactory$(InternalRendezvousManager internalRendezvousManager, Triple triple, EncryptedResponderInfo encryptedResponderInfo) {
        return new InternalRendezvousManagerLambda63(internalRendezvousManager, triple, encryptedResponderInfo);
    }
}
