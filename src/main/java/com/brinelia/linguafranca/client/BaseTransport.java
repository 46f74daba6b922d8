/*
 * Keeps the shared listener and subscription bookkeeping that concrete transports build on:
 * message and error listeners in copy-on-write sets, one header per subscription id, and a per-id
 * count of subscription listeners. Subscription listeners go into the same set as plain message
 * listeners, so notifyMessageListeners hands every payload to all of them alike. The add, remove
 * and has methods for subscription listeners are synchronized, so the count's
 * create-then-increment and decrement-then-remove steps cannot interleave. App credentials sit in
 * an atomic reference that starts at AppCredentials.EMPTY and rejects null.
 */
package com.brinelia.linguafranca.client;

import com.brinelia.linguafranca.wire.types.AppCredentials;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorListener;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MessageListener;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.SubscriptionId;
import com.brinelia.linguafranca.wire.types.Transport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTransport implements Transport {

    /**
     * Header per subscription id; putIfAbsent keeps the first header given for an id and ignores
     * later ones. Only removeSubscription drops an entry here, not the listener count reaching
     * zero.
     */
    private final ConcurrentMap<SubscriptionId, InterchangeHeader> subscriptions = new ConcurrentHashMap<>();
    /**
     * Listeners added per id; the entry is removed as soon as its count reaches zero, so an id
     * with no entry has no subscription listeners.
     */
    private final ConcurrentMap<SubscriptionId, AtomicInteger> subscriptionListenerCount = new ConcurrentHashMap<>();
    /**
     * Iteration in the notify loops walks a snapshot, so listeners may be added or removed during
     * a notification; as a set, adding the same listener twice keeps a single copy.
     */
    private final CopyOnWriteArraySet<MessageListener> messageListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ErrorListener> errorListeners = new CopyOnWriteArraySet<>();
    private final AtomicReference<AppCredentials> appCredentials = new AtomicReference<>(AppCredentials.EMPTY);
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public ByteSequence getNextCorrelationId() {
        return InterchangeHeader.randomCorrelationId();
    }

    @Override
    public AppCredentials getAppCredentials() {
        return appCredentials.get();
    }

    @Override
    public void setAppCredentials(AppCredentials appCredentials) {
        if (appCredentials == null) {
            throw new IllegalArgumentException("appCredentials must not be null");
        }
        this.appCredentials.set(appCredentials);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    public synchronized void addSubscriptionMessageListener(SubscriptionId subscriptionId, MessageListener listener, InterchangeHeader ih) {
        putSubscriptionInterchangeHeader(subscriptionId, ih);
        // putIfAbsent then get: the first add for an id creates 0 and increments it to 1, and a
        // second add finds that counter and makes it 2.
        subscriptionListenerCount.putIfAbsent(subscriptionId, new AtomicInteger(0));
        subscriptionListenerCount.get(subscriptionId).incrementAndGet();
        messageListeners.add(listener);
    }

    @Override
    public synchronized void removeSubscriptionMessageListener(SubscriptionId subscriptionId, MessageListener listener) {
        AtomicInteger count = subscriptionListenerCount.get(subscriptionId);
        if (count != null) {
            // Only the decrement that lands exactly on zero removes the entry; an id with no entry
            // skips the count and only removes the listener.
            if (count.decrementAndGet() == 0) {
                subscriptionListenerCount.remove(subscriptionId); // get rid of subscription ID too
            }
        }
        // The listener leaves the shared set whatever the count, because subscription and plain
        // listeners share one set.
        messageListeners.remove(listener);
    }

    @Override
    public synchronized boolean hasSubscriptionListener(SubscriptionId subscriptionId) {
        AtomicInteger count = subscriptionListenerCount.get(subscriptionId);
        return count != null && count.get() > 0;
    }

    private void putSubscriptionInterchangeHeader(SubscriptionId subscriptionId, InterchangeHeader ih) {
        subscriptions.putIfAbsent(subscriptionId, ih);
    }

    @Override
    public void removeSubscription(SubscriptionId subscriptionId) {
        subscriptions.remove(subscriptionId);
    }

    @Override
    public InterchangeHeader getSubscriptionInterchangeHeader(SubscriptionId subscriptionId) {
        return subscriptions.get(subscriptionId);
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void notifyMessageListeners(byte[] payload) {
        // Each call has its own try, so an exception from one listener is logged and the remaining
        // listeners still receive the payload.
        for (MessageListener listener : messageListeners) {
            try {
                listener.onMessage(payload);
            } catch (Exception e) {
                log.error("Error in message listener", e);
            }
        }
    }

    @Override
    public void notifyErrorListeners(ErrorInfo errorInfo) {
        for (ErrorListener listener : errorListeners) {
            try {
                // Each listener receives the single error wrapped in a one-element sequence.
                listener.onErrors(Sequence.create(errorInfo));
            } catch (Exception e) {
                log.error("Error in error listener", e);
            }
        }
    }
}
