/*
 * Turns each VaultItemRef in an RxJava stream into the result of get on one
 * RendezvousSystemVaultManager. A stream of refs thereby becomes a stream of lookups in that
 * vault. A non-VaultItemRef input fails the cast with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda44 implements Func1
{
    /**
     * The vault that every lookup goes to. It is fixed in the constructor.
     */
    private final RendezvousSystemVaultManager vaultManager;
    
    private InternalConversationManagerLambda44(final RendezvousSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }
    
    private static Func1 create(final RendezvousSystemVaultManager rendezvousSystemVaultManager) {
        return new InternalConversationManagerLambda44(rendezvousSystemVaultManager);
    }
    
    @Override
    public Object call(final Object o) {
        return this.vaultManager.get((VaultItemRef)o);
    }
    
    /**
     * Builds a new adapter per call, since each one captures its own vault manager.
     */
    public static Func1 lambdaFactory$(final RendezvousSystemVaultManager rendezvousSystemVaultManager) {
        return new InternalConversationManagerLambda44(rendezvousSystemVaultManager);
    }
}
