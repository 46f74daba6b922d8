package com.brinelia.device.common.cache;

import com.google.common.base.Optional;

import java.io.Closeable;

public interface VaultCache extends Closeable {
    /**
     * Get a datum from the {@link VaultCache}.
     *
     * @param namespace The namespace of the cache to get from
     * @param key       The key used to get the related value out of the cache
     * @return The value related to the given key
     */
    Optional<byte[]> get(String namespace, byte[] key);

    /**
     * Get a datum from the {@link VaultCache}.
     *
     * @param namespace The namespace of the cache to get from
     * @param key       The key(String type) used to get the related value out of the cache
     * @return The value related to the given key
     */
    Optional<byte[]> get(String namespace, String key);

    /**
     * Store a datum in the {@link VaultCache}.
     *
     * @param namespace The namespace of the cache to store in
     * @param key       The key associated to the given value in the cache
     * @param value     The value to store
     */
    void put(final String namespace, final byte[] key, final byte[] value);

    /**
     * Store a datum in the {@link VaultCache}.
     *
     * @param namespace The namespace of the cache to store in
     * @param key       The key associated to the given value in the cache
     * @param value     The value to store
     */
    void put(String namespace, String key, byte[] value);

    /**
     * Remove the datum related to the key from the cache.
     *
     * @param namespace namespace of the cache
     * @param key       key of the datum
     * @return The datum removed
     */
    Optional<byte[]> remove(final String namespace, final String key);

    /**
     * Remove the datum related to the key from the cache.
     *
     * @param namespace namespace of the cache
     * @param key       key of the datum
     * @return An optional removed datum
     */
    Optional<byte[]> remove(String namespace, byte[] key);

    /**
     * Remove all entities in a cache
     *
     * @param namespace the namespace of the cache which need to be evicted
     */
    void evictAll(String namespace);

}
