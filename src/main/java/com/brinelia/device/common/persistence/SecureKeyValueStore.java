/*
 * Wraps another KeyValueStore so that neither keys nor values reach it in plain form. Each key is
 * turned into a hex string derived through HKDF with a fixed salt; because the mapping is
 * deterministic, delete, exists, fetch and store all reach the same underlying entry for one plain
 * key. Values are serialized and then encrypted with AES-256-CBC under the unlock key, and fetch
 * undoes these steps in reverse order. Closing is passed through to the wrapped store.
 */
package com.brinelia.device.common.persistence;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.utils.SerializationUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * SecureKeyValueStore is a {@link KeyValueStore key-value store} which wraps
 * another key-value but uses encryption using a secure key in order to protect
 * the data.
 */
public class SecureKeyValueStore implements KeyValueStore {

    /**
     * Part of the key derivation; a different salt would map every plain key to a new stored key,
     * leaving existing entries unreachable.
     */
    private static final byte[] SALT_SECURE_KEYSTORE = "SecureKeyValueStore".getBytes();

    private KeyValueStore underlyingStore;
    private byte[] unlockKey;

    private SecureKeyValueStore(KeyValueStore keyValueStore, byte[] unlockKey) {
        this.underlyingStore = keyValueStore;
        this.unlockKey = unlockKey;
    }

    public static KeyValueStore wrap(KeyValueStore keyValueStore, byte[] unlockKey) {
        return new SecureKeyValueStore(keyValueStore, unlockKey);
    }

    @Override
    public void delete(Namespace namespace, String key) {
        underlyingStore.delete(namespace, secureKey(key));

    }

    @Override
    public boolean exists(Namespace namespace, String key) {
        return underlyingStore.exists(namespace, secureKey(key));
    }

    @Override
    public <T extends Serializable> Optional<T> fetch(Namespace namespace, String key) {
        // An absent entry stays an empty Optional through both transforms; when present, the bytes
        // are decrypted first because the stored bytes are ciphertext of the serialized form.
        return underlyingStore
                .<byte[]>fetch(namespace, secureKey(key))
                .transform((Function<byte[], byte[]>) this::revealValue)
                .transform((Function<byte[], T>) SerializationUtils::deserialize);
    }

    @Override
    public <T extends Serializable> void store(Namespace namespace, String key, T value) {
        // Serialization comes before encryption, the mirror of the decrypt-then-deserialize order
        // in fetch.
        underlyingStore.store(namespace, secureKey(key), secureValue(SerializationUtils.serialize(value)));
    }

    @Override
    public void close() throws IOException {
        underlyingStore.close();
    }

    private String secureKey(String plainValue) {
        // 32 derived bytes hex-encode to a 64-character key, whatever the length of the plain key.
        return Crypto.hexEncode(Crypto.hkdf(SALT_SECURE_KEYSTORE, Crypto.utf8Encode(plainValue), null, 32));
    }

    private byte[] secureValue(byte[] plainValue) {
        return Crypto.aes256CbcEncrypt(unlockKey, plainValue);
    }

    final byte[] revealValue(byte[] securedValue) {
        return Crypto.aes256CbcDecrypt(unlockKey, securedValue);
    }
}
