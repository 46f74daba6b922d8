/*
 * Converts each VaultItem in an RxJava stream into a conversation descriptor through
 * ConversationConverter.toConversationDesc.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda6 implements Func1
{
    /**
     * Stateless, so one instance is built at class load and reused by every lambdaFactory$ caller.
     */
    private static final InternalConversationManagerLambda6 instance;
    
    static {
        instance = new InternalConversationManagerLambda6();
    }
    
    private InternalConversationManagerLambda6() {
    }
    
    @Override
    public Object call(final Object o) {
        return ConversationConverter.toConversationDesc((VaultItem)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda6.instance;
    }
}
