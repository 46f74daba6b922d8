package com.brinelia.linguafranca.wire.types;

import java.io.Closeable;

/**
 * Interface for the transport layer.
 */
public interface Transport extends Closeable {

    interface Consumer<T> {
        void accept(T value);
    }

    /**
     * returns the current return channel
     * @return return channel
     */
    ByteSequence getReturnChannelId();

    /**
     * returns a unique message id
     * @return messageid
     */
    ByteSequence getNextCorrelationId();

    /**
     * sends the bytes on the wire and notifies errorConsumer of any errors
     * @param bytes to write to wire
     */
    void send(byte[] bytes, Consumer<ErrorInfo> errorConsumer);

    /**
     * credentials to allow application to log in and identify itself
     * @return AppCredentials associated with app
     */
    AppCredentials getAppCredentials();

    /**
     * credentials to allow application to log in and identify itself
     * @param appCredentials
     */
    void setAppCredentials(AppCredentials appCredentials);

    /**
     * attached to transport layer so it can pass arrays of network data via it on receipt
     * @param messageListener
     */
    void addMessageListener(MessageListener messageListener);

    /**
     * remove message listener
     * @param messageListener
     */
    void removeMessageListener(MessageListener messageListener);

    /**
     * addMessageListener if subscription is new and add error handler.  If subscription already exists add the listener to the current list
     * @param subscriptionId uniquely describes this subscription
     * @param messageListener the listener
     * @param interchangeHeader the interchange header
     */
    void addSubscriptionMessageListener(SubscriptionId subscriptionId, MessageListener messageListener, InterchangeHeader interchangeHeader);

    /**
     * removes a listener added with addSubscriptionMessageListener
     * @param subscriptionId
     * @param messageListener
     */
    void removeSubscriptionMessageListener(SubscriptionId subscriptionId, MessageListener messageListener);

    /**
     * tests if subscription exists
     * @param subscriptionId the subscription object to look for
     * @return true if exists
     */
    boolean hasSubscriptionListener(SubscriptionId subscriptionId);

    /**
     * removes the subscription if it exists
     * @param subscriptionId
     */
    void removeSubscription(SubscriptionId subscriptionId);

    /**
     * interchange header associated with subscription
     * @param subscriptionId
     * @return interchange header 
     */
    InterchangeHeader getSubscriptionInterchangeHeader(SubscriptionId subscriptionId);

    /**
     * add handlers which are called when errors arise
     * @param errorListener the handler
     */
    void addErrorListener(ErrorListener errorListener);

    /**
     * remove listener, see above
     * @param errorListener
     */
    void removeErrorListener(ErrorListener errorListener);

    void notifyMessageListeners(byte[] messageBytes);

    void notifyErrorListeners(ErrorInfo errorInfo);

}
