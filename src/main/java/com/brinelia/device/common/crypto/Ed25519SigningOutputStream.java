/*
 * Output stream that keeps every written byte in memory and, on sign, has the keychain make an
 * ed25519 signature over all of them with the given key pair. The buffer is never cleared, so each
 * sign covers everything written since construction, and writing can continue afterwards.
 */
package com.brinelia.device.common.crypto;

import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.linguafranca.wire.signing.SigningOutputStream;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.ByteArrayOutputStream;

/**
 * Collects what is written and signs it with an ed25519 key pair of the keychain.
 */
public class Ed25519SigningOutputStream extends SigningOutputStream {

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final Keychain keychain;
    private final Keychain.AsymmetricKeyPairRef keyPairRef;

    public Ed25519SigningOutputStream(Keychain keychain, Keychain.AsymmetricKeyPairRef keyPairRef) {
        this.keychain = keychain;
        this.keyPairRef = keyPairRef;
    }

    @Override
    public void write(int b) {
        written.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        written.write(b, off, len);
    }

    @Override
    public ByteSequence sign() {
        return new ByteSequence(keychain.ed25519Sign(keyPairRef, written.toByteArray()));
    }
}
