/*
 * Stateless Func1 that maps a VaultItemHeader to the VaultItemRef it reports, turning a header
 * stream into a ref stream. The factory returns a single shared instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda38 implements Func1 {


    private InternalConversationMessageManagerLambda38() {
    }

    @Override
    public Object call(final Object o) {
        // A non-header element throws ClassCastException, and a null element throws
        // NullPointerException at the getter call.
        return ((VaultItemHeader)o).getVaultItemRef();
    }

    /**
     * Built once when the class initialises and never replaced.
     */
    private static final InternalConversationMessageManagerLambda38 instance = new InternalConversationMessageManagerLambda38();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
