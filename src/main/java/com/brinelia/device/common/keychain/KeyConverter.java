/*
 * Wraps raw key bytes returned by exporter callbacks into KeyLF values and combines a public and a
 * private key into a KeyPairLF.
 */
package com.brinelia.device.common.keychain;

import com.brinelia.common.KeyLF;
import com.brinelia.common.KeyPairLF;
import com.brinelia.device.common.utils.Function0;
import com.brinelia.linguafranca.wire.types.ByteSequence;

public class KeyConverter {

    private KeyConverter() {
    }
    
    /**
     * Calls the exporter exactly once and wraps whatever array it returns.
     */
    public static KeyLF toKey(Function0<byte[]> exporter) {
        byte[] rawKey = exporter.apply();
        return new KeyLF(new ByteSequence(rawKey));
    }
    
    public static KeyPairLF toKeyPair(Function0<byte[]> privateKeyExporter, Function0<byte[]> publicKeyExporter) {
        // The public exporter runs before the private one, though the parameters list the private
        // exporter first.
        KeyLF publicKey = toKey(publicKeyExporter);
        KeyLF privateKey = toKey(privateKeyExporter);
        return new KeyPairLF(publicKey, privateKey);
    }
    
    
}
