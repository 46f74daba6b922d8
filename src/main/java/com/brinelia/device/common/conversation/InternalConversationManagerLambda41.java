/*
 * Exposes the static InternalConversationManager._lambda$conversations$53 as an RxJava Func1 that
 * casts each input to Pair and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda41 implements Func1
{
    /**
     * The adapter is stateless, so this one instance is handed out by every lambdaFactory$ call.
     */
    private static final InternalConversationManagerLambda41 instance;
    
    static {
        instance = new InternalConversationManagerLambda41();
    }
    
    private InternalConversationManagerLambda41() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$conversations$53((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda41.instance;
    }
}
