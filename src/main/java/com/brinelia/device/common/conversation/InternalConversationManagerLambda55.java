/*
 * Passes each ConversationDescriptor to the static
 * InternalConversationManager._lambda$responses$69 and returns its result, so that method can be
 * used as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda55 implements Func1
{
    /**
     * Captures nothing, so every caller of lambdaFactory$ receives this same shared object.
     */
    private static final InternalConversationManagerLambda55 instance;
    
    static {
        instance = new InternalConversationManagerLambda55();
    }
    
    private InternalConversationManagerLambda55() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$69((ConversationDescriptor)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda55.instance;
    }
}
