/*
 * Stand-in for the Brinelia service (which can't be had here): the subscribers of one of its
 * services. Each subscription is kept under the interchange header of the invocation that opened
 * it, so that _cancelOperation with that header ends exactly that one.
 */
package com.brinelia.stubs;

import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.Success;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Subscribers<K, T> {

    private static final class Subscription<K, T> {
        final K key;
        final MultiResultListener<T> listener;

        Subscription(K key, MultiResultListener<T> listener) {
            this.key = key;
            this.listener = listener;
        }
    }

    private final Map<InterchangeHeader, Subscription<K, T>> subscriptions = new ConcurrentHashMap<>();

    void add(K key, MultiResultListener<T> listener) {
        subscriptions.put(StandInService.currentInvocation(), new Subscription<>(key, listener));
    }

    void push(K key, T value) {
        for (Subscription<K, T> subscription : subscriptions.values()) {
            if (subscription.key.equals(key)) subscription.listener.accept(new Success<>(value));
        }
    }

    void cancel(InterchangeHeader header) {
        subscriptions.remove(header);
    }
}
