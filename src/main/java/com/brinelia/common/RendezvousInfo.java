package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * Rendezvous Info parameters
 *
 */
public class RendezvousInfo implements Comparable<RendezvousInfo> {
    private static class RendezvousInfoMarshaller
            implements WireFormatMarshaller<RendezvousInfo> {

        @Override
        public void marshal(final RendezvousInfo value, final WireFormatWriter w) throws IOException {
            w.writeConstructorStart("RendezvousInfo");
            w.writeFieldStart("deactivatedAt");
            Set.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(value.deactivatedAt, w);
            w.writeEnd();
            w.writeFieldStart("expiresAt");
            Set.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(value.expiresAt, w);
            w.writeEnd();
            w.writeFieldStart("numOfResponses");
            w.writeInt64(value.numOfResponses);
            w.writeEnd();
            w.writeFieldStart("responseCountLimit");
            RendezvousResponseCountLimit.marshaller.marshal(value.responseCountLimit, w);
            w.writeEnd();
            w.writeEnd();
        }
    }


    private static class RendezvousInfoUnmarshaller
            implements WireFormatUnmarshaller<RendezvousInfo> {

        @Override
        public RendezvousInfo unmarshal(final WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"RendezvousInfo".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException(
                        "RendezvousInfo", constructorSymbol, r.getLastPosition());
            }

            final String deactivatedAtFieldSymbol = r.readFieldStart();
            if (!"deactivatedAt".equals(deactivatedAtFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "deactivatedAt", deactivatedAtFieldSymbol, r.getLastPosition());
            }
            final Set<UtcDateTime> deactivatedAt = Set.<UtcDateTime>unmarshaller(
                    WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r);
            r.readEnd();

            final String expiresAtFieldSymbol = r.readFieldStart();
            if (!"expiresAt".equals(expiresAtFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "expiresAt", expiresAtFieldSymbol, r.getLastPosition());
            }
            final Set<UtcDateTime> expiresAt = Set.<UtcDateTime>unmarshaller(
                    WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r);
            r.readEnd();

            final String numOfResponsesFieldSymbol = r.readFieldStart();
            if (!"numOfResponses".equals(numOfResponsesFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "numOfResponses", numOfResponsesFieldSymbol, r.getLastPosition());
            }
            final long numOfResponses = r.readInt64();
            r.readEnd();

            final String responseCountLimitFieldSymbol = r.readFieldStart();
            if (!"responseCountLimit".equals(responseCountLimitFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "responseCountLimit", responseCountLimitFieldSymbol, r.getLastPosition());
            }
            final RendezvousResponseCountLimit responseCountLimit = RendezvousResponseCountLimit.unmarshaller.unmarshal(r);
            r.readEnd();

            r.readEnd();
            return new RendezvousInfo(
                    numOfResponses,
                    responseCountLimit,
                    expiresAt,
                    deactivatedAt);
        }
    }


    /**
     * Marshaller that can be used to serialize the type
     */
    public static final WireFormatMarshaller<RendezvousInfo> marshaller =
            new RendezvousInfoMarshaller();


    /**
     * Unmarshaller that can be used to deserialize the type
     */
    public static final WireFormatUnmarshaller<RendezvousInfo> unmarshaller =
            new RendezvousInfoUnmarshaller();


    private final long numOfResponses;
    private final RendezvousResponseCountLimit responseCountLimit;
    private final Set<UtcDateTime> expiresAt;
    private final Set<UtcDateTime> deactivatedAt;


    /**
     * Constructs immutable instance
     *
     * @param numOfResponses This value counts how many times the rendezvous has been so far actually responded to.
     *
     * @param responseCountLimit This value determines how many times the rendezvous can be responded to.
     *
     * @param expiresAt Set to the point of time when a rendezvous gets automatically deactivated and expires.
     *                  Holds at most one value.
     *
     * @param deactivatedAt Set to the point of time when a rendezvous gets deactivated. Holds at most one value.
     *
     * @see #getNumOfResponses()
     * @see #getResponseCountLimit()
     * @see #getExpiresAt()
     * @see #getDeactivatedAt()
     *
     * @exception IllegalArgumentException if one of the parameter values is invalid, e.g. null or out of range
     */
    public RendezvousInfo(final long numOfResponses,
                          final RendezvousResponseCountLimit responseCountLimit,
                          final Set<UtcDateTime> expiresAt,
                          final Set<UtcDateTime> deactivatedAt) {
        if (responseCountLimit == null) {
            throw new IllegalArgumentException("responseCountLimit must not be null");
        }
        if (expiresAt == null) {
            throw new IllegalArgumentException("expiresAt must not be null");
        }
        if (deactivatedAt == null) {
            throw new IllegalArgumentException("deactivatedAt must not be null");
        }
        if (expiresAt.size() > 1) {
            throw new IllegalArgumentException("size of expiresAt (" + expiresAt.size() + ") is not within constraint: 0..1");
        }
        if (deactivatedAt.size() > 1) {
            throw new IllegalArgumentException("size of deactivatedAt (" + deactivatedAt.size() + ") is not within constraint: 0..1");
        }
        this.numOfResponses = numOfResponses;
        this.responseCountLimit = responseCountLimit;
        this.expiresAt = expiresAt;
        this.deactivatedAt = deactivatedAt;
    }


    /**
     * This value counts how many times the rendezvous has been so far actually responded to.
     *
     * @return long value
     */
    public long getNumOfResponses() {
        return this.numOfResponses;
    }


    /**
     * This value determines how many times the rendezvous can be responded to.
     *
     * @return RendezvousResponseCountLimit instance
     */
    public RendezvousResponseCountLimit getResponseCountLimit() {
        return this.responseCountLimit;
    }


    /**
     * Set to the point of time when a rendezvous gets automatically deactivated and expires.
     *
     * @return Set of UtcDateTime instances
     */
    public Set<UtcDateTime> getExpiresAt() {
        return this.expiresAt;
    }


    /**
     * Set to the point of time when a rendezvous gets deactivated.
     *
     * @return Set of UtcDateTime instances
     */
    public Set<UtcDateTime> getDeactivatedAt() {
        return this.deactivatedAt;
    }



    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }


        final RendezvousInfo other = (RendezvousInfo) object;
        if (this.numOfResponses != other.numOfResponses) {
            return false;
        }
        if (!this.responseCountLimit.equals(other.responseCountLimit)) {
            return false;
        }
        if (!this.expiresAt.equals(other.expiresAt)) {
            return false;
        }
        if (!this.deactivatedAt.equals(other.deactivatedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (int) (this.numOfResponses ^ (this.numOfResponses >>> 32));
        result = 31 * result + this.responseCountLimit.hashCode();
        result = 31 * result + this.expiresAt.hashCode();
        result = 31 * result + this.deactivatedAt.hashCode();
        return result;
    }

    @Override
    public int compareTo(final RendezvousInfo object) {
        final RendezvousInfo other = (RendezvousInfo) object;
        int cmp = this.deactivatedAt.compareTo(other.deactivatedAt);
        if (cmp != 0) return cmp;
        cmp = this.expiresAt.compareTo(other.expiresAt);
        if (cmp != 0) return cmp;
        cmp = (this.numOfResponses == other.numOfResponses ? 0 : (this.numOfResponses < other.numOfResponses ? -1 : 1));
        if (cmp != 0) return cmp;
        cmp = this.responseCountLimit.compareTo(other.responseCountLimit);
        if (cmp != 0) return cmp;
        return cmp;
    }


    @Override
    public String toString() {
        return new StringBuilder().append("RendezvousInfo(").append("numOfResponses: ").append(this.numOfResponses)
                .append(", responseCountLimit: ").append(this.responseCountLimit).append(", expiresAt: ")
                .append(this.expiresAt).append(", deactivatedAt: ").append(this.deactivatedAt).append(')').toString();
    }

}
