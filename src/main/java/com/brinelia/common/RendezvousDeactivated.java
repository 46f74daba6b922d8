/*
 * Represents rendezvous deactivation as a field-free singleton value with its own wire-format
 * marshaller and unmarshaller. Marshalling writes only a constructor symbol and an end marker.
 * Unmarshalling checks that symbol, consumes the end marker and returns the shared instance rather
 * than building a new object, so identity equality, a constant hash and a zero comparison stay
 * consistent.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * Indicates that a rendezvous has been deactivated.
 */
public class RendezvousDeactivated implements Comparable<RendezvousDeactivated> {
    private static class RendezvousDeactivatedMarshaller
            implements WireFormatMarshaller<RendezvousDeactivated> {

        @Override
        public void marshal(final RendezvousDeactivated value, final WireFormatWriter w) throws IOException {
            // The value argument is ignored because the type has no fields; the symbol-then-end
            // order must match what the unmarshaller reads.
            w.writeConstructorStart("RendezvousDeactivated");
            w.writeEnd();
        }
    }


    private static class RendezvousDeactivatedUnmarshaller
            implements WireFormatUnmarshaller<RendezvousDeactivated> {

        @Override
        public RendezvousDeactivated unmarshal(final WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            // Putting the constant first means a null symbol is reported as an unexpected
            // constructor rather than causing a NullPointerException.
            if (!"RendezvousDeactivated".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException(
                        "RendezvousDeactivated", constructorSymbol, r.getLastPosition());
            }

            // Consuming the end marker leaves the reader positioned after this value for whatever
            // follows.
            r.readEnd();
            // Returning the singleton keeps the identity-based equals correct for decoded values.
            return instance;
        }
    }


    /**
     * Marshaller that can be used to serialize the type
     */
    public static final WireFormatMarshaller<RendezvousDeactivated> marshaller =
            new RendezvousDeactivatedMarshaller();


    /**
     * Unmarshaller that can be used to deserialize the type
     */
    public static final WireFormatUnmarshaller<RendezvousDeactivated> unmarshaller =
            new RendezvousDeactivatedUnmarshaller();


    /**
     * Constructs immutable instance
     */
    private RendezvousDeactivated() {
    }

    /**
     * The singleton instance
     */
    public static final RendezvousDeactivated instance = new RendezvousDeactivated();



    @Override
    public boolean equals(final Object object) {
        return this == object;
    }

    @Override
    public int hashCode() {
        // A fixed hash is consistent with equals, which treats only the one instance as equal.
        return -1317573285;
    }

    @Override
    public int compareTo(final RendezvousDeactivated object) {
        // Every instance compares equal, matching equals.
        return 0;
    }


    @Override
    public String toString() {
        // This produces "RendezvousDeactivated()".
        return new StringBuilder().append("RendezvousDeactivated(").append(')').toString();
    }

}
