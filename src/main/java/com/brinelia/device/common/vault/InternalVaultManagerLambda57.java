/*
 * Presents a VaultIndexManager as an Iterable, so code that takes an Iterable can walk the index
 * through the manager's own iterator.
 */
package com.brinelia.device.common.vault;

import com.brinelia.device.common.index.VaultIndexManager;

import java.util.Iterator;

final  class InternalVaultManagerLambda57 implements Iterable {
    private final VaultIndexManager manager;

    private InternalVaultManagerLambda57(final VaultIndexManager manager) {
        this.manager = manager;
    }

    public static Iterable lambdaFactory$(final VaultIndexManager manager) {
        return new InternalVaultManagerLambda57(manager);
    }

    @Override public Iterator iterator() {
        // Each call asks the manager again instead of caching one iterator, so every loop over
        // this Iterable gets whatever getIterator returns at that time.
        return manager.getIterator();
    }
}
