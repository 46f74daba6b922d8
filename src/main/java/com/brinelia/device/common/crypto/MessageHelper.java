/*
 * Encrypts and authenticates conversation data with a symmetric key pair held in a Keychain, using
 * encrypt-then-MAC. The AES output is wrapped by LF, the HMAC covers the wrapped bytes, and
 * readers check the HMAC before unwrapping and decrypting. writeObjectToMessage and
 * readObjectFromMessage handle whole ConversationMessage objects. encryptAndAuthenticate and
 * verifyAndDecrypt handle raw bytes with an IV chosen by the caller, and also bind extra data into
 * the MAC, placed before or after the ciphertext according to appendToLast.
 */
package com.brinelia.device.common.crypto;

import com.brinelia.common.ConversationMessage;
import com.brinelia.common.EncryptedConversationItem;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import org.spongycastle.util.Arrays;

public class MessageHelper {

    /**
     * Key material stays in the keychain; only key references pass through this class.
     */
    private Keychain keychain;

    public MessageHelper(Keychain keychain) {
        this.keychain = keychain;
    }

    public <T> Pair<ByteSequence, ByteSequence> writeObjectToMessage(final Keychain.SymmetricKeyPairRef keyPairRef,
                                                                     final ConversationMessage messageLF) {
        // Serialize and encrypt.

        byte[] plaintext = LF.wrapMessage(messageLF, ConversationMessage.marshaller);
        // The ciphertext is wrapped before the MAC is computed, so the tag covers exactly the
        // bytes that are stored and sent.
        byte[] encryptedText = LF.wrapMessage(keychain.aesEncrypt(keyPairRef.getEncryptionKeyRef(), plaintext));

        // Authenticate the encrypted message.

        byte[] authCode = keychain.hmacAuthenticate(keyPairRef.getAuthenticationKeyRef(), encryptedText);

        // The first element is the wrapped ciphertext and the second is its 32-byte HMAC tag.
        return Pair.create(new ByteSequence(encryptedText), new ByteSequence(authCode));
    }

    public ConversationMessage readObjectFromMessage(final Keychain.SymmetricKeyPairRef keyPairRef,
                                              final EncryptedConversationItem encryptedMessage) {

        // Check authenticity of encrypted message.

        byte[] messageText = encryptedMessage.getEncryptedMessage().getRawByteArray();
        byte[] authCode =  encryptedMessage.getAuthCode().getRawByteArray();

        // The tag is checked before anything is unwrapped or decrypted, so bytes that fail
        // authentication are never parsed.
        boolean verified = keychain.hmacVerify(keyPairRef.getAuthenticationKeyRef(), messageText, authCode);
        if (!verified) {
            // A tag that does not match ends the read with an unchecked RuntimeException.
            throw new RuntimeException("signature validation failed.");
        }

        // Decrypt and deserialize.

        byte [] ciphertext = LF.unwrapMessage(messageText);
        byte [] plaintext = keychain.aesDecrypt(keyPairRef.getEncryptionKeyRef(), ciphertext);

        return  LF.unwrapMessage(plaintext, ConversationMessage.unmarshaller);
    }

    public <T> Pair<ByteSequence, ByteSequence> encryptAndAuthenticate(final Keychain.SymmetricKeyPairRef keyPairRef,
                                                                       byte[] iv, byte[] plaintext,
                                                                       boolean appendToLast, byte[] toConcatenatedData) {
        byte[] encryptedData = LF.wrapMessage(keychain.aesEncrypt(keyPairRef.getEncryptionKeyRef(), iv, plaintext));
        byte[] encryptedDataCombined;

        if (appendToLast)
        {
            // The extra data only feeds the MAC and is not returned. verifyAndDecrypt must be
            // given the same bytes, in the same position, for the tag to match.
            encryptedDataCombined = Arrays.concatenate(encryptedData, toConcatenatedData);
        }
        else
        {
            encryptedDataCombined = Arrays.concatenate(toConcatenatedData, encryptedData);
        }

        // Authenticate the ciphertext together with the extra data.

        byte[] authenticateCode = keychain.hmacAuthenticate(keyPairRef.getAuthenticationKeyRef(), encryptedDataCombined);
        // The returned ciphertext does not include the extra data; only the tag depends on it.
        return Pair.create(new ByteSequence(encryptedData), new ByteSequence(authenticateCode));
    }

    public byte[] verifyAndDecrypt(final Keychain.SymmetricKeyPairRef keyPairRef, byte[] encryptedData, byte[] authCode,
                                                                       boolean appendToLast, byte[] toConcatenatedData) {
        byte[] encryptedDataCombined;

        if (appendToLast)
        {
            encryptedDataCombined = Arrays.concatenate(encryptedData, toConcatenatedData);
        }
        else
        {
            encryptedDataCombined = Arrays.concatenate(toConcatenatedData, encryptedData);
        }


        // Changing the extra data or flipping appendToLast changes the MAC input, so verification
        // fails.
        boolean verified = keychain.hmacVerify(keyPairRef.getAuthenticationKeyRef(), encryptedDataCombined, authCode);
        if (!verified) {
            throw new RuntimeException("signature validation failed.");
        }

        // Unwrapping comes after verification and reverses the LF wrap applied in
        // encryptAndAuthenticate.
        byte [] ciphertext = LF.unwrapMessage(encryptedData);
        byte [] plaintext = keychain.aesDecrypt(keyPairRef.getEncryptionKeyRef(), ciphertext);
        return plaintext;
    }
}
