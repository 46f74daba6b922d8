/*
 * Binds a manager and a VaultItemRef into a Function1 that passes each Long to _lambda$null$35,
 * with the bound reference first and the Long second.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda80 implements Function1 {
    private final InternalConversationManager manager;
    private final VaultItemRef vaultItemRef;

    private InternalConversationManagerLambda80(InternalConversationManager internalConversationManager, VaultItemRef vaultItemRef) {
        this.manager = internalConversationManager;
        this.vaultItemRef = vaultItemRef;
    }

    @Override
    public Object apply(Object obj) {
        // The cast is to the boxed Long, so a null argument reaches the manager method as null
        // instead of failing here.
        return this.manager._lambda$null$35(this.vaultItemRef, (Long) obj);
    }

    public static Function1 lambdaFactory$(InternalConversationManager manager, VaultItemRef vaultItemRef) {
        return new InternalConversationManagerLambda80(manager, vaultItemRef);
    }
}
