/*
 * Wraps a project Function1 as an RxJava Func1 for use in Observable chains; each element is cast
 * to VaultItemHeader before being applied.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.utils.Function1;

import rx.functions.Func1;

final class InternalVaultManagerLambda59 implements Func1 {
    private final Function1 function;

    InternalVaultManagerLambda59(Function1 function1) {
        this.function = function1;
    }

    @Override
    public Object call(Object obj) {
        return this.function.apply((VaultItemHeader) obj);
    }
}
