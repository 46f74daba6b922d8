/*
 * Func1 that binds a manager and a VaultItemRef, then forwards each emitted Pair with that ref to
 * manager.synchronizeRefPair. Both references are fixed at creation, so each distinct ref needs
 * its own instance from lambdaFactory$.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda36 implements Func1 {
    private final InternalConversationMessageManager manager;
    /**
     * This ref stays the same for every element the instance maps.
     */
    private final VaultItemRef ref;

    private InternalConversationMessageManagerLambda36(final InternalConversationMessageManager manager, final VaultItemRef ref) {
        this.manager = manager;
        this.ref = ref;
    }

    @Override
    public Object call(final Object o) {
        // The ref is passed first and the cast Pair second. An element that is not a Pair fails
        // with ClassCastException.
        return manager.synchronizeRefPair(ref, (Pair)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager, final VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda36(manager, ref);
    }
}
