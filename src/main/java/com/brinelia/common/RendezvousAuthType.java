/*
 * Defines the closed set of rendezvous authentication kinds and the wire-format codec shared by
 * them. Callers serialize through the static marshaller, which hands each value to its own
 * marshal. They read through the static unmarshaller, which consumes the constructor symbol,
 * dispatches to the matching subclass's static unmarshal for the fields, then consumes the closing
 * end itself. Visitor lets callers branch on the concrete kind without instanceof checks.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public abstract class RendezvousAuthType implements Comparable<RendezvousAuthType> {
    
    /**
     * Implementations must write the full constructor frame themselves, because the shared
     * marshaller below adds nothing around this call.
     */
    protected abstract void marshal(WireFormatWriter w) throws IOException;
    
    public static interface Visitor<T> {
        T visitRendezvousAnonymous(RendezvousAnonymous object);
        T visitRendezvousTrusted(RendezvousTrusted object);
    }
    
    /**
     * Each subclass calls the visitor method for its own kind, so the caller chooses the result
     * type T.
     */
    public abstract <T> T acceptVisitor(Visitor<T> visitor);
    
    private static class RendezvousAuthTypeMarshaller implements WireFormatMarshaller<RendezvousAuthType> {
        @Override
        public void marshal(RendezvousAuthType value, WireFormatWriter w) throws IOException {
            value.marshal(w);
        }
    }
    
    private static class RendezvousAuthTypeUnmarshaller implements WireFormatUnmarshaller<RendezvousAuthType> {
        @Override
        public RendezvousAuthType unmarshal(WireFormatReader r) throws IOException {
            // Only the constructor start is read here. The subclass unmarshal reads the fields,
            // and the readEnd after it closes the frame opened by this call.
            String constructorSymbol = r.readConstructorStart();
            if ("RendezvousAnonymous".equals(constructorSymbol)) {
                RendezvousAuthType result = RendezvousAnonymous.unmarshal(r);
                r.readEnd();
                return result;
            } else if ("RendezvousTrusted".equals(constructorSymbol)) {
                RendezvousAuthType result = RendezvousTrusted.unmarshal(r);
                r.readEnd();
                return result;
            } else {
                // Any other symbol stops decoding and reports the reader's last position.
                throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
            }
        }
    }
    
    public static final WireFormatMarshaller<RendezvousAuthType> marshaller = new RendezvousAuthTypeMarshaller();
    public static final WireFormatUnmarshaller<RendezvousAuthType> unmarshaller = new RendezvousAuthTypeUnmarshaller();
    
}
