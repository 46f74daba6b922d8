/*
 * Holds an immutable record of a service access grant with its expiry and renegotiation periods in
 * seconds and its UTC issuance time, and converts it to and from the wire format. The nested
 * marshaller writes the four fields inside a named constructor block in alphabetical field order.
 * The nested unmarshaller reads them back in that exact order and passes them to the public
 * constructor, so decoded values go through the same null checks as directly built ones. equals
 * and hashCode cover all four fields, while compareTo orders them in the same sequence the wire
 * uses.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ServiceAccessInfo implements Comparable<ServiceAccessInfo> {
    private static class ServiceAccessInfoMarshaller implements WireFormatMarshaller<ServiceAccessInfo> {
        /**
         * Each field is framed by a field start and its own end, and the final end closes the
         * constructor block; the reader relies on this nesting, so adding, removing or reordering
         * a field here needs the same change in the unmarshaller. A null value fails with
         * NullPointerException at the first field access.
         */
        public void marshal(ServiceAccessInfo value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ServiceAccessInfo");
            w.writeFieldStart("expirySeconds");
            w.writeInt32(value.expirySeconds);
            w.writeEnd();
            w.writeFieldStart("issuanceDateTimeUTC");
            w.writeUtcDateTime(value.issuanceDateTimeUTC);
            w.writeEnd();
            w.writeFieldStart("renegotiationSeconds");
            w.writeInt32(value.renegotiationSeconds);
            w.writeEnd();
            w.writeFieldStart("serviceAccess");
            // The nested ServiceAccess writes its own complete constructor block inside this field
            // through its shared marshaller.
            ServiceAccess.marshaller.marshal(value.serviceAccess, w);
            w.writeEnd();
            w.writeEnd();
        }
    }

    private static class ServiceAccessInfoUnmarshaller implements WireFormatUnmarshaller<ServiceAccessInfo> {
        /**
         * Reads symbols strictly in the order the marshaller writes them; a different constructor
         * name, or a field arriving out of order, throws at once with the reader's last position,
         * and no object is built.
         */
        public ServiceAccessInfo unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"ServiceAccessInfo".equals(constructorSymbol))
                throw new WireFormatException.UnexpectedConstructorException("ServiceAccessInfo", constructorSymbol, r.getLastPosition());
            String expirySecondsFieldSymbol = r.readFieldStart();
            if (!"expirySeconds".equals(expirySecondsFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("expirySeconds", expirySecondsFieldSymbol, r.getLastPosition());
            int expirySeconds = r.readInt32();
            r.readEnd();
            String issuanceDateTimeUTCFieldSymbol = r.readFieldStart();
            if (!"issuanceDateTimeUTC".equals(issuanceDateTimeUTCFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("issuanceDateTimeUTC", issuanceDateTimeUTCFieldSymbol, r.getLastPosition());
            UtcDateTime issuanceDateTimeUTC = r.readUtcDateTime();
            r.readEnd();
            String renegotiationSecondsFieldSymbol = r.readFieldStart();
            if (!"renegotiationSeconds".equals(renegotiationSecondsFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("renegotiationSeconds", renegotiationSecondsFieldSymbol, r.getLastPosition());
            int renegotiationSeconds = r.readInt32();
            r.readEnd();
            String serviceAccessFieldSymbol = r.readFieldStart();
            if (!"serviceAccess".equals(serviceAccessFieldSymbol))
                throw new WireFormatException.UnexpectedFieldException("serviceAccess", serviceAccessFieldSymbol, r.getLastPosition());
            ServiceAccess serviceAccess = ServiceAccess.unmarshaller.unmarshal(r);
            // Two ends follow: the first closes the serviceAccess field, the second the
            // ServiceAccessInfo block opened at the start.
            r.readEnd();
            r.readEnd();
            // Wire order differs from constructor order, so the arguments are rearranged here; the
            // constructor's null checks then apply to decoded data too.
            return new ServiceAccessInfo(
                    serviceAccess,
                    expirySeconds,
                    renegotiationSeconds,
                    issuanceDateTimeUTC
            );
        }
    }

    /**
     * Both codecs hold no fields, so one shared instance of each serves every call.
     */
    public static final WireFormatMarshaller<ServiceAccessInfo> marshaller = new ServiceAccessInfoMarshaller();
    public static final WireFormatUnmarshaller<ServiceAccessInfo> unmarshaller = new ServiceAccessInfoUnmarshaller();

    private final ServiceAccess serviceAccess;
    private final int expirySeconds;
    private final int renegotiationSeconds;
    private final UtcDateTime issuanceDateTimeUTC;

    /**
     * Only the two object fields are checked for null; the int periods take any value, including
     * zero or negative, unchecked.
     */
    public ServiceAccessInfo(ServiceAccess serviceAccess, int expirySeconds, int renegotiationSeconds, UtcDateTime issuanceDateTimeUTC) {
        if(serviceAccess == null) {
            throw new IllegalArgumentException("serviceAccess must not be null");
        }
        if(issuanceDateTimeUTC == null) {
            throw new IllegalArgumentException("issuanceDateTimeUTC must not be null");
        }
        this.serviceAccess = serviceAccess;
        this.expirySeconds = expirySeconds;
        this.renegotiationSeconds = renegotiationSeconds;
        this.issuanceDateTimeUTC = issuanceDateTimeUTC;
    }

    public ServiceAccess getServiceAccess() {
        return this.serviceAccess;
    }

    public int getExpirySeconds() {
        return this.expirySeconds;
    }

    public int getRenegotiationSeconds() {
        return this.renegotiationSeconds;
    }

    public UtcDateTime getIssuanceDateTimeUTC() {
        return this.issuanceDateTimeUTC;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a
     * ServiceAccessInfo; the fields are dereferenced without checks because the constructor
     * forbids null.
     */
    @Override
    public boolean equals(Object object) {
        if(this == object) {
            return true;
        }
        if(object == null || getClass() != object.getClass()) {
            return false;
        }

        ServiceAccessInfo other = (ServiceAccessInfo) object;

        if (!serviceAccess.equals(other.serviceAccess)) { return false; }
        if (expirySeconds != other.expirySeconds) { return false; }
        if (renegotiationSeconds != other.renegotiationSeconds) { return false; }
        if (!issuanceDateTimeUTC.equals(other.issuanceDateTimeUTC)) { return false; }


        return true;
    }

    /**
     * Folds the same four fields as equals with multiplier 31 starting from 1, so equal objects
     * hash alike; int overflow simply wraps.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + serviceAccess.hashCode();
        result = prime * result + expirySeconds;
        result = prime * result + renegotiationSeconds;
        result = prime * result + issuanceDateTimeUTC.hashCode();
        return result;
    }

    /**
     * Orders by expirySeconds, then issuance time, then renegotiationSeconds, then serviceAccess,
     * returning at the first difference; for example expiry 300 against 600 yields -1 whatever the
     * other fields hold. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(ServiceAccessInfo object) {
        ServiceAccessInfo other = object;
        int cmp;

        // Compares with explicit branches rather than subtraction, so Integer.MIN_VALUE against 1
        // still gives -1 instead of an overflowed positive result.
        cmp = (expirySeconds == other.expirySeconds ? 0 : (expirySeconds < other.expirySeconds ? -1 : 1));
        if (cmp != 0) { return cmp; }
        cmp = issuanceDateTimeUTC.compareTo(other.issuanceDateTimeUTC);
        if (cmp != 0) { return cmp; }
        cmp = (renegotiationSeconds == other.renegotiationSeconds ? 0 : (renegotiationSeconds < other.renegotiationSeconds ? -1 : 1));
        if (cmp != 0) { return cmp; }
        cmp = serviceAccess.compareTo(other.serviceAccess);
        if (cmp != 0) { return cmp; }

        // Reached only when all four comparisons returned 0.
        return cmp;
    }

    /**
     * Lists fields in constructor order, which differs from wire and comparison order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServiceAccessInfo(");
        sb.append("serviceAccess: ");
        sb.append(this.serviceAccess);
        sb.append(", ");
        sb.append("expirySeconds: ");
        sb.append(this.expirySeconds);
        sb.append(", ");
        sb.append("renegotiationSeconds: ");
        sb.append(this.renegotiationSeconds);
        sb.append(", ");
        sb.append("issuanceDateTimeUTC: ");
        sb.append(this.issuanceDateTimeUTC);
        sb.append(')');

        return sb.toString();
    }
}
