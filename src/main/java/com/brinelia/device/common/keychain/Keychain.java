package com.brinelia.device.common.keychain;

import com.google.common.base.Optional;
import com.brinelia.common.KeyLF;
import com.brinelia.common.KeyPairLF;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.persistence.SecureKeyValueStore;
import com.brinelia.device.common.utils.SerializationUtils;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.Serializable;
import java.util.Arrays;

import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.util.PublicKeyFactory;

public class Keychain {

    public static final String RSA_NAME = "RSA";
    public static final String ED25519_NAME = "ed25519";
    public static final String DH_NAME = "dh";
    public static final String AES_NAME = "AES";

    private KeyValueStore keyValueStore;

    public class NoSuchKeyRefException extends RuntimeException {
    }

    /**
     * A reference which identifies a key within the keychain. The reference is opaque to the caller.
     * The private field couples the reference to the underlying keychain storage scheme.
     */
    public static class KeyRef implements Serializable {
        private String keyRef;

        public KeyRef(String keyRef) {
            this.keyRef = keyRef;
        }

        public String getKeyRef() {
            return keyRef;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof KeyRef)) {
                return false;
            } else {
                return keyRef.equals(((KeyRef) other).getKeyRef());
            }
        }
    }

    /**
     * A serializable reference which identifies two keychain entries.
     */
    public static class SymmetricKeyPairRef implements Serializable {
        private KeyRef encryptionKeyRef;
        private KeyRef authenticationKeyRef;
        private String algorithmName;

        public SymmetricKeyPairRef(KeyRef encryptionKeyRef, KeyRef authenticationKeyRef, String algorithmName) {
            this.encryptionKeyRef = encryptionKeyRef;
            this.authenticationKeyRef = authenticationKeyRef;
            this.algorithmName = algorithmName;
        }

        public KeyRef getEncryptionKeyRef() {
            return encryptionKeyRef;
        }

        public KeyRef getAuthenticationKeyRef() {
            return authenticationKeyRef;
        }

        public String getAlgorithmName() {
            return algorithmName;
        }

        public byte[] toByteArray() {
            return SerializationUtils.serialize(this);
        }
    }

    /**
     * A serializable reference which identifies two keychain entries.
     */
    public static class AsymmetricKeyPairRef implements Serializable {
        private KeyRef publicKeyRef;
        private KeyRef privateKeyRef;
        private String algorithmName;

        public AsymmetricKeyPairRef(KeyRef publicKeyRef, KeyRef privateKeyRef, String algorithmName) {
            this.publicKeyRef = publicKeyRef;
            this.privateKeyRef = privateKeyRef;
            this.algorithmName = algorithmName;
        }

        public KeyRef getPublicKeyRef() {
            return publicKeyRef;
        }

        public KeyRef getPrivateKeyRef() {
            return privateKeyRef;
        }

        public String getAlgorithmName() {
            return algorithmName;
        }

        public byte[] toByteArray() {
            return SerializationUtils.serialize(this);
        }
    }

    private Keychain(KeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    public static Keychain create(KeyValueStore keyValueStore, byte[] unlockCredential) {
        byte[] unlockKey = Crypto.pbkdf2Sha256("KEYCHAIN_SALT".getBytes(), unlockCredential, 10000);

        KeyValueStore securedKeyValueStore = SecureKeyValueStore.wrap(keyValueStore, unlockKey);
        Keychain keychain = new Keychain(securedKeyValueStore);
        return keychain;
    }

    // Symmetric key generation and derivation methods

    public KeyRef generateRandomKey(int size) {
        byte[] key = Crypto.randomBytes(size);
        return storeKey(key);
    }

    /**
     * Stores a raw key in the keychain and returns a usable reference to it.
     */
    private KeyRef storeKey(byte[] key) {
        String storageKey = deriveStorageKey(key);
        keyValueStore.store(KeyValueStore.Namespace.KEYCHAIN_KEY, storageKey, key);
        return new KeyRef(storageKey);
    }

    // Asymmetric key pair generation and derivation methods

    public AsymmetricKeyPairRef generateRsaKeyPair() {
        Crypto.KeyPair keyPair = Crypto.rsaKeyPair();
        return storeKeyPair(keyPair, RSA_NAME);
    }

    public AsymmetricKeyPairRef generateEd25519KeyPair() {
        Crypto.KeyPair keyPair = Crypto.ed25519KeyPair();
        return storeKeyPair(keyPair, ED25519_NAME);
    }

    public AsymmetricKeyPairRef deriveEd25519KeyPair(KeyRef keyRef) {
        byte[] ikm = fetchKey(keyRef);
        Crypto.KeyPair keyPair = Crypto.ed25519KeyPair(ikm);
        return storeKeyPair(keyPair, ED25519_NAME);
    }

    public AsymmetricKeyPairRef generateDHKeyPair() {
        Crypto.KeyPair keyPair = Crypto.dhKeyPair();
        return storeKeyPair(keyPair, DH_NAME);
    }

    public AsymmetricKeyPairRef deriveDHKeyPair(KeyRef keyRef) {
        byte[] ikm = fetchKey(keyRef);
        return deriveDHKeyPair(ikm);
    }

    public AsymmetricKeyPairRef deriveDHKeyPair(byte[] privateKey) {
        Crypto.KeyPair keyPair = Crypto.dhKeyPair(privateKey);
        return storeKeyPair(keyPair, DH_NAME);
    }

    /**
     * Derive a deterministic identifier from a master secret using HKDF.
     * <p>
     * This method is deterministic for a given salt and master secret. The result is returned directly and is not stored in the keychain.
     *
     * @param salt         The salt that is used to derive the identifier. Different salts will produce different identifiers.
     * @param masterKeyRef The master secret used to derive the identifier.
     */
    public byte[] deriveIdentifier(byte[] salt, KeyRef masterKeyRef) {
        return Crypto.hkdf(salt, fetchKey(masterKeyRef), null, 32);
    }

    /**
     * Derives a symmetric key from the input key material and stores it in the keychain.
     * <p>
     * The input salt is used to derive a deterministic key from the input key material. Different salts will output a different key and will also produce different storage keys.
     *
     * @param highEntropy   If true, use HKDF to derive the key. If not, use the PBKDF2-SHA256 derivation scheme.
     * @param salt          The salt that is used to derive the output key. Different salts will produce different keys.
     * @param info          If provided, use these bytes as info with HKDF key derivation.
     * @param inputKeyMaterial The secret from which the key is derived.
     * @return A reference to the derived key.
     */
    public KeyRef deriveKey(boolean highEntropy, byte[] salt, Optional<byte[]> info, byte[] inputKeyMaterial) {
        if (highEntropy) {
            return deriveHkdf(salt, info, inputKeyMaterial, 32);
        } else {
            return derivePbkdf2(salt, inputKeyMaterial, 10000);
        }
    }

    public KeyRef deriveKey(byte[] salt, Optional<byte[]> info, KeyRef inputKeyRef) {
        byte[] inputKeyMaterial = fetchKey(inputKeyRef);
        return deriveHkdf(salt, info, inputKeyMaterial, 32);
    }

    /**
     * Computes a Diffie-Hellman shared secret, stores it in the keychain and returns a reference to it.
     */
    public KeyRef generateDiffieHellmanSecret(AsymmetricKeyPairRef keyPairRef, byte[] publicKey) {
        byte[] privateKey = fetchKey(keyPairRef.privateKeyRef);
        byte[] dhKey = Crypto.diffieHellmanSecret(privateKey, publicKey);
        return importKey(dhKey);
    }

    /**
     * Imports a key into the keychain, and returns a stable reference to that key.
     */
    public KeyRef importKey(byte[] key) {
        return storeKey(key);
    }

    public AsymmetricKeyPairRef importAsymmetricKey(KeyPairLF keyPairLF, String algorithm) {
        // TODO verify if private and public keys are about the same key pair ?
        KeyRef privateKey = importKey(keyPairLF.getPrivKey().getBytes().getRawByteArray());
        KeyRef publicKey = importKey(keyPairLF.getPubKey().getBytes().getRawByteArray());
        return new AsymmetricKeyPairRef(publicKey, privateKey, algorithm);
    }

    // Credential derivation and authentication methods

    /**
     * Derives a key from a password-like secret for use as an authentication mechanism.
     * <p>
     * A random 32-byte salt is generated and the password is run through the PBKDF2-SHA256 iterative derivation with it.
     *
     * @param password   The low entropy password to secure.
     * @param iterations The number of times to iterate the credential derivation.
     * @return The salt followed by the derived key, for use in subsequent {@link #checkPassword} calls.
     */
    public byte[] securePassword(byte[] password, int iterations) {
        // generate a random salt
        byte[] salt = Crypto.randomBytes(32);

        // derive the secret immediately
        byte[] gen = Crypto.pbkdf2Sha256(salt, password, iterations);

        // allocate the result, copy the salt, then append the derived key
        byte[] derivation = new byte[salt.length + gen.length];
        System.arraycopy(salt, 0, derivation, 0, salt.length);
        System.arraycopy(gen, 0, derivation, salt.length, gen.length);

        return derivation;
    }

    /**
     * Checks that the provided password matches the previously secured one using a constant-time comparison.
     *
     * @param derivation        The securedPassword to check against.
     * @param password          The low entropy password to check.
     * @param iterations        The expected number of iterations have been applied during credential derivation.
     * @return If true, then the password matches, otherwise false.
     */
    public boolean checkPassword(byte[] derivation, byte[] password, int iterations) {
        byte[] salt = Arrays.copyOf(derivation, 32);
        byte[] key = Arrays.copyOfRange(derivation, 32, derivation.length);
        byte[] rederivation = Crypto.pbkdf2Sha256(salt, password, iterations);

        return Crypto.constantTimeEquals(key, rederivation);
    }

    // Symmetric encryption and decryption methods

    public byte[] aesRandomIv() {
        return Crypto.randomBytes(16);
    }

    /**
     * Performs AES-256-CBC encryption with the referenced key.
     *
     * @param keyRef    The key to use in the encryption.
     * @param plaintext The plaintext to encrypt.
     * @return The ciphertext.
     */
    public byte[] aesEncrypt(KeyRef keyRef, byte[] plaintext) {
        byte[] key = fetchKey(keyRef);
        return Crypto.aes256CbcEncrypt(key, plaintext);
    }

    /**
     * Performs AES-256-CBC encryption with the referenced key and the given initialization vector.
     *
     * @param keyRef    The key to use in the encryption.
     * @param iv        The initialization vector input.
     * @param plaintext The plaintext to encrypt.
     * @return The ciphertext.
     */
    public byte[] aesEncrypt(KeyRef keyRef, byte[] iv, byte[] plaintext) {
        byte[] key = fetchKey(keyRef);
        return Crypto.aes256CbcEncrypt(iv, key, plaintext);
    }

    /**
     * Performs AES-256-CBC decryption of a ciphertext with the referenced key.
     *
     * @param keyRef The key to use in the decryption.
     * @param ciphertext The ciphertext to decrypt.
     * @return The decrypted plaintext.
     */
    public byte[] aesDecrypt(KeyRef keyRef, byte[] ciphertext) {
        byte[] key = fetchKey(keyRef);
        return Crypto.aes256CbcDecrypt(key, ciphertext);
    }

    // Secure import and export methods

    /**
     * Exports the referenced key wrapped in a KeyLF.
     */

    public KeyLF exportKeyToLF(KeyRef keyRef) {
        return new KeyLF(new ByteSequence(exportKey(keyRef)));
    }

    /**
     * Exports the private key and raw public key of a key pair wrapped in a KeyPairLF.
     */
    public KeyPairLF exportKeyPairToLF(AsymmetricKeyPairRef pubPrivKeyRef) {
        KeyLF privateKey = new KeyLF(new ByteSequence(exportPrivateKey(pubPrivKeyRef)));
        KeyLF publicKey = new KeyLF(new ByteSequence(exportRawPublicKey(pubPrivKeyRef)));
        return new KeyPairLF(publicKey, privateKey);
    }

    public byte[] exportRawPublicKey(AsymmetricKeyPairRef pubPrivKeyRef) {
        return fetchKey(pubPrivKeyRef.getPublicKeyRef());
    }

    public byte[] exportPrivateKey(AsymmetricKeyPairRef pubPrivKeyRef) {
        String algorithm = pubPrivKeyRef.getAlgorithmName();
        switch (algorithm) {
            case RSA_NAME:
                return fetchKey(pubPrivKeyRef.getPrivateKeyRef());
            case ED25519_NAME:
                return fetchKey(pubPrivKeyRef.getPrivateKeyRef());
            case DH_NAME:
                return fetchKey(pubPrivKeyRef.getPrivateKeyRef());
            default:
                throw new RuntimeException("Export private key algorithm is not supported: " + algorithm);
        }
    }

    public byte[] exportPublicKey(AsymmetricKeyPairRef pubPrivKeyRef) {
        String algorithm = pubPrivKeyRef.getAlgorithmName();
        switch (algorithm) {
            case RSA_NAME: {
                byte[] asn1PublicKey = fetchKey(pubPrivKeyRef.getPublicKeyRef());
                try {
                    SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo((ASN1Sequence) ASN1Sequence.fromByteArray(asn1PublicKey));
                    RSAKeyParameters parameters = (RSAKeyParameters) PublicKeyFactory.createKey(publicKeyInfo);
                    return exportRsaPublicKey(parameters);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            case ED25519_NAME:
                return fetchKey(pubPrivKeyRef.getPublicKeyRef());
            case DH_NAME:
                return fetchKey(pubPrivKeyRef.getPublicKeyRef());
            default:
                throw new RuntimeException("Export public key algorithm is not supported: " + algorithm);
        }
    }

    /**
     * Exports the raw bytes of a key stored in the keychain.
     */
    public byte[] exportKey(KeyRef keyRef) {
        return fetchKey(keyRef);
    }

    // Signing methods

    public byte[] hmacAuthenticate(KeyRef keyRef, byte[] unsignedText) {
        byte[] key = fetchKey(keyRef);
        return Crypto.hmac256(key, unsignedText);
    }

    public boolean hmacVerify(KeyRef keyRef, byte[] untrustedText, byte[] signature) {
        byte[] key = fetchKey(keyRef);
        byte[] authCode = Crypto.hmac256(key, untrustedText);
        return Crypto.constantTimeEquals(signature, authCode);
    }

    public byte[] rsaSign(AsymmetricKeyPairRef asymmetricKeyPairRef, byte[] unsignedText) {
        byte[] privateKey = fetchKey(asymmetricKeyPairRef.getPrivateKeyRef());
        return Crypto.rsaSign(privateKey, unsignedText);
    }

    public boolean rsaVerify(AsymmetricKeyPairRef asymmetricKeyPairRef, byte[] untrustedText, byte[] signature) {
        byte[] publicKey = fetchKey(asymmetricKeyPairRef.publicKeyRef);
        return Crypto.rsaVerify(publicKey, untrustedText, signature);
    }

    public byte[] ed25519Sign(AsymmetricKeyPairRef asymmetricKeyPairRef, byte[] unsignedText) {
        byte[] privateKey = fetchKey(asymmetricKeyPairRef.getPrivateKeyRef());
        return Crypto.ed25519Sign(privateKey, unsignedText);

    }

    public boolean ed25519Verify(AsymmetricKeyPairRef asymmetricKeyPairRef, byte[] untrustedText, byte[] signature) {
        byte[] key = fetchKey(asymmetricKeyPairRef.publicKeyRef);
        return Crypto.ed25519Verify(key, untrustedText, signature);
    }

    // Private methods

    private String deriveStorageKey(byte[] ikm) {
        byte[] derivedKey = Crypto.hkdf("DerivedStorageKey".getBytes(), ikm, null, 32);
        return Crypto.hexEncode(derivedKey);
    }

    private KeyRef deriveHkdf(byte[] salt, Optional<byte[]> info, byte[] ikm, int outputLength) {
        byte[] key = Crypto.hkdf(salt, ikm, info.orNull(), outputLength);
        return storeKey(key);
    }

    private KeyRef derivePbkdf2(byte[] salt, byte[] ikm, int iterations) {
        byte[] key = Crypto.pbkdf2Sha256(salt, ikm, iterations);
        return storeKey(key);
    }

    private byte[] exportRsaPublicKey(RSAKeyParameters parameters) {
        final int RSA_PUBLIC_KEY_SIZE = 256;
        byte[] rawPublicKeyBytes = parameters.getModulus().toByteArray();
        if (rawPublicKeyBytes.length == RSA_PUBLIC_KEY_SIZE) {
            return rawPublicKeyBytes;
        }
        return Arrays.copyOfRange(rawPublicKeyBytes, 1, RSA_PUBLIC_KEY_SIZE + 1);
    }

    private byte[] fetchKey(KeyRef keyRef) {
        String storageKey = keyRef.getKeyRef();
        return (byte[]) keyValueStore.fetch(KeyValueStore.Namespace.KEYCHAIN_KEY, storageKey).get();
    }

    private AsymmetricKeyPairRef storeKeyPair(Crypto.KeyPair keyPair, String algorithmName) {
        String publicStorageKey = deriveStorageKey(keyPair.getPublicKey());
        String privateStorageKey = deriveStorageKey(keyPair.getPrivateKey());
        keyValueStore.store(KeyValueStore.Namespace.KEYCHAIN_KEY, publicStorageKey, keyPair.getPublicKey());
        keyValueStore.store(KeyValueStore.Namespace.KEYCHAIN_KEY, privateStorageKey, keyPair.getPrivateKey());
        return new AsymmetricKeyPairRef(new KeyRef(publicStorageKey), new KeyRef(privateStorageKey), algorithmName);
    }
}
