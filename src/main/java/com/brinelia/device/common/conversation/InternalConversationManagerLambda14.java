/*
 * A Func1 that pairs one fixed key String with each VaultItemHeader and hands both to the static
 * InternalConversationManager._lambda$list$26, returning its result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda14 implements Func1 {
    /**
     * Set once per instance, so every element is processed with the same key passed to
     * lambdaFactory$.
     */
    private final String key;

    private InternalConversationManagerLambda14(String key) {
        this.key = key;
    }

    private static Func1 get$Lambda(String key) {
        return new InternalConversationManagerLambda14(key);
    }

    @Override
    public Object call(Object obj) {
        return InternalConversationManager._lambda$list$26(this.key, (VaultItemHeader) obj);
    }

    public static Func1 lambdaFactory$(String key) {
        return new InternalConversationManagerLambda14(key);
    }
}
