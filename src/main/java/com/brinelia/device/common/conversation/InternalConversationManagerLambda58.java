/*
 * Exposes the static InternalConversationManager._lambda$responses$73 as an RxJava Func1 that
 * casts each input to Pair and returns the method's result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda58 implements Func1
{
    /**
     * Holds no state, so this single instance is handed out by every lambdaFactory$ call.
     */
    private static final InternalConversationManagerLambda58 instance;
    
    static {
        instance = new InternalConversationManagerLambda58();
    }
    
    private InternalConversationManagerLambda58() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$73((Pair)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda58.instance;
    }
}
