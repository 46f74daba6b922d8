/*
 * Holds one conversation's key material and identifiers: its own, inbound and outbound asymmetric
 * key pair refs, inbound and outbound symmetric key refs, an inbound public key, and the
 * conversation, inbound queue and outbound queue ids. Values are set once in the constructor, and
 * no method changes them. Each getter returns the stored reference itself.
 * ConversationCryptoLambda7 and ConversationCryptoLambda9 read the inbound and outbound key pairs
 * through these getters.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.linguafranca.wire.types.QUID;

public class ConversationKeys {

    private QUID outboundQueueId;
    private QUID inboundQueueId;
    private QUID conversationId;

    private Keychain.AsymmetricKeyPairRef myKeyPair;
    private Keychain.AsymmetricKeyPairRef inboundKeyPair;
    private Keychain.AsymmetricKeyPairRef outboundKeyPair;

    private Keychain.SymmetricKeyPairRef inboundKeys;
    private Keychain.SymmetricKeyPairRef outboundKeys;

    /**
     * The array is kept by reference. Changes made through the constructor argument or through
     * getInboundPublicKey's result change this object's bytes.
     */
    private byte[] inboundPublicKey;

    /**
     * The three QUIDs come last, in the order conversation id, inbound queue, outbound queue. That
     * is the reverse of the field order. They share one type, so the compiler cannot catch swapped
     * arguments.
     */
    public ConversationKeys(Keychain.AsymmetricKeyPairRef myKeyPair,
                            Keychain.AsymmetricKeyPairRef inboundKeyPair,
                            Keychain.AsymmetricKeyPairRef outboundKeyPair,
                            Keychain.SymmetricKeyPairRef inboundKeys,
                            Keychain.SymmetricKeyPairRef outboundKeys,
                            byte[] inboundPublicKey,
                            QUID conversationId,
                            QUID inboundQueueId,
                            QUID outboundQueueId) {

        // No argument is checked, so any of them may be null.
        this.myKeyPair = myKeyPair;
        this.inboundKeyPair = inboundKeyPair;
        this.outboundKeyPair = outboundKeyPair;
        this.inboundKeys = inboundKeys;
        this.outboundKeys = outboundKeys;
        this.inboundPublicKey = inboundPublicKey;
        this.conversationId = conversationId;
        this.inboundQueueId = inboundQueueId;
        this.outboundQueueId = outboundQueueId;
    }

    public Keychain.AsymmetricKeyPairRef getMyKeyPair() {
        return myKeyPair;
    }

    public Keychain.AsymmetricKeyPairRef getOutboundKeyPair() {
        return outboundKeyPair;
    }

    public Keychain.SymmetricKeyPairRef getInboundKeys() {
        return inboundKeys;
    }

    public Keychain.SymmetricKeyPairRef getOutboundKeys() {
        return outboundKeys;
    }

    public byte[] getInboundPublicKey() {
        return inboundPublicKey;
    }

    public QUID getConversationId() {
        return conversationId;
    }

    public QUID getInboundQueueId() {
        return inboundQueueId;
    }

    public QUID getOutboundQueueId() {
        return outboundQueueId;
    }

    public Keychain.AsymmetricKeyPairRef getInboundKeyPair() {
        return inboundKeyPair;
    }
}
