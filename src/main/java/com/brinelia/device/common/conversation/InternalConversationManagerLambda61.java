/*
 * Adapts one InternalConversationManager's _lambda$null$70 method to the project's Function1
 * interface. Each apply casts its argument to ConversationDescriptor and returns the method's
 * result, so any other type fails with ClassCastException.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;
import com.brinelia.device.common.utils.Function1;

final /* synthetic */ class InternalConversationManagerLambda61 implements Function1
{
    /**
     * The manager that every apply goes to. It is fixed in the constructor.
     */
    private final InternalConversationManager manager;
    
    private InternalConversationManagerLambda61(final InternalConversationManager manager) {
        this.manager = manager;
    }
    
    private static Function1 create(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda61(internalConversationManager);
    }
    
    @Override
    public Object apply(final Object o) {
        return this.manager._lambda$null$70((ConversationDescriptor)o);
    }
    
    /**
     * Creates a fresh adapter on each call, because each one binds its own manager.
     */
    public static Function1 lambdaFactory$(final InternalConversationManager internalConversationManager) {
        return new InternalConversationManagerLambda61(internalConversationManager);
    }
}
