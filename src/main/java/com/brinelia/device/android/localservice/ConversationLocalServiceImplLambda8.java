/*
 * Wraps a removeListeners call in a Runnable, so the removal happens on whichever thread later
 * runs it, not at construction. The ConversationLocalServiceImpl and an InterchangeHeader are
 * captured, and run passes the header to removeListeners on that instance.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.InterchangeHeader;

final class ConversationLocalServiceImplLambda8 implements Runnable {

    private final ConversationLocalServiceImpl impl;

    /**
     * Stored as given and forwarded unchanged; this class never reads it.
     */
    private final InterchangeHeader header;

    private ConversationLocalServiceImplLambda8(final ConversationLocalServiceImpl impl, final InterchangeHeader header) {
        this.impl = impl;
        this.header = header;
    }

    private static Runnable get(final ConversationLocalServiceImpl impl, final InterchangeHeader header) {
        return new ConversationLocalServiceImplLambda8(impl, header);
    }

    /**
     * Returns nothing; running the object twice calls removeListeners twice with the same header.
     */
    @Override
    public void run() {
        this.impl.removeListeners(this.header);
    }

    public static Runnable lambdaFactory$(final ConversationLocalServiceImpl impl, final InterchangeHeader header) {
        return get(impl, header);
    }
}
