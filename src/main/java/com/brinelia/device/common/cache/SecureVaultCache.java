/*
 * Wraps another VaultCache and runs every namespace, key and value through VaultCacheCrypto before
 * delegating, so the inner cache only sees their encrypted forms. Reads and removals encrypt the
 * namespace and key the same way to find the entry and decrypt whatever comes back. String keys
 * are turned into bytes and routed through the byte[] methods.
 */
package com.brinelia.device.common.cache;

import com.google.common.base.Optional;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.persistence.KeyValueStore;

import java.io.IOException;

/**
 * This class is a {@link VaultCache} implementation that encrypts and authenticates the
 * cache items before they hit the {@link VaultCache}.
 */
public class SecureVaultCache implements VaultCache {

    private VaultCache underlyingCache;          //The vault cache that stores the encrypted and authenticated items
    private VaultCacheCrypto vaultCacheCrypto;
    
    public SecureVaultCache(VaultCache vaultCache, Keychain keychain, KeyValueStore keyValueStore) {
        this.underlyingCache = vaultCache;
        this.vaultCacheCrypto = new VaultCacheCrypto(keychain, keyValueStore);
    }

    /**
     * The way to construct a {@link VaultCache} with crypto implemented.
     */
    public static VaultCache wrap(VaultCache vaultCache, Keychain keychain, KeyValueStore keyValueStore) {
        return new SecureVaultCache(vaultCache, keychain, keyValueStore);
    }

    @Override
    public Optional<byte[]> get(final String namespace, final byte[] key) {
        // Lookups hit only if encryptCacheNamespace and encryptCacheKey give the same output for
        // the same input as they did in put.
        final String securedNamespace = vaultCacheCrypto.encryptCacheNamespace(namespace);
        final byte[] securedKey = vaultCacheCrypto.encryptCacheKey(key);
        Optional<byte[]> encryptedDatum = underlyingCache.get(securedNamespace, securedKey);

        // The plaintext namespace and key go to decryption along with the bytes, and an absent
        // result stays absent without decrypting.
        return encryptedDatum.transform((bytes) -> vaultCacheCrypto.decryptCacheEntry(namespace, key, bytes));
    }

    @Override
    public Optional<byte[]> get(String namespace, String key) {
        // getBytes uses the platform default charset, so a byte[] key reaches the same entry only
        // if encoded the same way.
        byte[] keyBytes = key.getBytes();
        return get(namespace, keyBytes);
    }

    @Override
    public void put(final String namespace, final byte[] key, final byte[] value) {

        final String securedNamespace = vaultCacheCrypto.encryptCacheNamespace(namespace);

        final byte[] securedKey = vaultCacheCrypto.encryptCacheKey(key);

        // Takes the plaintext namespace and key, matching what get and remove pass to
        // decryptCacheEntry.
        byte[] encryptCacheEntry = vaultCacheCrypto.encryptCacheEntry(namespace, key, value);

        underlyingCache.put(securedNamespace, securedKey, encryptCacheEntry);
    }

    @Override
    public void put(String namespace, String key, byte[] value) {
        byte[] keyBytes = key.getBytes();
        put(namespace, keyBytes, value);
    }

    @Override
    public Optional<byte[]> remove(String namespace, String key) {
        byte[] keyBytes = key.getBytes();
        return remove(namespace, keyBytes);
    }

    @Override
    public Optional<byte[]> remove(String namespace, byte[] key) {
        String securedNamespace = vaultCacheCrypto.encryptCacheNamespace(namespace);
        byte[] securedKey = vaultCacheCrypto.encryptCacheKey(key);
        Optional<byte[]> encryptedDatum = underlyingCache.remove(securedNamespace, securedKey);
        // Returns the removed value decrypted, or absent if nothing was stored.
        return encryptedDatum.transform((bytes) -> vaultCacheCrypto.decryptCacheEntry(namespace, key, bytes));
    }

    @Override
    public void evictAll(String namespace) {
        // Only the namespace is encrypted here, as eviction covers every key in it.
        String securedNamespace = vaultCacheCrypto.encryptCacheNamespace(namespace);
        underlyingCache.evictAll(securedNamespace);
    }

    @Override
    public void close() throws IOException {
        underlyingCache.close();
    }

}
