/*
 * A stateless, shared Func1 that passes each Triple to the static
 * InternalConversationManager._lambda$synchronize$37 and returns its result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda31 implements Func1 {
    private static final InternalConversationManagerLambda31 instance = new InternalConversationManagerLambda31();

    private InternalConversationManagerLambda31() {
    }

    @Override
    public Object call(Object obj) {
        // The static target needs no captured manager, which is why a single instance suffices.
        return InternalConversationManager._lambda$synchronize$37((Triple) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
