/*
 * Unwraps a RendezvousResponsesResult to its getResponses() value as a stateless Function1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousResponsesResult;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda79 implements Function1 {
    private static final InternalConversationManagerLambda79 instance = new InternalConversationManagerLambda79();

    private InternalConversationManagerLambda79() {
    }

    @Override
    public Object apply(Object obj) {
        // Only the responses are returned, and other parts of the result, such as its sequence
        // value, are dropped at this step.
        return ((RendezvousResponsesResult) obj).getResponses();
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
