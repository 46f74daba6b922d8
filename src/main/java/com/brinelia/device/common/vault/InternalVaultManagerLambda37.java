/*
 * Adapts a Function1 so it only receives VaultIndexManager values: apply casts its argument and
 * forwards it to the wrapped function, returning that function's result unchanged.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.index.VaultIndexManager;
import com.brinelia.device.common.utils.Function1;

final class InternalVaultManagerLambda37 implements Function1 {
    private final Function1 function;

    private InternalVaultManagerLambda37(final Function1 function) {
        this.function = function;
    }

    public static Function1 lambdaFactory$(final Function1 function) {
        return new InternalVaultManagerLambda37(function);
    }

    @Override public Object apply(final Object o) {
        // An argument that is not a VaultIndexManager fails here with ClassCastException before
        // the wrapped function runs.
        return function.apply((VaultIndexManager) o);
    }
}
