/*
 * Stateless Func1 that flattens a List into an Observable emitting its elements one by one in list
 * order.
 */
package com.brinelia.device.common.vault;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class InternalVaultManagerLambda69 implements Func1 {

    InternalVaultManagerLambda69() {
    }

    @Override
    public Object call(Object obj) {
        return Observable.from((List) obj);
    }
}
