/*
 * Builds the byte payload that an ownership signature covers and signs it. The payload is the
 * marshalled operation type, then the caller's arguments written through the callback, then the
 * nonce, then the timestamp, all through one WireFormatWriter. sign streams this payload into a
 * SigningOutputStream and then takes its signature. The public writeSignaturePayload overload
 * rebuilds the same bytes from an existing signature's fields, so a checker can recompute them in
 * the same order.
 */
package com.brinelia.common.signing;

import com.brinelia.common.OperationType;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.signing.SigningOutputStream;
import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.IOException;
import java.io.OutputStream;

public class OwnershipSigningHelper {
    public interface WireFormatWriterConsumer {

        void accept(WireFormatWriter wfw) throws IOException;
    }

    public static OwnershipSignature sign(SigningOutputStream out, OperationType op, ByteSequence nonce, long timestamp, WireFormatWriterConsumer argWriter) {
        try {
            writeSignaturePayload(out, op, nonce, timestamp, argWriter);
        } catch (IOException e) {
            // Rethrows write failures unchecked so that callers of sign need no throws clause.
            throw new RuntimeException(e);
        }
        return new OwnershipSignature(op, nonce, timestamp, out.sign());
    }

    public static void writeSignaturePayload(OutputStream out, OwnershipSignature signature, WireFormatWriterConsumer argWriter) throws IOException {
        writeSignaturePayload(out, signature.getOp(), signature.getNonce(), signature.getTimestamp(), argWriter);
    }

    private static void writeSignaturePayload(OutputStream out, OperationType op, ByteSequence nonce, long timestamp, WireFormatWriterConsumer argWriter) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        OperationType.marshaller.marshal(op, w);
        argWriter.accept(w);
        w.writeByteSequence(nonce);
        w.writeInt64(timestamp);
        // sign calls out.sign() only after this method returns, so the writer has been closed by
        // the time the signature is taken.
        w.close();
    }
}
