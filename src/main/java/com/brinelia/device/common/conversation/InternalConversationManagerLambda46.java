/*
 * Passes each RendezvousDescriptor to the static InternalConversationManager._lambda$responses$56
 * and returns its result, so that method can serve as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousDescriptor;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda46 implements Func1
{
    /**
     * No state is captured, so every lambdaFactory$ caller receives this same object.
     */
    private static final InternalConversationManagerLambda46 instance;
    
    static {
        instance = new InternalConversationManagerLambda46();
    }
    
    private InternalConversationManagerLambda46() {
    }
    
    @Override
    public Object call(final Object o) {
        return InternalConversationManager._lambda$responses$56((RendezvousDescriptor)o);
    }
    
    public static Func1 lambdaFactory$() {
        return InternalConversationManagerLambda46.instance;
    }
}
