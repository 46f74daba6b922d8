/*
 * A stateless raw Func1 that casts each value to Result, passes it to ResultObservable.from and
 * returns the output; any non-Result input throws ClassCastException.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.linguafranca.wire.types.Result;

import rx.functions.Func1;

final class InternalVaultManagerLambda25 implements Func1 {

    InternalVaultManagerLambda25() {}

    @Override
    public Object call(Object o) {
        return ResultObservable.from((Result) o);
    }
}
