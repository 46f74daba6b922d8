/*
 * Adapts VaultCrypto.decryptVaultItem to an RxJava Func1, casting each element to
 * EncryptedVaultItem and returning the crypto object's result unchanged.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItem;

import rx.functions.Func1;

final class InternalVaultManagerLambda66 implements Func1 {
    private final VaultCrypto crypto;

    InternalVaultManagerLambda66(VaultCrypto vaultCrypto) {
        this.crypto = vaultCrypto;
    }

    @Override
    public Object call(Object obj) {
        return this.crypto.decryptVaultItem((EncryptedVaultItem) obj);
    }
}
