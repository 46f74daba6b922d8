/*
 * Defines the outcome of creating a rendezvous as either a created result or an already-existing
 * result, together with the codec for it. The static marshaller hands each value to its own
 * marshal, which must write the full constructor frame. The static unmarshaller reads the
 * constructor symbol, lets the matching subclass read its fields, and then reads the closing end.
 * Visitor gives callers a typed branch for each outcome.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public abstract class RendezvousCreateResult implements Comparable<RendezvousCreateResult> {
    
    /**
     * Implementations write the constructor start, the fields and both ends, since nothing is
     * added around them.
     */
    protected abstract void marshal(WireFormatWriter w) throws IOException;
    
    public static interface Visitor<T> {
        T visitRendezvousCreated(RendezvousCreated object);
        T visitRendezvousAlreadyExists(RendezvousAlreadyExists object);
    }
    
    public abstract <T> T acceptVisitor(Visitor<T> visitor);
    
    private static class RendezvousCreateResultMarshaller implements WireFormatMarshaller<RendezvousCreateResult> {
        @Override
        public void marshal(RendezvousCreateResult value, WireFormatWriter w) throws IOException {
            value.marshal(w);
        }
    }
    
    private static class RendezvousCreateResultUnmarshaller implements WireFormatUnmarshaller<RendezvousCreateResult> {
        @Override
        public RendezvousCreateResult unmarshal(WireFormatReader r) throws IOException {
            // The symbol must exactly match the name that the subclass's marshal wrote as its
            // constructor start.
            String constructorSymbol = r.readConstructorStart();
            if ("RendezvousCreated".equals(constructorSymbol)) {
                RendezvousCreateResult result = RendezvousCreated.unmarshal(r);
                r.readEnd();
                return result;
            } else if ("RendezvousAlreadyExists".equals(constructorSymbol)) {
                RendezvousCreateResult result = RendezvousAlreadyExists.unmarshal(r);
                r.readEnd();
                return result;
            } else {
                // Unrecognized symbols stop decoding and report the reader's last position.
                throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
            }
        }
    }
    
    public static final WireFormatMarshaller<RendezvousCreateResult> marshaller = new RendezvousCreateResultMarshaller();
    public static final WireFormatUnmarshaller<RendezvousCreateResult> unmarshaller = new RendezvousCreateResultUnmarshaller();
    
}
