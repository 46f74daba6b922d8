/*
 * Abstract base for two wire variants, QRV and QRT, reached either through the Visitor interface
 * or, when decoding, by constructor symbol. Encoding hands off to each subclass's protected
 * marshal. Decoding reads the constructor start here, passes the reader to the matching subclass's
 * static unmarshal and then reads the closing end itself.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public abstract class Ctrl implements Comparable<Ctrl> {

    // implementing classes should define equals()

    // implementing classes should define compareTo()

    public interface Visitor<T> {
        T visitQRV(QRV value);
        T visitQRT(QRT value);
    }

    public abstract <T> T acceptVisitor(Visitor<T> visitor);

    public static final WireFormatMarshaller<Ctrl> marshaller = new CtrlMarshaller();

    private static class CtrlMarshaller implements WireFormatMarshaller<Ctrl> {

        public CtrlMarshaller() {
        }

        public void marshal(Ctrl value, WireFormatWriter w) throws IOException {
            // Dispatches on the runtime subclass through the protected abstract marshal, which
            // writes that variant's encoding.
            value.marshal(w);
        }
    }

    protected abstract void marshal(WireFormatWriter w) throws IOException;


    public static final WireFormatUnmarshaller<Ctrl> unmarshaller = new CtrlUnmarshaller();

    private static class CtrlUnmarshaller implements WireFormatUnmarshaller<Ctrl> {

        public Ctrl unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if ("QRV".equals(constructorSymbol)) {
                // The constructor start is already consumed at this point and the closing end is
                // read just after, so the subclass's unmarshal handles only what lies between
                // them.
                final Ctrl _temp = QRV.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            if ("QRT".equals(constructorSymbol)) {
                final Ctrl _temp = QRT.unmarshal(r);
                r.readEnd();
                return _temp;
            }
            // Any other symbol fails with UnknownConstructorException at the reader's last
            // position.
            throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
        }
    }
}
