/*
 * A stateless raw Func1 that maps each VaultItemQueryResults to its getResults() value inside an
 * Rx chain.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemQueryResults;

import rx.functions.Func1;

final class InternalVaultManagerLambda17 implements Func1 {

    InternalVaultManagerLambda17() {}

    @Override
    public Object call(Object o) {
        return ((VaultItemQueryResults) o).getResults();
    }
}
