/*
 * Derives keys from a rendezvous tag string and uses them to seal, check and sign rendezvous
 * messages for both the requesting and the responding side. The tag becomes a master key. From
 * that key come a hashed-tag identifier and an encryption/authentication key pair, each under its
 * own salt. Each side adds a freshly generated DH key pair, and the requester also adds an RSA
 * ownership key pair. Responder info is serialized, then encrypted and authenticated with the tag
 * key pair together with the hashed tag. Ownership signatures cover an operation type, a nonce, a
 * timestamp and arguments specific to that operation.
 */
package com.brinelia.device.common.rendezvous;

import com.google.common.base.Optional;
import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.common.KeyPairLF;
import com.brinelia.common.OperationCreate;
import com.brinelia.common.OperationDelete;
import com.brinelia.common.OperationList;
import com.brinelia.common.OperationType;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.RendezvousAuthType;
import com.brinelia.common.RendezvousResponderInfo;
import com.brinelia.common.signing.OwnershipSigningHelper;
import com.brinelia.common.signing.OwnershipSigningHelper.WireFormatWriterConsumer;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.crypto.MessageHelper;
import com.brinelia.device.common.crypto.RsaWithSha256SigningOutputStream;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.keychain.Keychain.AsymmetricKeyPairRef;
import com.brinelia.device.common.keychain.Keychain.KeyRef;
import com.brinelia.device.common.keychain.Keychain.SymmetricKeyPairRef;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.signing.SigningOutputStream;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import java.nio.charset.Charset;

import org.spongycastle.util.Arrays;

import rx.functions.Func1;

public class RendezvousCrypto {
    /**
     * Each derivation step uses its own salt, so the master key, hashed tag, encryption key and
     * authentication key come from separate inputs; requester and responder must use identical
     * values to reach matching keys and hashed tags.
     */
    private static final byte[] RENDEZVOUS_MASTER_KEY_SALT = Crypto.utf8Encode("8YrLFBsdoOCuD11V");
    private static final byte[] RENDEZVOUS_HASHED_TAG_SALT = Crypto.utf8Encode("tAMJb4bJd60ufzHS");
    private static final byte[] RENDEZVOUS_ENC_SALT = Crypto.utf8Encode("QoR0rwQOu3PMCieK");
    private static final byte[] RENDEZVOUS_AUTH_SALT = Crypto.utf8Encode("FZHoqke4BfkIOfkH");
    private Keychain keychain;
    private MessageHelper messageHelper;

    public RendezvousCrypto(Keychain keychain) {
        this.keychain = keychain;
        // The helper gets the same keychain, so tag key references created here resolve inside its
        // encrypt and verify calls.
        this.messageHelper = new MessageHelper(keychain);
    }

    // Requester
    public Keychain.KeyRef deriveMasterKey(String tag) {
        // A tag containing "@" is passed to the keychain as authenticated, so "a@b" selects that
        // mode while "ab" does not; the UTF-8 tag bytes are the key input, with no extra info
        // supplied.
        boolean isAuthenticated = tag.contains("@");
        byte[] tagBytes = tag.getBytes(Charset.forName("UTF-8"));
        return keychain.deriveKey(isAuthenticated, RENDEZVOUS_MASTER_KEY_SALT, Optional.<byte[]> absent(), tagBytes);
    }

    /**
     * The hashed tag is derived from the master key rather than from the raw tag, and it is later
     * passed into encryption and verification of responder info.
     */
    public byte[] deriveHashedTag(Keychain.KeyRef masterKeyRef) {
        return keychain.deriveIdentifier(RENDEZVOUS_HASHED_TAG_SALT, masterKeyRef);
    }

    public SymmetricKeyPairRef deriveTagKeyPair(Keychain.KeyRef masterKeyRef) {
        // The encryption key and authentication key come from the same master key but different
        // salts, so the two keys are separate references.
        KeyRef encryptionKeyRef = keychain.deriveKey(RENDEZVOUS_ENC_SALT, Optional.<byte[]> absent(),
            masterKeyRef);
        KeyRef authenticationKeyRef = keychain.deriveKey(RENDEZVOUS_AUTH_SALT, Optional.<byte[]> absent(),
            masterKeyRef);
        return new SymmetricKeyPairRef(encryptionKeyRef, authenticationKeyRef, "AES");
    }

    public RequesterKeys generateRequesterKeys(String tag) {
        // The master key must come first because the hashed tag and tag key pair both derive from
        // it; the requester's DH and RSA pairs are new on every call, and both public keys are
        // exported for sending.
        KeyRef masterKey = deriveMasterKey(tag);
        byte[] hashTag = deriveHashedTag(masterKey);
        QUID hashedTag = QUID.fromByteArray(hashTag);
        SymmetricKeyPairRef tagKeyPair = deriveTagKeyPair(masterKey);
        AsymmetricKeyPairRef requesterKeyPair = generateRequesterKeyPair();
        AsymmetricKeyPairRef rendezvousOwnershipKeyPair = generateOwnershipKeyPair();
        byte[] requesterPublicKey = keychain.exportPublicKey(requesterKeyPair);
        byte[] ownershipPublicKey = keychain.exportPublicKey(rendezvousOwnershipKeyPair);
        return new RequesterKeys(tagKeyPair, requesterKeyPair, rendezvousOwnershipKeyPair, requesterPublicKey,
            ownershipPublicKey, hashTag, hashedTag);
    }

    public RequesterKeys retrieveRequesterKeys(String tag, KeyPairLF requesterKeyLF, KeyPairLF ownershipKeyLF) {
        // Rebuilds the same RequesterKeys from stored key pairs instead of generating new ones;
        // tag-derived values are derived again from the tag, and the "dh" and "RSA" import types
        // match the kinds generated in generateRequesterKeys.
        KeyRef masterKey = deriveMasterKey(tag);
        byte[] hashTag = deriveHashedTag(masterKey);
        QUID hashedTag = QUID.fromByteArray(hashTag);
        SymmetricKeyPairRef tagKeyPair = deriveTagKeyPair(masterKey);

        AsymmetricKeyPairRef requesterKeyPair = keychain.importAsymmetricKey(requesterKeyLF, "dh");
        AsymmetricKeyPairRef rendezvousOwnershipKeyPair = keychain.importAsymmetricKey(ownershipKeyLF, "RSA");
        byte[] requesterPublicKey = keychain.exportPublicKey(requesterKeyPair);
        byte[] ownershipPublicKey = keychain.exportPublicKey(rendezvousOwnershipKeyPair);
        return new RequesterKeys(tagKeyPair, requesterKeyPair, rendezvousOwnershipKeyPair, requesterPublicKey,
            ownershipPublicKey, hashTag, hashedTag);
    }

    public AsymmetricKeyPairRef generateOwnershipKeyPair() {
        return keychain.generateRsaKeyPair();
    }

    public AsymmetricKeyPairRef generateRequesterKeyPair() {
        return keychain.generateDHKeyPair();
    }

    public EncryptedResponderInfo encryptResponderData(SymmetricKeyPairRef tagKeyPairRef, byte[] hashedTag,
            RendezvousAuthType authenticationType, RendezvousResponderInfo responderInfo) {
        // Each call draws a fresh random IV and delegates to the overload that takes an explicit
        // IV.
        return encryptResponderData(tagKeyPairRef, keychain.aesRandomIv(), hashedTag, authenticationType,
            responderInfo);
    }

    public byte[] signCreationAuthenticationCode(byte[] authenticationCode, Func1<byte[], byte[]> signer) {
        // Leaves signing entirely to the caller's function; the overload below instead HMACs the
        // code with the tag authentication key.
        return signer.call(authenticationCode);
    }

    public byte[] signCreationAuthenticationCode(byte[] authenticationCode, SymmetricKeyPairRef tagKeyPairRef) {
        return keychain.hmacAuthenticate(tagKeyPairRef.getAuthenticationKeyRef(), authenticationCode);
    }

    public boolean verifyResponderResponse(byte[] hashTag, byte[] responderPublicKey, byte[] authCode,
            KeyRef authenticationKey) {
        // The MAC input is hashTag followed by responderPublicKey; this order must match
        // signResponderAuthenticationCode, or valid responses fail to verify.
        byte[] unSignedValue = Arrays.concatenate(hashTag, responderPublicKey);
        return keychain.hmacVerify(authenticationKey, unSignedValue, authCode);
    }

    // Responder
    public ResponderKeys generateResponderKeys(String tag) {
        // This is the responder's counterpart to generateRequesterKeys: it uses the same tag
        // derivation, so both sides share the hashed tag and tag keys, but it adds only a DH key
        // pair and keeps the tag itself.
        KeyRef masterKey = deriveMasterKey(tag);
        byte[] hashTag = deriveHashedTag(masterKey);
        QUID hashedTag = QUID.fromByteArray(hashTag);
        SymmetricKeyPairRef tagKeyPair = deriveTagKeyPair(masterKey);
        AsymmetricKeyPairRef responderKeyPair = generateResponderKeyPair();
        byte[] responderPublicKey = keychain.exportPublicKey(responderKeyPair);
        return new ResponderKeys(tagKeyPair, responderKeyPair, responderPublicKey, tag, hashTag, hashedTag);
    }

    public AsymmetricKeyPairRef generateResponderKeyPair() {
        return keychain.generateDHKeyPair();
    }

    public byte[] exportResponderPublicKey(AsymmetricKeyPairRef responderKeyPairRef) {
        return keychain.exportPublicKey(responderKeyPairRef);
    }

    public byte[] signResponderAuthenticationCode(ResponderKeys responderKeys) {
        return signResponderAuthenticationCode(responderKeys.getHashTag(), responderKeys.getResponderKeyPair(),
            responderKeys.getTagKeyPair().getAuthenticationKeyRef());
    }

    public byte[] signResponderAuthenticationCode(byte[] hashTag, AsymmetricKeyPairRef responderKeyPairRef,
            KeyRef authenticationKey) {
        // Exports the public key from the pair so the MAC covers the bytes the requester receives
        // and later checks in verifyResponderResponse.
        byte[] responderPublicKey = keychain.exportPublicKey(responderKeyPairRef);
        byte[] unSignedValue = Arrays.concatenate(hashTag, responderPublicKey);
        return keychain.hmacAuthenticate(authenticationKey, unSignedValue);
    }

    public RendezvousResponderInfo verifyAndDecryptResponderInfo(ResponderKeys responderKeys,
            EncryptedResponderInfo encryptedResponderInfo) {
        return verifyAndDecryptResponderInfo(responderKeys.getTagKeyPair(), responderKeys.getHashTag(),
            encryptedResponderInfo);
    }

    // Impl
    protected RendezvousResponderInfo verifyAndDecryptResponderInfo(SymmetricKeyPairRef tagKeyPair, byte[] hashTag,
            EncryptedResponderInfo encryptedResponderInfo) {
        // The false flag and the hashTag argument must match what encryptResponderData passed when
        // sealing, because verification and decryption use the same tag key pair and inputs; the
        // plaintext is then unmarshalled as RendezvousResponderInfo.
        byte[] plaintext = messageHelper.verifyAndDecrypt(tagKeyPair,
            encryptedResponderInfo.getValue().getRawByteArray(),
            encryptedResponderInfo.getAuthenticationCode().getRawByteArray(), false, hashTag);
        return LF.deserialize(plaintext, RendezvousResponderInfo.unmarshaller);
    }

    protected OwnershipSignature getOwnershipSignature(AsymmetricKeyPairRef ownershipKeyPairRef,
            OperationType operationType, WireFormatWriterConsumer argWriter) {
        // A new nonce and the current time go into each signature, so two signatures over the same
        // arguments differ.
        ByteSequence nonce = Crypto.generateServerNonce();
        long timestamp = System.currentTimeMillis();
        SigningOutputStream out = new RsaWithSha256SigningOutputStream(keychain, ownershipKeyPairRef);
        OwnershipSignature signature = OwnershipSigningHelper.sign(out, operationType, nonce, timestamp, argWriter);
        return signature;
    }

    public OwnershipSignature getResponseOwnershipSignature(final QUID hashedTag, final long after,
            AsymmetricKeyPairRef ownershipKeyPairRef) {
        // Signs a list operation over the hashed tag and the `after` value; the writer order is
        // part of the signed content, so reordering changes the signature.
        return getOwnershipSignature(ownershipKeyPairRef, OperationList.instance, writer -> {
            writer.writeQUID(hashedTag);
            writer.writeInt64(after);
        });
    }

    public OwnershipSignature getSubscribeOwnershipSignature(final QUID hashedTag,
            AsymmetricKeyPairRef ownershipKeyPairRef) {
        // Also signs a list operation, but over the hashed tag alone with no `after` value.
        return getOwnershipSignature(ownershipKeyPairRef, OperationList.instance, writer -> {
            writer.writeQUID(hashedTag);
        });
    }

    public OwnershipSignature getActiveOwnershipSignature(final QUID hashedTag,
            final Set<Integer> durationSeconds, KeyPairLF ownershipKeyPairLF) {
        // The ownership key arrives in its serialized LF form and is imported as RSA on each call
        // before signing a create operation.
        AsymmetricKeyPairRef ownershipKeyPairRef = keychain.importAsymmetricKey(ownershipKeyPairLF, "RSA");
        return getOwnershipSignature(ownershipKeyPairRef, OperationCreate.instance, writer -> {
            writer.writeQUID(hashedTag);
            // Durations are written as a set of int32 values after the hashed tag.
            Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(durationSeconds, writer);
        });
    }

    public OwnershipSignature getDeactivateOwnershipSignature(final QUID hashedTag,
            KeyPairLF ownershipKeyPairLF) {
        AsymmetricKeyPairRef ownershipKeyPairRef = keychain.importAsymmetricKey(ownershipKeyPairLF, "RSA");
        // Imports the ownership key, then reuses the reference-based overload so both paths sign
        // the same delete arguments.
        return getDeactivateOwnershipSignature(hashedTag, ownershipKeyPairRef);
    }

    public OwnershipSignature getDeactivateOwnershipSignature(final QUID hashedTag,
            AsymmetricKeyPairRef ownershipKeyPairRef) {
        return getOwnershipSignature(ownershipKeyPairRef, OperationDelete.instance,
            writer -> {
                writer.writeQUID(hashedTag);
            });
    }

    protected EncryptedResponderInfo encryptResponderData(SymmetricKeyPairRef tagKeyPairRef, byte[] iv,
            byte[] hashedTag, RendezvousAuthType authenticationType, RendezvousResponderInfo responderInfo) {
        // The responder info is serialized, then encrypted and authenticated with the tag keys,
        // the given IV and the hashed tag; the ciphertext (first) and authentication code (second)
        // are wrapped with authenticationType, which stays outside the encrypted plaintext.
        byte[] plaintext = LF.serialize(responderInfo, RendezvousResponderInfo.marshaller);
        Pair<ByteSequence, ByteSequence> encryptionAndAuthentication = messageHelper.encryptAndAuthenticate(
            tagKeyPairRef, iv, plaintext, false, hashedTag);
        return new EncryptedResponderInfo(encryptionAndAuthentication.first,
            encryptionAndAuthentication.second, authenticationType);
    }

}
