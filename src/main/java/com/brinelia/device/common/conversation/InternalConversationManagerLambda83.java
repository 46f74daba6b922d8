/*
 * Projects a VaultItemHeader onto its VaultItemRef as a stateless RxJava Func1, matching the
 * Function1 adapter that does the same.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda83 implements Func1 {
    private static final InternalConversationManagerLambda83 instance = new InternalConversationManagerLambda83();

    private InternalConversationManagerLambda83() {
    }

    @Override
    public Object call(Object obj) {
        // A null argument fails with NullPointerException on this call.
        return ((VaultItemHeader) obj).getVaultItemRef();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
