/*
 * Stateless Func1 that casts each element to Result, passes it to ResultObservable.from and
 * returns what that call produces.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.linguafranca.wire.types.Result;

import rx.functions.Func1;

final class InternalVaultManagerLambda63 implements Func1 {

    InternalVaultManagerLambda63() {
    }

    @Override
    public Object call(Object obj) {
        return ResultObservable.from((Result) obj);
    }
}
