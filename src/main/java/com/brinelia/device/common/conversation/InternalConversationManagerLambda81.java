/*
 * Reads the sequence value from a RendezvousResponsesResult as a stateless Function1, the
 * counterpart of the adapter that reads getResponses().
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousResponsesResult;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda81 implements Function1 {
    private static final InternalConversationManagerLambda81 instance = new InternalConversationManagerLambda81();

    private InternalConversationManagerLambda81() {
    }

    @Override
    public Object apply(Object obj) {
        // A null argument fails here with NullPointerException.
        return ((RendezvousResponsesResult) obj).getSequenceValue();
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
