/*
 * Rx success callback for a deletion: it casts the emitted value to Boolean and hands it, with the
 * stored promise, to the static VaultLocalServiceImpl.onDeleted.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class VaultLocalServiceImplLambda7 implements Action1 {
    private final PromiseResult result;

    VaultLocalServiceImplLambda7(PromiseResult promiseResult) {
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda7(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // A non-Boolean emission throws ClassCastException here, while null passes through the
        // cast.
        VaultLocalServiceImpl.onDeleted(this.result, (Boolean) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda7(promiseResult);
    }
}
