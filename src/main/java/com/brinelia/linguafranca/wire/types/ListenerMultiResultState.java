/*
 * Cancels one listener's share of a subscription. cancel first detaches the given listener from
 * the transport. Only when no listener remains for that subscription id does it drop the
 * subscription, log the cancellation and send the service a cancel message. That message is built
 * in memory as the message header, the interchange header, then an invocation header marked cancel
 * with the transport's app credentials, in the order the writer is called.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.logging.ClientLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A running subscription whose results reach a message listener on the transport. Cancelling it
 * removes the listener and, when no other listener shares the subscription, tells the service.
 */
public class ListenerMultiResultState implements MultiResultState {

    private final Transport transport;
    private final Header messageHeader;
    private final InterchangeHeader interchangeHeader;
    private final SubscriptionId subscriptionId;
    private final MessageListener listener;
    private final ClientLogger logger;

    public ListenerMultiResultState(Transport transport, Header messageHeader, InterchangeHeader interchangeHeader,
                                    SubscriptionId subscriptionId, MessageListener listener, ClientLogger logger) {
        this.transport = transport;
        this.messageHeader = messageHeader;
        this.interchangeHeader = interchangeHeader;
        this.subscriptionId = subscriptionId;
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void cancel(Transport.Consumer<ErrorInfo> onError) {
        // The listener must be removed before the check below, or it would still count as a
        // listener and the service would never be told of the cancellation.
        transport.removeSubscriptionMessageListener(subscriptionId, listener);
        if (transport.hasSubscriptionListener(subscriptionId)) {
            return;
        }
        transport.removeSubscription(subscriptionId);
        logger.logCancellation(interchangeHeader);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (WireFormatWriter writer = new WireFormatWriter(out)) {
            writer.writeMessageHeader(messageHeader);
            writer.writeInterchangeHeader(interchangeHeader);
            writer.writeInvocationHeader(InvocationHeader.cancel(transport.getAppCredentials()));
        } catch (IOException e) {
            // A write failure is rethrown unchecked before anything is sent, so onError is not
            // called for it.
            throw new RuntimeException(e.getMessage(), e);
        }
        transport.send(out.toByteArray(), onError);
    }
}
