/*
 * Bundles, immutably, the key material used for one requester: references to a symmetric tag key
 * pair and two asymmetric key pairs, the two public keys as ByteSequence values, raw hashed bytes
 * and a hashed tag. Every field is set once in the constructor and afterwards only read through
 * getters.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;

public class RequesterKeys {
    private final Keychain.SymmetricKeyPairRef tagKeyPair;
    private final Keychain.AsymmetricKeyPairRef requesterKeyPair;
    private final Keychain.AsymmetricKeyPairRef rendezvousOwnershipKeyPair;
    private final ByteSequence requesterPublicKey;
    private final ByteSequence ownershipPublicKey;
    /**
     * Unlike the public keys, this array keeps the very reference passed in and getHashedBytes
     * hands that same reference back, so writes to it from either side are shared.
     */
    private final byte[] hashedBytes;
    private final QUID hashedTag;

    public RequesterKeys(
            Keychain.SymmetricKeyPairRef tagKeyPair,
            Keychain.AsymmetricKeyPairRef requesterKeyPair,
            Keychain.AsymmetricKeyPairRef rendezvousOwnershipKeyPair,
            byte[] requesterPublicKey,
            byte[] ownershipPublicKey,
            byte[] hashedBytes,
            QUID hashedTag
    ) {
        this.tagKeyPair = tagKeyPair;
        this.requesterKeyPair = requesterKeyPair;
        this.rendezvousOwnershipKeyPair = rendezvousOwnershipKeyPair;
        // The public keys arrive as raw byte arrays and are wrapped in ByteSequence here, so their
        // getters return the wire type rather than arrays.
        this.requesterPublicKey = new ByteSequence(requesterPublicKey);
        this.ownershipPublicKey = new ByteSequence(ownershipPublicKey);
        this.hashedBytes = hashedBytes;
        this.hashedTag = hashedTag;
    }

    public Keychain.SymmetricKeyPairRef getTagKeyPair() {
        return tagKeyPair;
    }

    public Keychain.AsymmetricKeyPairRef getRequesterKeyPair() {
        return requesterKeyPair;
    }

    public Keychain.AsymmetricKeyPairRef getRendezvousOwnershipKeyPair() {
        return rendezvousOwnershipKeyPair;
    }

    public ByteSequence getRequesterPublicKey() {
        return requesterPublicKey;
    }

    public ByteSequence getOwnershipPublicKey() {
        return ownershipPublicKey;
    }

    public byte[] getHashedBytes() {
        return hashedBytes;
    }

    public QUID getHashedTag() {
        return hashedTag;
    }
}
