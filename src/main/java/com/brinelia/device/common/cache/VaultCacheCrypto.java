package com.brinelia.device.common.cache;

import com.google.common.base.Optional;
import com.brinelia.common.CachedVaultItem;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.keychain.Keychain.KeyRef;
import com.brinelia.device.common.keychain.Keychain.SymmetricKeyPairRef;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.user.User;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.util.HashMap;
import java.util.Map;

import org.spongycastle.util.Arrays;

/**
 * Helper class for crypto operations of {@link VaultCache}.
 */
public class VaultCacheCrypto {

    private Keychain keychain;                       //The keychain used in the cache
    private Map<String, SymmetricKeyPairRef> keyPairRefMap;     //Map that stores the key ref pairs for encryption and authentication
    private KeyRef cacheMasterKey;                   //The master key related to the cache

    private static final byte[] CACHE_NAMESPACE_SALT = Crypto.utf8Encode("joubarb mazurka filcher krina 7");
    private final static String INFO_ENC_APPEND = "Encryption";
    private final static String INFO_AUTH_APPEND = "Authentication";

    public VaultCacheCrypto(Keychain keychain, KeyValueStore keyValueStore) {
        this.keychain = keychain;
        this.keyPairRefMap = new HashMap<>();
        this.cacheMasterKey = ((User) keyValueStore.fetch(KeyValueStore.Namespace.USER, "user").get()).getVaultCacheMasterKey();
    }


    /**
     * Encrypts (hashes) a namespace to a SHA1 hex string.
     *
     * @param namespace The namespace to encrypt
     * @return The encrypted hex string
     */
    public String encryptCacheNamespace(String namespace) {
        return Crypto.hexEncode(Crypto.sha1(namespace.getBytes()));
    }

    /**
     * Encrypts (hashes) a cache key to a SHA256 byte array.
     *
     * @param cacheKey The cache key generated from an ID
     * @return The encrypted cache key
     */
    public byte[] encryptCacheKey(byte[] cacheKey) {
        return Crypto.sha256(cacheKey);
    }

    /**
     * Encrypts and authenticates the given cache entry, for any namespace.
     *
     * @param namespace     The namespace of the cached data
     * @param refData       Some reference data e.g. the cache key derived from the ID, which is identical at encrypt and decrypt side.
     * @param cacheDatumPlain The data to encrypt and authenticate, represented as an unencrypted byte array
     * @return The encrypted and authenticated data
     */
    public byte[] encryptCacheEntry(String namespace,
                            byte[] refData, byte[] cacheDatumPlain) {

        //Get the SymmetricKeyPairRef
        SymmetricKeyPairRef keyPairRef = getKeyPairRef(namespace);

        //Do the crypto
        // Append the refData to the file references to make sure any attempt to amend the cache key
        // will result in an authentication failure. The decrypting party must know what cache key
        // fits with an entry for it to be authenticated.

        final byte[] encryptedCacheDatum = keychain.aesEncrypt(keyPairRef.getEncryptionKeyRef(), cacheDatumPlain);
        final byte[] dataToAuthenticate = Arrays.concatenate(encryptedCacheDatum, refData);
        final byte[] authCode = keychain.hmacAuthenticate(keyPairRef.getAuthenticationKeyRef(), dataToAuthenticate);

        final CachedVaultItem cachedVaultItem = new CachedVaultItem(
                new ByteSequence(encryptedCacheDatum), new ByteSequence(authCode));

        final byte[] serialisedCachedVaultItem = LF.serialize(cachedVaultItem, CachedVaultItem.marshaller);

        return serialisedCachedVaultItem;
    }

    /**
     * Authenticates and decrypts the given cache entry, for any namespace.
     *
     * @param namespace                The namespace of the cached data
     * @param refData                  Some reference data e.g. the cache key derived from the ID, which is identical at encrypt and decrypt side.
     * @param encryptedCacheEntry           The encrypted and authenticated data
     * @return The decrypted data
     */
    public byte[] decryptCacheEntry(String namespace,
                                    byte[] refData, byte[] encryptedCacheEntry) {

        //Get the SymmetricKeyPairRef
        SymmetricKeyPairRef keyPairRef = getKeyPairRef(namespace);

        final CachedVaultItem cachedVaultItem = LF.deserialize(encryptedCacheEntry, CachedVaultItem.unmarshaller);

        final byte[] encryptedCacheDatum = cachedVaultItem.getEncryptedItem().getRawByteArray();
        final byte[] authCode = cachedVaultItem.getAuthCode().getRawByteArray();

        // We append the cache key to the file references to make sure any attempt to amend the
        // cache key will result in an authentication failure. The decrypting party must know what
        // cache key fits with an entry for it to be authenticated.
        final byte[] dataToAuthenticate = Arrays.concatenate(encryptedCacheDatum, refData);

        boolean authResult = keychain.hmacVerify(keyPairRef.getAuthenticationKeyRef(), dataToAuthenticate, authCode);

        if (!authResult)
            throw new RuntimeException("signature validation failed when decryptCacheEntry.");

        return keychain.aesDecrypt(keyPairRef.getEncryptionKeyRef(), encryptedCacheDatum);
    }

    //Get the SymmetricKeyPairRef according to the given namespace
    private SymmetricKeyPairRef getKeyPairRef(String namespace) {
        SymmetricKeyPairRef keyPairRef;
        if (keyPairRefMap.containsKey(namespace)) {
            keyPairRef = keyPairRefMap.get(namespace);
        } else {
            //Generate the encryption and authentication key refs
            KeyRef cacheEncryptionKey = keychain.deriveKey(CACHE_NAMESPACE_SALT, Optional.of(getEncryptionInfo(namespace)), cacheMasterKey);
            KeyRef cacheAuthenticationKey = keychain.deriveKey(CACHE_NAMESPACE_SALT, Optional.of(getAuthenticationInfo(namespace)), cacheMasterKey);
            keyPairRef = new SymmetricKeyPairRef(cacheEncryptionKey, cacheAuthenticationKey, "AES");

            //Add the new SymmetricKeyPairRef to the map
            keyPairRefMap.put(namespace, keyPairRef);
        }
        return keyPairRef;
    }

    private static byte[] getEncryptionInfo(String namespace) {
        final String info = String.format("%s %s", namespace, VaultCacheCrypto.INFO_ENC_APPEND);
        return Crypto.utf8Encode(info);
    }

    private static byte[] getAuthenticationInfo(String namespace) {
        final String info = String.format("%s %s", namespace, VaultCacheCrypto.INFO_AUTH_APPEND);
        return Crypto.utf8Encode(info);
    }
}
