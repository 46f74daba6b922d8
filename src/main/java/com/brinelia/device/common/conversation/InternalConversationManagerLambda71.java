/*
 * Combines a fixed Triple with each RendezvousResponse by calling the static
 * InternalConversationManager._lambda$null$38, exposed as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousResponse;
import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda71 implements Func1 {
    /**
     * Only the Triple is captured, and no manager reference is held because the target method is
     * static.
     */
    private final Triple triple;

    private InternalConversationManagerLambda71(Triple triple) {
        this.triple = triple;
    }

    @Override
    public Object call(Object obj) {
        return InternalConversationManager._lambda$null$38(this.triple, (RendezvousResponse) obj);
    }

    public static Func1 lambdaFactory$(Triple triple) {
        return new InternalConversationManagerLambda71(triple);
    }
}
