package com.brinelia.device.common.persistence;

import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.Serializable;

/**
 * KeyValueStore is a simple interface to exhibit basic capabilities of
 * persisting key value pairs. The pairs are grouped per namespace which
 * is a domain enum type.
 */
public interface KeyValueStore extends Closeable {

    void delete(Namespace namespace, String key);

    boolean exists(Namespace namespace, String key);

    <T extends Serializable> Optional<T> fetch(Namespace namespace, String key);

    <T extends Serializable> void store(Namespace namespace, String key, T value);

    enum Namespace {
        APPLICATION,
        APP_AUTHORIZATION,
        USER,
        USER_OPERATOR,
        USER_VAULT,
        KEYCHAIN_KEY,
        KEYCHAIN_KEY_PAIR,
        VAULT_HIGH_WATER_MARK,
        RENDEZVOUS_SYSTEM_VAULT_HIGH_WATER_MARK,
        CONVERSATION_SYSTEM_VAULT_HIGH_WATER_MARK,
        CONVERSATION_MESSAGE_SYSTEM_VAULT_HIGH_WATER_MARK,
        CONVERSATION_MESSAGE_HIGH_WATER_MARK,
        CONVERSATION_HIGH_WATER_MARK
    }
}
