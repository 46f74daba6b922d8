/*
 * Rx error callback for a deletion: it casts the emitted object to Throwable and passes it with
 * the stored promise to the service's onDeleteError, so the failure reaches that promise. Unlike
 * the success callback, it keeps the service instance, because onDeleteError is called on an
 * instance rather than statically.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class VaultLocalServiceImplLambda8 implements Action1 {
    private final VaultLocalServiceImpl service;
    private final PromiseResult result;

    VaultLocalServiceImplLambda8(VaultLocalServiceImpl vaultLocalServiceImpl, PromiseResult promiseResult) {
        this.service = vaultLocalServiceImpl;
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(VaultLocalServiceImpl vaultLocalServiceImpl, PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda8(vaultLocalServiceImpl, promiseResult);
    }

    @Override
    public void call(Object obj) {
        this.service.onDeleteError(this.result, (Throwable) obj);
    }

    public static Action1 lambdaFactory$(VaultLocalServiceImpl vaultLocalServiceImpl, PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda8(vaultLocalServiceImpl, promiseResult);
    }
}
