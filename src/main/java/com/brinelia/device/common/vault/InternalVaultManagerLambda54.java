/*
 * Adapts a Function1 into an rx Func1 that accepts VaultItemHeader values, so the wrapped function
 * can be used as an rx operator.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.utils.Function1;

import rx.functions.Func1;

final  class InternalVaultManagerLambda54 implements Func1 {
    private final Function1 function;

    private InternalVaultManagerLambda54(final Function1 function) {
        this.function = function;
    }

    public static Func1 lambdaFactory$(final Function1 function) {
        return new InternalVaultManagerLambda54(function);
    }

    @Override public Object call(final Object vaultItemHeader) {
        // The cast limits input to VaultItemHeader; the wrapped function's result is returned
        // without change.
        return function.apply((VaultItemHeader) vaultItemHeader);
    }
}
