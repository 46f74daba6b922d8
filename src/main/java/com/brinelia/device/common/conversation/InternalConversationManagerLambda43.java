/*
 * Exposes the static InternalConversationManager._lambda$conversations$55 as an RxJava Func1 that
 * casts each input to Pair and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda43 implements Func1
{
    /**
     * Holds no state, so a single shared instance serves all callers of lambdaFactory$.
     */
    private static final InternalConversationManagerLambda43 instance;
    
    static {
        instance = new InternalConversationManagerLambda43();
    }
    
    private InternalConversationManagerLambda43() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$conversations$55((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda43.instance;
    }
}
