/*
 * Applies the static InternalConversationManager._lambda$null$44 to each VaultItemRef as a
 * stateless RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalConversationManagerLambda77 implements Func1 {
    /**
     * Nothing is captured, so this one shared instance is reused by every caller.
     */
    private static final InternalConversationManagerLambda77 instance = new InternalConversationManagerLambda77();

    private InternalConversationManagerLambda77() {
    }

    @Override
    public Object call(Object obj) {
        return InternalConversationManager._lambda$null$44((VaultItemRef) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
