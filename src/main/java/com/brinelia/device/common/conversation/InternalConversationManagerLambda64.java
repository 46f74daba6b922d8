/*
 * Extracts the response from a RendezvousResponseWithSequenceValue as a stateless Function1,
 * returning only what getResponse() yields.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousResponseWithSequenceValue;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda64 implements Function1 {
    /**
     * Apply reads no fields, so this one instance serves every caller of lambdaFactory$.
     */
    private static final InternalConversationManagerLambda64 instance = new InternalConversationManagerLambda64();

    private InternalConversationManagerLambda64() {
    }

    @Override
    public Object apply(Object obj) {
        return ((RendezvousResponseWithSequenceValue) obj).getResponse();
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
