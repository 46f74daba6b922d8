/*
 * Packages a service, a ByteSequence and a MultiResultListenerWithChannel as a Runnable; running
 * it calls service._lambda$addListener$91 with the two bound values. Nothing happens at
 * construction, so whoever schedules the Runnable decides when and on which thread that call
 * happens.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;

final class ConversationMessageLocalServiceImplLambda5 implements Runnable {
    /**
     * Instance whose _lambda$addListener$91 is called each time run executes.
     */
    private final ConversationMessageLocalServiceImpl service;
    /**
     * Bound at creation; every run passes this same sequence.
     */
    private final ByteSequence sequence;
    /**
     * The listener object passed on unchanged each time run executes.
     */
    private final MultiResultListenerWithChannel listener;

    private ConversationMessageLocalServiceImplLambda5(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        this.service = conversationMessageLocalServiceImpl;
        this.sequence = byteSequence;
        this.listener = multiResultListenerWithChannel;
    }

    private static Runnable get$Lambda(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new ConversationMessageLocalServiceImplLambda5(conversationMessageLocalServiceImpl, byteSequence, multiResultListenerWithChannel);
    }

    @Override
    public void run() {
        // Running it more than once repeats the call with identical arguments; nothing here guards
        // against that.
        this.service._lambda$addListener$91(this.sequence, this.listener);
    }

    public static Runnable lambdaFactory$(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new ConversationMessageLocalServiceImplLambda5(conversationMessageLocalServiceImpl, byteSequence, multiResultListenerWithChannel);
    }
}
