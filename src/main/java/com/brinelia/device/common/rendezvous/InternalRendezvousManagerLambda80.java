/*
 * Binds a manager and a RequesterKeys value into a no-argument Function0, so that the call to
 * handleRequesterKeys is put off until apply runs.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Function0;

final class InternalRendezvousManagerLambda80 implements Function0 {

    private final InternalRendezvousManager manager;
    private final RequesterKeys keys;

    private InternalRendezvousManagerLambda80(InternalRendezvousManager manager, RequesterKeys keys) {
        this.manager = manager;
        this.keys = keys;
    }

    @Override
    public Object apply() {
        // Each apply call makes the call again with the same captured keys, and returns whatever
        // the manager method returns.
        return manager.handleRequesterKeys(keys);
    }

    /**
     * Returns a new object on every call, because each one captures its own pair of arguments.
     */
    public static Function0 of(InternalRendezvousManager manager, RequesterKeys keys) {
        return new InternalRendezvousManagerLambda80(manager, keys);
    }
}
