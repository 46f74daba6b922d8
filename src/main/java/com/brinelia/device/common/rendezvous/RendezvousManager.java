/*
 * Declares the asynchronous rendezvous operations, each returning an RxJava Observable; creating,
 * activating, fetching and listing emit RendezvousDesc values whose VaultItemRef then addresses
 * later calls.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.common.VaultItemRef;
import com.brinelia.linguafranca.wire.types.Set;

import rx.Observable;

public interface RendezvousManager {

    Observable<RendezvousDesc> create(String tag, String name, String ownershipPublicKey,
            Set<Integer> duration, RendezvousResponseCountLimit responseCountLimit);

    /**
     * Deactivate and delete report their outcome as a Boolean instead of a descriptor.
     */
    Observable<Boolean> deactivate(VaultItemRef ref);

    Observable<RendezvousDesc> activate(VaultItemRef ref, Set<Integer> duration);

    Observable<RendezvousDesc> get(VaultItemRef ref);

    Observable<VaultItemRef> respond(String tag);

    Observable<RendezvousDesc> list();

    Observable<Boolean> delete(VaultItemRef rendezvousRef);

    Observable<RendezvousDesc> rendezvouses();

}
