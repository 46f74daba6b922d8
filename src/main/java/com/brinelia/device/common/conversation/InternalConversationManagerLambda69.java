/*
 * Projects a VaultItemHeader onto its VaultItemRef as a stateless Function1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.VaultItemHeader;

final class InternalConversationManagerLambda69 implements Function1 {
    private static final InternalConversationManagerLambda69 instance = new InternalConversationManagerLambda69();

    private InternalConversationManagerLambda69() {
    }

    @Override
    public Object apply(Object obj) {
        // A null argument passes the cast and then fails with NullPointerException on
        // getVaultItemRef.
        return ((VaultItemHeader) obj).getVaultItemRef();
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
