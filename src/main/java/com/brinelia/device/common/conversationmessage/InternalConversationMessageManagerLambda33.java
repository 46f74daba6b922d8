/*
 * Func1 that passes each emitted ConversationKeys value, together with a VaultItemRef fixed at
 * creation, to the static InternalConversationMessageManager.synchronizeKeys and returns that
 * method's result unchanged.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.conversation.ConversationKeys;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda33 implements Func1 {
    /**
     * The same ref is reused for every element this instance handles.
     */
    private final VaultItemRef ref;

    private InternalConversationMessageManagerLambda33(final VaultItemRef ref) {
        this.ref = ref;
    }

    @Override
    public Object call(final Object o) {
        // No manager instance is held because synchronizeKeys is static.
        return InternalConversationMessageManager.synchronizeKeys(ref, (ConversationKeys)o);
    }

    public static Func1 lambdaFactory$(final VaultItemRef ref) {
        return new InternalConversationMessageManagerLambda33(ref);
    }
}
