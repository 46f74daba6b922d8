/*
 * Provides static byte-array helpers for hashing, key derivation, HMAC, AES-256-CBC with the IV
 * kept in front of the ciphertext, Curve25519 Diffie-Hellman and Ed25519 through kalium, and
 * 2048-bit RSA with PSS signatures and OAEP encryption, plus hex and UTF-8 conversion. One
 * SecureRandom is shared by every caller. randomBytes, and everything built on it such as the
 * no-IV AES overload and nonce generation, reseeds that generator periodically through a static
 * counter. RSA keys leave rsaKeyPair as DER bytes, and the sign, verify, encrypt and decrypt
 * methods parse those same formats back.
 */
package com.brinelia.device.common.crypto;

import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.Security;

import org.abstractj.kalium.crypto.Point;
import org.abstractj.kalium.keys.SigningKey;
import org.abstractj.kalium.keys.VerifyKey;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.generators.HKDFBytesGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.BlockCipherPadding;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.HKDFParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.crypto.signers.PSSSigner;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.crypto.util.PrivateKeyInfoFactory;
import org.spongycastle.crypto.util.PublicKeyFactory;
import org.spongycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.Arrays;

public class Crypto {

    /**
     * This is the AES block length in bytes. It also sets the IV length and the server nonce
     * length.
     */
    private static final int AES_BLOCK_SIZE = 16;
    private static final int SERVER_NONCE_SIZE = AES_BLOCK_SIZE;
    /**
     * rsaKeyPair also draws from this generator directly, but only randomBytes advances the reseed
     * counter.
     */
    private static final SecureRandom random;
    private static long reseedCounter = 0;

    static {
        // This runs once when the class is loaded and puts the BouncyCastleProvider first in the
        // JCA provider list.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        random = new SecureRandom();
    }

    // These functions take in and return byte arrays,
    // and don't concern themselves with lafo objects.
    // That is the responsibility of higher-level code.


    static public byte[] sha256(byte[] data) {
        // The SHA-256 output is always 32 bytes. A null data array fails with NullPointerException
        // when its length is read.
        SHA256Digest digest = new SHA256Digest();
        byte[] hashValue = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(hashValue, 0);
        return hashValue;
    }

    /**
     * The SHA-1 output is always 20 bytes.
     */
    static public byte[] sha1(byte[] data) {
        SHA1Digest digest = new SHA1Digest();
        byte[] hashValue = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(hashValue, 0);
        return hashValue;
    }

    static public byte[] hkdf(byte[] salt, byte[] data, byte[] info, int outputLength) {
        byte[] result = new byte[outputLength];

        // HKDFParameters takes the key material first, so data is the input secret and salt comes
        // second, even though this method's argument order is salt then data. HKDF-SHA256 cannot
        // produce more than 255 hash lengths, which is 8160 bytes.
        HKDFParameters params = new HKDFParameters(data, salt, info);
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(params);
        generator.generateBytes(result, 0, outputLength);

        return result;
    }

    /**
     * Produces an HMAC-SHA256 tag that is always 32 bytes long, for a key of any length.
     */
    static public byte[] hmac256(byte[] key, byte[] data) {
        CipherParameters authParam = new KeyParameter(key);
        SHA256Digest digest = new SHA256Digest();
        byte[] authCode = new byte[digest.getDigestSize()];
        HMac hmac = new HMac(digest);

        hmac.init(authParam);
        hmac.update(data, 0, data.length);
        hmac.doFinal(authCode, 0);

        return authCode;
    }

    static public byte[] pbkdf2Sha256(byte[] salt, byte[] password, int iterations) {
        // This size is in bits, so the derived key is 32 bytes. The same salt, password and
        // iteration count always give the same key.
        int keySize = 256;
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(keySize)).getKey();
    }

    //returns generated iv concatenated with ciphered text
    static public byte[] aes256CbcEncrypt(byte[] key, byte[] plaintext) {
        // A fresh random 16-byte IV is drawn on each call, and each call counts toward the
        // generator's reseed.
        return aes256CbcEncrypt(randomBytes(AES_BLOCK_SIZE), key, plaintext);
    }

    //returns given iv concatenated with ciphered text
    static public byte[] aes256CbcEncrypt(byte[] iv, byte[] key, byte[] plaintext) {
        // The IV must be exactly one block (16 bytes), because CBC initialisation rejects any
        // other length.
        CipherParameters secureParams = new ParametersWithIV(new KeyParameter(key), iv);
        BufferedBlockCipher cipher = aesCbcModeCipher();

        cipher.init(true, secureParams);
        int blockSize = cipher.getBlockSize();
        int messageLength = plaintext.length;
        // The output is the 16-byte IV followed by the padded ciphertext. PKCS7 always adds
        // padding, so 20 bytes of plaintext become 32 and the result is 48 bytes. Exactly 16 bytes
        // of plaintext gain a full padding block and also give 48 bytes, while empty input gives
        // 32.
        int outputLength = blockSize + cipher.getOutputSize(messageLength);

        byte[] results = new byte[outputLength];
        System.arraycopy(iv, 0, results, 0, blockSize);

        // Ciphertext is written just after the IV, and the returned count is used to find where
        // doFinal must continue.
        int bytesProcessed = cipher.processBytes(plaintext, 0, messageLength, results, blockSize);

        try {
            // doFinal writes the padded last block. The library's checked exception is rethrown as
            // this class's unchecked InvalidCipherTextException.
            cipher.doFinal(results, bytesProcessed + blockSize);
            return results;
        } catch (org.spongycastle.crypto.InvalidCipherTextException e) {
            throw new InvalidCipherTextException(e);
        }
    }

    //accepts ciphertext with prepended iv
    static public byte[] aes256CbcDecrypt(byte[] key, byte[] ciphertext) {
        byte[] iv = new byte[AES_BLOCK_SIZE];
        // The first 16 bytes are taken as the IV. Input shorter than that fails here with an index
        // exception.
        System.arraycopy(ciphertext, 0, iv, 0, AES_BLOCK_SIZE);
        CipherParameters secureParams = new ParametersWithIV(new KeyParameter(key), iv);
        BufferedBlockCipher cipher = aesCbcModeCipher();

        cipher.init(false, secureParams);
        int blockSize = cipher.getBlockSize();
        // For decryption, a body made of whole blocks gets an output size equal to its own length,
        // so this value serves both as the number of bytes to read and as the buffer size. For
        // example, 48 bytes of input gives a 32-byte body and a 32-byte buffer.
        int messageLength = cipher.getOutputSize(ciphertext.length - blockSize);
        byte[] paddedPlaintext = new byte[messageLength];

        int length;
        try {
            length = cipher.processBytes(ciphertext, blockSize, messageLength, paddedPlaintext, 0);
            // doFinal strips the PKCS7 padding and returns only the real bytes it wrote. Bad
            // padding, such as from a wrong key or altered data, is rethrown as
            // InvalidCipherTextException.
            length += cipher.doFinal(paddedPlaintext, length);
        } catch (org.spongycastle.crypto.InvalidCipherTextException e) {
            throw new InvalidCipherTextException(e);
        }

        // Drops the padding space at the end of the buffer. For example, a 32-byte buffer holding
        // 20 real bytes yields 20 bytes.
        byte[] plaintext = new byte[length];
        System.arraycopy(paddedPlaintext, 0, plaintext, 0, length);

        return plaintext;
    }

    //DH25519 functions
    static public byte[] diffieHellmanSecret(byte[] secretKey, byte[] publicKey) {
        // The point is built from publicKey and then multiplied by the secretKey scalar. The raw
        // shared point is returned without any hashing.
        Point sk = new Point(publicKey);
        Point dh = sk.mult(secretKey);
        return dh.toBytes();
    }

    //ED25519 functions
    static public KeyPair ed25519KeyPair() {
        // Each call creates a new random signing key.
        SigningKey sk = new SigningKey();
        VerifyKey vk = sk.getVerifyKey();

        return new KeyPair(vk.toBytes(), sk.toBytes());
    }

    static public KeyPair ed25519KeyPair(byte[] ikm) {
        // The pair is deterministic: the same ikm always produces the same key pair.
        SigningKey sk = new SigningKey(ikm);
        VerifyKey vk = sk.getVerifyKey();

        return new KeyPair(vk.toBytes(), sk.toBytes());
    }


    static public byte[] ed25519Sign(byte[] key, byte[] data) {
        // The signing key is rebuilt from the stored private bytes on every call, so key must be
        // the private half returned by ed25519KeyPair.
        SigningKey sk = new SigningKey(key);
        return sk.sign(data);
    }

    static public boolean ed25519Verify(byte[] key, byte[] data, byte[] signature) {
        VerifyKey vk = new VerifyKey(key);
        return vk.verify(data, signature);
    }

    static public KeyPair dhKeyPair() {
        // These are Curve25519 key pairs of the kind diffieHellmanSecret combines.
        org.abstractj.kalium.keys.KeyPair kp = new org.abstractj.kalium.keys.KeyPair();
        return new KeyPair(kp.getPublicKey().toBytes(), kp.getPrivateKey().toBytes());
    }

    static public KeyPair dhKeyPair(byte[] privateKey) {
        // The public half is recomputed from the given private key.
        org.abstractj.kalium.keys.KeyPair kp = new org.abstractj.kalium.keys.KeyPair(privateKey);
        return new KeyPair(kp.getPublicKey().toBytes(), kp.getPrivateKey().toBytes());
    }

    //general Crypto functions
    public static boolean constantTimeEquals(byte[] first, byte[] second) {
        // Run time does not depend on where the arrays differ. Arrays of different lengths compare
        // as false.
        return Arrays.constantTimeAreEqual(first, second);
    }

    static public byte[] randomBytes(int length) {
        // The reseed counter is incremented before any bytes are drawn.
        maybeReseed();
        byte[] randomValue = new byte[length];
        random.nextBytes(randomValue);
        return randomValue;
    }

    static public ByteSequence randomByteSequence(int length) {
        return new ByteSequence(Crypto.randomBytes(length));
    }

    public static ByteSequence generateServerNonce() {
        // A server nonce is 16 random bytes.
        return Crypto.randomByteSequence(SERVER_NONCE_SIZE);
    }

//RSA functions

    static public KeyPair rsaKeyPair() {
        try {
            RSAKeyPairGenerator keyPairGenerator = new RSAKeyPairGenerator();

            RSAKeyGenerationParameters keyGenerationParameters =
                    new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), random, 2048, 120);
            keyPairGenerator.init(keyGenerationParameters);
            AsymmetricCipherKeyPair pair = keyPairGenerator.generateKeyPair();

            RSAKeyParameters publicKey = (RSAKeyParameters) pair.getPublic();
            RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters) pair.getPrivate();

            // The public key is encoded as a DER SubjectPublicKeyInfo and the private key as a
            // PKCS#8 PrivateKeyInfo. These are the formats that rsaVerify, rsaEncrypt, rsaSign and
            // rsaDecrypt parse.
            return toKeyPair(publicKey, privateKey);

        } catch (Exception ex) {
            // Every failure, checked or not, leaves this method as a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    static private KeyPair toKeyPair(RSAKeyParameters publicKey, RSAKeyParameters privateKey)
            throws IOException {
        return new KeyPair(publicKeyBytes(publicKey), privateKeyBytes(privateKey));
    }

    static private byte[] publicKeyBytes(RSAKeyParameters pair) throws IOException {
        SubjectPublicKeyInfo pubInfo = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair);
        return pubInfo.getEncoded();
    }

    ;

    static private byte[] privateKeyBytes(RSAKeyParameters pair) throws IOException {
        PrivateKeyInfo privInfo = PrivateKeyInfoFactory.createPrivateKeyInfo(pair);
        return privInfo.getEncoded();
    }

    ;

    static public byte[] rsaSign(byte[] privateKey, byte[] data) {
        // PSS uses SHA-256 with a 32-byte salt, and rsaVerify must use the same salt length.
        // Because the salt is random, signing the same data twice gives different signatures.
        int PSS_SALT_LENGTH_IN_BYTES = 32;

        try {
            // Expects the PKCS#8 DER bytes produced by privateKeyBytes.
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo((ASN1Sequence) ASN1Sequence.fromByteArray(privateKey));
            AsymmetricKeyParameter pkParam = PrivateKeyFactory.createKey(privateKeyInfo);

            PSSSigner signer = new PSSSigner(new RSAEngine(), new SHA256Digest(),
                    PSS_SALT_LENGTH_IN_BYTES);

            signer.init(true, pkParam);
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static public boolean rsaVerify(byte[] publicKey, byte[] data, byte[] signature) {
        int PSS_SALT_LENGTH_IN_BYTES = 32;

        try {
            SubjectPublicKeyInfo publicKeyInfo =
                    new SubjectPublicKeyInfo((ASN1Sequence) ASN1Sequence.fromByteArray(publicKey));

            AsymmetricKeyParameter parameters = PublicKeyFactory.createKey(publicKeyInfo);

            PSSSigner verifier = new PSSSigner(new RSAEngine(), new SHA256Digest(),
                    PSS_SALT_LENGTH_IN_BYTES);

            verifier.init(false, parameters);
            verifier.update(data, 0, data.length);
            // A signature that does not match returns false. A key that cannot be parsed throws a
            // RuntimeException instead.
            return verifier.verifySignature(signature);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    static public byte[] rsaEncrypt(byte[] publicKey, byte[] plaintext) {
        try {
            // OAEP uses SHA-256 as its hash. With a 2048-bit key this limits plaintext to 256 −
            // 2×32 − 2 = 190 bytes.
            AsymmetricBlockCipher engine = new OAEPEncoding(new RSAEngine(), new SHA256Digest());
            SubjectPublicKeyInfo publicKeyInfo =
                    new SubjectPublicKeyInfo((ASN1Sequence) ASN1Sequence.fromByteArray(publicKey));

            CipherParameters parameters = PublicKeyFactory.createKey(publicKeyInfo);

            engine.init(true, parameters);
            return engine.processBlock(plaintext, 0, plaintext.length);
        } catch (IOException | org.spongycastle.crypto.InvalidCipherTextException ex) {
            throw new RuntimeException(ex);
        }
    }

    static public byte[] rsaDecrypt(byte[] privateKey, byte[] ciphertext) {

        try {
            // The padding set-up must match rsaEncrypt for decryption to succeed.
            AsymmetricBlockCipher engine = new OAEPEncoding(new RSAEngine(), new SHA256Digest());
            PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo((ASN1Sequence) ASN1Sequence.fromByteArray(privateKey));

            CipherParameters parameters = PrivateKeyFactory.createKey(privateKeyInfo);

            engine.init(false, parameters);
            return engine.processBlock(ciphertext, 0, ciphertext.length);
        } catch (IOException | org.spongycastle.crypto.InvalidCipherTextException e) {
            throw new RuntimeException(e);
        }
    }

    //Util functions
    static public String hexEncode(byte[] bytes) {
        // Produces lowercase hex with two characters per byte.
        return new String(Hex.encodeHex(bytes));
    }

    static public byte[] hexDecode(String encoded) {
        try {
            // An odd-length string or a non-hex character raises DecoderException, which is
            // wrapped as unchecked.
            return Hex.decodeHex(encoded.toCharArray());
        } catch(DecoderException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * UTF-8 encoding
     * @param s to be encoded
     * @return encoded array
     */
    static public byte[] utf8Encode(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * UTF-8 decoding
     * @param bytes to be decoded
     * @return decoded string
     */
    static public String utf8Decode(byte[] bytes) {
        return new String(bytes, Charset.forName("UTF-8"));
    }

    //Types

    static public class KeyPair {
        /**
         * Both arrays are kept by reference, with no copying on the way in or out.
         */
        private byte[] publicKey;
        private byte[] privateKey;

        public KeyPair(byte[] publicKey, byte[] privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }

        public byte[] getPublicKey() {
            return publicKey;
        }

        public byte[] getPrivateKey() {
            return privateKey;
        }
    }

    /**
     * Gives callers one type for catching this class's crypto errors. InvalidCipherTextException
     * is the only subclass declared here.
     */
    public abstract static class CryptoException extends RuntimeException {
        public CryptoException(Throwable ex) {
            super(ex);
        }
    }

    /**
     * This has the same simple name as the library's checked exception. The code above uses fully
     * qualified names to tell the two apart.
     */
    public static class InvalidCipherTextException extends CryptoException {
        public InvalidCipherTextException(Throwable ex) {
            super(ex);
        }
    }

    // Reseeds the shared generator after every 10000 requests.
    private static void maybeReseed() {
        reseedCounter++;
        // The test runs after the increment, so the first reseed happens on the 10001st call, and
        // the counter then starts again from 0.
        if (reseedCounter > 10000) {
            reseedCounter = 0;
            // Draws 64 fresh seed bytes. setSeed on a SecureRandom adds to the existing seed
            // rather than replacing it.
            random.setSeed(random.generateSeed(64));
        }
    }

    private static BufferedBlockCipher aesCbcModeCipher() {
        BlockCipherPadding padding = new PKCS7Padding();
        // Builds AES in CBC mode with PKCS7 padding. A new cipher is built for each call because
        // cipher objects keep state between calls.
        BlockCipher aescbcEngine = new CBCBlockCipher(new AESEngine());
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(aescbcEngine, padding);

        cipher.reset();

        return cipher;
    }
}
