/*
 * Binds both an InternalConversationManager and one VaultItemRef into a Func1. Each Pair element
 * is passed, together with that fixed ref, to the manager's _lambda$synchronize$30. The method's
 * result becomes the operator's output.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationManagerLambda24 implements Func1 {
    private final InternalConversationManager conversationManager;
    /**
     * Fixed per instance, so every Pair handled by this Func1 is paired with the same ref.
     */
    private final VaultItemRef ref;

    private InternalConversationManagerLambda24(InternalConversationManager conversationManager, VaultItemRef ref) {
        this.conversationManager = conversationManager;
        this.ref = ref;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager, VaultItemRef ref) {
        return new InternalConversationManagerLambda24(conversationManager, ref);
    }

    @Override
    public Object call(Object obj) {
        // Only the Pair is cast; the ref was typed when the instance was built.
        return this.conversationManager._lambda$synchronize$30(this.ref, (Pair) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager, VaultItemRef ref) {
        // Each call creates a new instance holding both arguments.
        return new InternalConversationManagerLambda24(conversationManager, ref);
    }
}
