package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class VaultLocalServiceImplLambda7 implements Action1 {
    private final PromiseResult result;

    private VaultLocalServiceImplLambda7(PromiseResult promiseResult) {
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda7(promiseResult);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        VaultLocalServiceImpl._lambda$null$136(this.result, (Boolean) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new VaultLocalServiceImplLambda7(promiseResult);
    }
}
