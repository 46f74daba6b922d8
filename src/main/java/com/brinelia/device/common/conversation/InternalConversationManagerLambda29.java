/*
 * Binds an InternalConversationManager and one VaultItemRef into a Func1. Each Quadruple element
 * is passed, with that fixed ref, to the manager's _lambda$synchronize$36. That method's result is
 * returned as the operator's output.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalConversationManagerLambda29 implements Func1 {
    private final InternalConversationManager conversationManager;
    /**
     * Fixed per instance, so every Quadruple processed here is paired with the same ref.
     */
    private final VaultItemRef ref;

    private InternalConversationManagerLambda29(InternalConversationManager conversationManager, VaultItemRef ref) {
        this.conversationManager = conversationManager;
        this.ref = ref;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager, VaultItemRef ref) {
        return new InternalConversationManagerLambda29(conversationManager, ref);
    }

    @Override
    public Object call(Object obj) {
        // Only the Quadruple is cast; a different element type throws ClassCastException.
        return this.conversationManager._lambda$synchronize$36(this.ref, (Quadruple) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager, VaultItemRef ref) {
        // Each call builds a fresh instance holding the given manager and ref.
        return new InternalConversationManagerLambda29(conversationManager, ref);
    }
}
