/*
 * Comparator over Long keys that delegates to InternalVaultManager.compareKeys; either argument
 * not being a Long throws ClassCastException.
 */
package com.brinelia.device.common.vault;

import java.util.Comparator;

final class InternalVaultManagerLambda68 implements Comparator {

    InternalVaultManagerLambda68() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return InternalVaultManager.compareKeys((Long) obj, (Long) obj2);
    }
}
