package com.brinelia.linguafranca.wire.types;

/**
 * A subscription's listener on the service side, with the return channel its results go back on.
 */
public class MultiResultListenerWithChannel<T> implements MultiResultListener<T> {

    private final ByteSequence returnChannelId;
    private final MultiResultListener<T> listener;

    public MultiResultListenerWithChannel(ByteSequence returnChannelId, MultiResultListener<T> listener) {
        this.returnChannelId = returnChannelId;
        this.listener = listener;
    }

    public ByteSequence getReturnChannelId() {
        return returnChannelId;
    }

    @Override
    public void accept(Result<T> result) {
        listener.accept(result);
    }
}
