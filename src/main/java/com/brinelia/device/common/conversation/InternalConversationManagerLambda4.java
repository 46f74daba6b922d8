/*
 * Maps each VaultItemHeader in an RxJava stream to its VaultItemRef. Input of any other type fails
 * the cast with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda4 implements Func1
{
    /**
     * The mapping keeps no state, so every lambdaFactory$ caller gets this one object.
     */
    private static final InternalConversationManagerLambda4 instance;
    
    static {
        instance = new InternalConversationManagerLambda4();
    }
    
    private InternalConversationManagerLambda4() {
    }
    
    @Override
    public Object call(final Object o) {
        return ((VaultItemHeader)o).getVaultItemRef();
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda4.instance;
    }
}
