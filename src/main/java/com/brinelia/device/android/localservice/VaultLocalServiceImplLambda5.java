/*
 * Adapts an item deletion to the service's WithPromise callback shape. The item's byte sequence is
 * stored up front. When doWithPromise later receives an authorized API and a promise, it forwards
 * all three to the service's deleteItem. This class never completes the promise itself; it only
 * passes it on.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.PromiseResult;

final class VaultLocalServiceImplLambda5 implements AbstractLocalService.WithPromise {
    private final VaultLocalServiceImpl service;
    private final ByteSequence sequence;

    VaultLocalServiceImplLambda5(VaultLocalServiceImpl vaultLocalServiceImpl, ByteSequence byteSequence) {
        this.service = vaultLocalServiceImpl;
        this.sequence = byteSequence;
    }

    private static AbstractLocalService.WithPromise get$Lambda(VaultLocalServiceImpl vaultLocalServiceImpl, ByteSequence byteSequence) {
        return new VaultLocalServiceImplLambda5(vaultLocalServiceImpl, byteSequence);
    }

    @Override
    public void doWithPromise(AuthorizedApi api, PromiseResult result) {
        this.service.deleteItem(this.sequence, api, result);
    }

    /**
     * Returns a new instance per call and stores the sequence reference exactly as given.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(VaultLocalServiceImpl vaultLocalServiceImpl, ByteSequence byteSequence) {
        return new VaultLocalServiceImplLambda5(vaultLocalServiceImpl, byteSequence);
    }
}
