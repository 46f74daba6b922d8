/*
 * Defines the abstract base of the value variants together with shared wire marshalling entry
 * points. Writing goes through the marshaller, which delegates to each variant's own protected
 * marshal. Reading reads a constructor symbol and matches it exactly against the six variant
 * names. It calls that variant's static unmarshal, which reads the "v" field, and then reads the
 * constructor's closing end itself. Visitor with acceptVisitor lets callers branch on the concrete
 * variant through double dispatch.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * A sum type comprised of various other primitive types.
 */
public abstract class SV implements Comparable<SV> {
    /**
     * Has one method per variant, and each variant's acceptVisitor calls its own method here.
     * Adding a variant therefore means adding a method that every implementor must supply.
     */
    public interface Visitor<T> {
        public T visitSBool(SBool instance);
        public T visitSInt64(SInt64 instance);
        public T visitSDT(SDT instance);
        public T visitSQUID(SQUID instance);
        public T visitSString(SString instance);
        public T visitSBytes(SBytes instance);
    }

    public static final WireFormatMarshaller<SV> marshaller = new SVMarshaller();
    public static final WireFormatUnmarshaller<SV> unmarshaller = new SVUnmarshaller();

    private static class SVMarshaller implements WireFormatMarshaller<SV> {
        @Override public void marshal(SV value, WireFormatWriter w) throws IOException {
            // A null value throws NullPointerException here. The variant's marshal writes both its
            // constructor start and its closing end.
            value.marshal(w);
        }
    }

    private static class SVUnmarshaller implements WireFormatUnmarshaller<SV> {
        @Override public SV unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if ("SBool".equals(constructorSymbol)) {
                final SV _temp = SBool.unmarshal(r);
                // This closes the constructor opened above. Each variant's unmarshal reads only
                // its field and that field's end, so skipping this read would leave the reader one
                // level deep.
                r.readEnd();
                return _temp;
            }
            if ("SInt64".equals(constructorSymbol)) {
                final SV _temp = SInt64.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            if ("SDT".equals(constructorSymbol)) {
                final SV _temp = SDT.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            if ("SQUID".equals(constructorSymbol)) {
                final SV _temp = SQUID.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            if ("SString".equals(constructorSymbol)) {
                final SV _temp = SString.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            if ("SBytes".equals(constructorSymbol)) {
                final SV _temp = SBytes.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            // Any symbol that matches none of the six names is rejected here, reporting the
            // reader's last position.
            throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
        }
    }

    protected abstract void marshal(WireFormatWriter w) throws IOException;
    public abstract <T> T acceptVisitor(Visitor<T> visitor);
}
