/*
 * Wraps a registerListener call in a Runnable, so the registration happens on whichever thread
 * later runs it rather than at construction. The ConversationLocalServiceImpl, a ByteSequence and
 * a MultiResultListenerWithChannel are captured, and run passes the last two to registerListener
 * on the instance.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;

final class ConversationLocalServiceImplLambda5 implements Runnable {

    private final ConversationLocalServiceImpl impl;

    private final ByteSequence sequence;

    /**
     * Stored as given; this class never reads or checks it, it only forwards it.
     */
    private final MultiResultListenerWithChannel channel;

    private ConversationLocalServiceImplLambda5(final ConversationLocalServiceImpl impl, final ByteSequence sequence, final MultiResultListenerWithChannel channel) {
        this.impl = impl;
        this.sequence = sequence;
        this.channel = channel;
    }

    private static Runnable get(final ConversationLocalServiceImpl impl, final ByteSequence sequence, final MultiResultListenerWithChannel channel) {
        return new ConversationLocalServiceImplLambda5(impl, sequence, channel);
    }

    /**
     * Returns nothing, so any outcome rests with registerListener; running the same object twice
     * calls registerListener twice with identical arguments.
     */
    @Override
    public void run() {
        this.impl.registerListener(this.sequence, this.channel);
    }

    public static Runnable lambdaFactory$(final ConversationLocalServiceImpl impl, final ByteSequence sequence, final MultiResultListenerWithChannel channel) {
        return get(impl, sequence, channel);
    }
}
