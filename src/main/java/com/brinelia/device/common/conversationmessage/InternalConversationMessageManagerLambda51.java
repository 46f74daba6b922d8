/*
 * Func1 that binds a manager and a VaultItemRef, then forwards each emitted Pair with that ref to
 * manager.messagesRefPair. Both references are final, so each distinct ref needs its own instance
 * from lambdaFactory$.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda51 implements Func1 {
    private final InternalConversationMessageManager manager;
    /**
     * Held for the life of the instance and applied to every element.
     */
    private final VaultItemRef ref;

    private InternalConversationMessageManagerLambda51(final InternalConversationMessageManager manager, final VaultItemRef ref) {
        this.manager = manager;
        this.ref = ref;
    }

    @Override
    public Object call(final Object o) {
        // The ref is passed before the cast Pair. A non-Pair element throws ClassCastException.
        return manager.messagesRefPair(ref, (Pair)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager, final VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda51(manager, ref);
    }
}
