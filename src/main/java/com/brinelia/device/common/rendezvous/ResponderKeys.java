/*
 * Carries the responder's key data: a symmetric tag key pair reference, one asymmetric key pair
 * reference, its public key wrapped as a ByteSequence, the plain tag string, a hash tag as raw
 * bytes and the hashed tag as a QUID. Everything is assigned once in the constructor and exposed
 * only through getters.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;

public class ResponderKeys {
    private final Keychain.SymmetricKeyPairRef tagKeyPair;
    private final Keychain.AsymmetricKeyPairRef responderKeyPair;
    private final ByteSequence responderPublicKey;
    /**
     * Kept as the same array reference given to the constructor and returned as-is, not wrapped
     * like the public key.
     */
    private final byte[] hashTag;
    private final QUID hashedTag;
    private final String tag;

    public ResponderKeys(
            Keychain.SymmetricKeyPairRef tagKeyPair,
            Keychain.AsymmetricKeyPairRef responderKeyPair,
            byte[] responderPublicKey,
            String tag,
            byte[] hashTag,
            QUID hashedTag
            ) {
        this.tagKeyPair = tagKeyPair;
        this.responderKeyPair = responderKeyPair;
        this.responderPublicKey = new ByteSequence(responderPublicKey);
        this.hashTag = hashTag;
        this.hashedTag = hashedTag;
        this.tag = tag;
    }

    public Keychain.SymmetricKeyPairRef getTagKeyPair() {
        return tagKeyPair;
    }

    public Keychain.AsymmetricKeyPairRef getResponderKeyPair() {
        return responderKeyPair;
    }

    public ByteSequence getResponderPublicKey() {
        return responderPublicKey;
    }

    public byte[] getHashTag() {
        return hashTag;
    }

    public QUID getHashedTag() {
        return hashedTag;
    }

    public String getTag() {
        return tag;
    }
}
