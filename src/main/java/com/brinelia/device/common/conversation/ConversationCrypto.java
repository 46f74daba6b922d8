/*
 * Derives the keys and identifiers that two parties share for one conversation from a
 * Diffie-Hellman secret, then uses them to encrypt and decrypt conversation messages and to sign
 * queue operations. Every key comes from one master secret through fixed salts, and the two sides
 * pick mirrored salt sets, so one party's outbound keys equal the other party's inbound keys. The
 * ConversationKeys value returned by generateConversationKeys is the state the other public
 * methods take: the message methods read its symmetric pairs, and the signature methods choose one
 * of its Ed25519 queue key pairs and pass it to a shared signing routine that adds a fresh nonce
 * and timestamp.
 */
package com.brinelia.device.common.conversation;

import com.google.common.base.Optional;
import com.brinelia.common.ConversationMessage;
import com.brinelia.common.EncryptedConversationItem;
import com.brinelia.common.KeyPairLF;
import com.brinelia.common.OperationCreate;
import com.brinelia.common.OperationDelete;
import com.brinelia.common.OperationList;
import com.brinelia.common.OperationType;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.signing.OwnershipSigningHelper;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.crypto.Ed25519SigningOutputStream;
import com.brinelia.device.common.crypto.MessageHelper;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.rendezvous.RequesterKeys;
import com.brinelia.device.common.rendezvous.ResponderKeys;
import com.brinelia.device.common.utils.Function0;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.signing.SigningOutputStream;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import java.io.IOException;

public class ConversationCrypto {

    /**
     * One salt per derived value. Changing any of these bytes changes every key or identifier
     * derived with it, so both sides of a conversation agree only while they use the same
     * constants.
     */
    final private static byte[] SALT_CONVERSATION_ID = Crypto.utf8Encode("0HvoEAAzECt71nYp");
    final private static byte[] SALT_REQUESTER_INBOUND_ENCRYPTION_KEY = Crypto.utf8Encode("iJ8LLVtLlt2tzlXz");
    final private static byte[] SALT_REQUESTER_INBOUND_AUTHENTICATION_KEY = Crypto.utf8Encode("7KySh0dMToM9IyzR");
    final private static byte[] SALT_RESPONDER_INBOUND_ENCRYPTION_KEY = Crypto.utf8Encode("BbSe15geLqnWW5Vb");
    final private static byte[] SALT_RESPONDER_INBOUND_AUTHENTICATION_KEY = Crypto.utf8Encode("8i6DD1mbFMv4oG9I");
    final private static byte[] SALT_REQUESTER_INBOUND_QUEUE = Crypto.utf8Encode("eeK3hieyengahp3A");
    final private static byte[] SALT_RESPONDER_INBOUND_QUEUE = Crypto.utf8Encode("Wo6ahjata4tae5ij");

    /**
     * Holds the key material. The class handles key references, not raw secret bytes; only
     * exported public keys leave the keychain as bytes.
     */
    private Keychain keychain;
    /**
     * Built on the same keychain, so it can reach the symmetric keys that generateConversationKeys
     * derives.
     */
    private MessageHelper messageHelper;

    public ConversationCrypto(Keychain keychain) {
        this.keychain = keychain;
        this.messageHelper = new MessageHelper(keychain);
    }

    /**
     * Both parties call this with their own private key and the peer's public key, reach the same
     * master secret, and derive everything from it. The flag chooses which salt set counts as
     * inbound, so the two sides must pass opposite values.
     */
    public ConversationKeys generateConversationKeys(Keychain.AsymmetricKeyPairRef myPrivateKey, byte[] inboundPublicKey, boolean amRendezvousOwner) {

        Keychain.KeyRef conversationMasterKey = keychain.generateDiffieHellmanSecret(myPrivateKey, inboundPublicKey);

        // The salt does not depend on the role, so both parties compute the same conversation id.
        byte[] conversationIdKey = keychain.deriveIdentifier(SALT_CONVERSATION_ID, conversationMasterKey);
        QUID conversationId = QUID.fromByteArray(conversationIdKey);

        ConversationCrypto.ConversationSalts salt;

        // The requester (rendezvous owner) reads with the REQUESTER_* salts and the responder with
        // the RESPONDER_* salts.
        if (amRendezvousOwner) {
            salt = ConversationCrypto.ConversationSalts.getRequesterSalts();
        } else {
            salt = ConversationCrypto.ConversationSalts.getResponderSalts();
        }

        // inbound Keys
        Keychain.KeyRef inboundEncryptionKey = keychain.deriveKey(salt.inboundEncryptionSalt, Optional.<byte[]>absent(), conversationMasterKey);
        // Encryption and authentication keys come from different salts, so neither key can be
        // computed from the other without the master secret.
        Keychain.KeyRef inboundAuthenticationKey = keychain.deriveKey(salt.inboundAuthenticationSalt, Optional.<byte[]>absent(), conversationMasterKey);
        Keychain.SymmetricKeyPairRef inboundKeys = new Keychain.SymmetricKeyPairRef(inboundEncryptionKey, inboundAuthenticationKey, "AES");

        // outbound keys
        Keychain.KeyRef outboundEncryptionKey = keychain.deriveKey(salt.outboundEncryptionSalt, Optional.<byte[]>absent(), conversationMasterKey);
        // For the requester these are the RESPONDER_INBOUND salts, which are exactly the
        // responder's inbound salts. Each side's outbound pair therefore equals the other side's
        // inbound pair.
        Keychain.KeyRef outboundAuthenticationKey = keychain.deriveKey(salt.outboundAuthenticationSalt, Optional.<byte[]>absent(), conversationMasterKey);
        Keychain.SymmetricKeyPairRef outboundKeys = new Keychain.SymmetricKeyPairRef(outboundEncryptionKey, outboundAuthenticationKey, "AES");

        // inboundQueue
        Keychain.KeyRef inboundSeed = keychain.deriveKey(salt.inboundQueueSalt, Optional.<byte[]>absent(), conversationMasterKey);
        // The queue key pair comes from a derived seed, so it is the same every time it is
        // rebuilt. The queue id is the exported public key. Example: the requester's inbound queue
        // salt is REQUESTER_INBOUND_QUEUE, and the responder's outbound queue salt is the same
        // constant, so both get one queue id.
        Keychain.AsymmetricKeyPairRef inboundKeyPair = keychain.deriveEd25519KeyPair(inboundSeed);
        QUID inboundQueueId = QUID.fromByteArray(keychain.exportPublicKey(inboundKeyPair));

        // outboundQueue
        Keychain.KeyRef outboundSeed = keychain.deriveKey(salt.outboundQueueSalt, Optional.<byte[]>absent(), conversationMasterKey);
        Keychain.AsymmetricKeyPairRef outboundKeyPair = keychain.deriveEd25519KeyPair(outboundSeed);
        QUID outboundQueueId = QUID.fromByteArray(keychain.exportPublicKey(outboundKeyPair));

        // The stored public key is the peer's, as given by the caller, not a key derived here.
        return new ConversationKeys(myPrivateKey,
                inboundKeyPair,
                outboundKeyPair,
                inboundKeys,
                outboundKeys,
                inboundPublicKey,
                conversationId,
                inboundQueueId,
                outboundQueueId);
    }

    /**
     * Responder side: it uses its own rendezvous key pair and passes false, which selects the
     * responder salts.
     */
    public ConversationKeys generateConversationKeys(byte[] requesterPublicKey, ResponderKeys responderKeys) {
        return generateConversationKeys(responderKeys.getResponderKeyPair(), requesterPublicKey, false);
    }

    /**
     * Imports a raw key pair as a "dh" key and lets the caller choose the role, for callers that
     * hold a key pair rather than ResponderKeys.
     */
    public ConversationKeys generateConversationKeys(byte[] requesterPublicKey, KeyPairLF responderKeyPair, boolean amRendezvousOwner) {
        Keychain.AsymmetricKeyPairRef responderKeys = keychain.importAsymmetricKey(responderKeyPair, "dh");
        return generateConversationKeys(responderKeys, requesterPublicKey, amRendezvousOwner);
    }

    /**
     * Requester side: it passes true, so its salts mirror those of the responder overload above.
     */
    public ConversationKeys generateConversationKeys(byte[] responderPublicKey, RequesterKeys requesterKeys) {
        return generateConversationKeys(requesterKeys.getRequesterKeyPair(), responderPublicKey, true);
    }

    /**
     * Encrypts with the outbound pair, which matches the peer's inbound pair. The helper's two
     * results become the item's two fields in the same order.
     */
    public EncryptedConversationItem encryptMessage(ConversationKeys conversationKeys, ConversationMessage conversationMessageLF) {

        Pair<ByteSequence, ByteSequence> messageWithAuthCode = messageHelper.writeObjectToMessage(conversationKeys.getOutboundKeys(), conversationMessageLF);
        return new EncryptedConversationItem(messageWithAuthCode.first, messageWithAuthCode.second);
    }

    /**
     * Uses the inbound pair, which matches the keys the peer encrypted with.
     */
    public ConversationMessage decryptInboundMessage(ConversationKeys conversationKeys, EncryptedConversationItem encryptedConversationItemLF) {
        return messageHelper.readObjectFromMessage(conversationKeys.getInboundKeys(), encryptedConversationItemLF);
    }

    /**
     * Uses the outbound pair, so a party can read the items it sent itself.
     */
    public ConversationMessage decryptOutboundMessage(ConversationKeys conversationKeys, EncryptedConversationItem encryptedConversationItemLF) {
        return messageHelper.readObjectFromMessage(conversationKeys.getOutboundKeys(), encryptedConversationItemLF);
    }

    /**
     * Signs a create operation over the marshalled item, using the outbound queue key pair that
     * owns the queue being written to.
     */
    public OwnershipSignature getPublishOwnershipSignature(ConversationKeys conversationKeys, EncryptedConversationItem encryptedConversationItem) {
        return getOwnershipSignature(
                OperationCreate.instance,
                conversationKeys::getOutboundKeyPair,
                w -> EncryptedConversationItem.marshaller.marshal(encryptedConversationItem, w));
    }

    /**
     * Lists the outbound queue. The arguments are written as after, then fetchSize, and swapping
     * the calls would change the bytes that get signed.
     */
    public OwnershipSignature getQueryOutboundOwnershipSignature(ConversationKeys conversationKeys, Set<ByteSequence> after, Set<Integer> fetchSize) {
        return getOwnershipSignature(OperationList.instance,
                conversationKeys::getOutboundKeyPair,
                (w) -> {
                    Set.marshaller(ByteSequence.marshaller).marshal(after, w);
                    Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(fetchSize, w);
                });
    }

    /**
     * Same as the outbound query, but signed with the inbound queue key pair.
     */
    public OwnershipSignature getQueryInboundOwnershipSignature(ConversationKeys conversationKeys, Set<ByteSequence> after, Set<Integer> fetchSize) {
        return getOwnershipSignature(OperationList.instance,
                conversationKeys::getInboundKeyPair,
                (w) -> {
                    Set.marshaller(ByteSequence.marshaller).marshal(after, w);
                    Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(fetchSize, w);
                });
    }

    /**
     * Signed as a list operation, the same type as the inbound query.
     */
    public OwnershipSignature getSubscribeInboundOwnershipSignature(ConversationKeys conversationKeys) {
        return getOwnershipSignature(OperationList.instance,
                new ConversationCryptoLambda7(conversationKeys),
                new ConversationCryptoLambda8());
    }

    /**
     * The argument writer writes nothing, so the signature covers only the operation, nonce and
     * timestamp.
     */
    public OwnershipSignature getSubscribeOutboundOwnershipSignature(ConversationKeys conversationKeys) {
        return getOwnershipSignature(OperationList.instance,
                new ConversationCryptoLambda9(conversationKeys),
                (w) -> {
                });
    }

    /**
     * Signed as a delete operation with the outbound queue key pair, over the set of sequence
     * values given in upTo.
     */
    public OwnershipSignature getAcknowledgeReceiptSignature(ConversationKeys conversationKeys, Set<ByteSequence> upTo) {
        return getOwnershipSignature(
                OperationDelete.instance,
                conversationKeys::getOutboundKeyPair,
                (w) -> Set.marshaller(ByteSequence.marshaller).marshal(upTo, w));
    }

    /**
     * Every call draws a new nonce and reads the current time, so two signatures for the same
     * request differ. The key pair is supplied through a function and fetched once; signing runs
     * through a stream bound to the keychain, so the private key stays inside it.
     */
    private OwnershipSignature getOwnershipSignature(OperationType operationType, Function0<Keychain.AsymmetricKeyPairRef> keyPairRef, OwnershipSigningHelper.WireFormatWriterConsumer argWriter) {

        ByteSequence nonce = Crypto.generateServerNonce();
        long timestamp = System.currentTimeMillis();
        Keychain.AsymmetricKeyPairRef signingKeyPairRef = keyPairRef.apply();
        final SigningOutputStream out = new Ed25519SigningOutputStream(keychain, signingKeyPairRef);

        return OwnershipSigningHelper.sign(out,
                operationType,
                nonce,
                timestamp,
                argWriter);
    }

    /**
     * Writes nothing, so using it as an argument writer signs no arguments.
     */
    static void writeSubscribeInboundArgs(WireFormatWriter w) throws IOException {
        // empty - no args
    }

    /**
     * Six salts seen from one party's side. The two factory methods build mirror images of each
     * other, so that each side's inbound value matches the other side's outbound value.
     */
    private static class ConversationSalts {

        final byte[] inboundEncryptionSalt;
        final byte[] inboundAuthenticationSalt;
        final byte[] outboundEncryptionSalt;
        final byte[] outboundAuthenticationSalt;
        final byte[] inboundQueueSalt;
        final byte[] outboundQueueSalt;

        private ConversationSalts(byte[] inboundEncryptionSalt, byte[] inboundAuthenticationSalt, byte[] outboundEncryptionSalt, byte[] outboundAuthenticationSalt, byte[] inboundQueueSalt, byte[] outboundQueueSalt) {
            this.inboundEncryptionSalt = inboundEncryptionSalt;
            this.inboundAuthenticationSalt = inboundAuthenticationSalt;
            this.outboundEncryptionSalt = outboundEncryptionSalt;
            this.outboundAuthenticationSalt = outboundAuthenticationSalt;
            this.inboundQueueSalt = inboundQueueSalt;
            this.outboundQueueSalt = outboundQueueSalt;
        }

        /**
         * Requester view: the REQUESTER_* salts are inbound and the RESPONDER_* salts are
         * outbound, for the keys and for the queues.
         */
        public static ConversationSalts getRequesterSalts() {
            return new ConversationSalts(
                    ConversationCrypto.SALT_REQUESTER_INBOUND_ENCRYPTION_KEY,
                    ConversationCrypto.SALT_REQUESTER_INBOUND_AUTHENTICATION_KEY,
                    ConversationCrypto.SALT_RESPONDER_INBOUND_ENCRYPTION_KEY,
                    ConversationCrypto.SALT_RESPONDER_INBOUND_AUTHENTICATION_KEY,
                    ConversationCrypto.SALT_REQUESTER_INBOUND_QUEUE,
                    ConversationCrypto.SALT_RESPONDER_INBOUND_QUEUE);
        }

        /**
         * Responder view: the exact swap of the requester set, which is what lets both parties
         * derive matching keys from one secret.
         */
        public static ConversationSalts getResponderSalts() {
            return new ConversationSalts(
                    ConversationCrypto.SALT_RESPONDER_INBOUND_ENCRYPTION_KEY,
                    ConversationCrypto.SALT_RESPONDER_INBOUND_AUTHENTICATION_KEY,
                    ConversationCrypto.SALT_REQUESTER_INBOUND_ENCRYPTION_KEY,
                    ConversationCrypto.SALT_REQUESTER_INBOUND_AUTHENTICATION_KEY,
                    ConversationCrypto.SALT_RESPONDER_INBOUND_QUEUE,
                    ConversationCrypto.SALT_REQUESTER_INBOUND_QUEUE);
        }
    }
}
