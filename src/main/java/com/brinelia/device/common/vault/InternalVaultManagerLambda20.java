/*
 * Bridges the project's Function1 to RxJava's raw Func1: each value is cast to VaultItemHeader,
 * then the wrapped function is applied and its result returned.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.utils.Function1;

import rx.functions.Func1;

final class InternalVaultManagerLambda20 implements Func1 {
    private final Function1 function;

    InternalVaultManagerLambda20(Function1 function) {
        this.function = function;
    }

    @Override
    public Object call(Object o) {
        return function.apply((VaultItemHeader) o);
    }
}
