/*
 * Stateless Func1 that treats a wire-type Set as an Iterable and emits each member as a separate
 * Observable item.
 */
package com.brinelia.device.common.vault;

import com.brinelia.linguafranca.wire.types.Set;

import rx.Observable;
import rx.functions.Func1;

final class InternalVaultManagerLambda65 implements Func1 {

    InternalVaultManagerLambda65() {
    }

    @Override
    public Object call(Object obj) {
        return Observable.from((Iterable) (Set) obj);
    }
}
