/*
 * Exposes the static InternalConversationManager._lambda$conversations$50 as an RxJava Func1 that
 * casts each input to Pair and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda38 implements Func1
{
    /**
     * No state is held, so this single instance is shared by every lambdaFactory$ caller.
     */
    private static final InternalConversationManagerLambda38 instance;
    
    static {
        instance = new InternalConversationManagerLambda38();
    }
    
    private InternalConversationManagerLambda38() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$conversations$50((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda38.instance;
    }
}
