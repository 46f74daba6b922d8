package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * Rendezvous Descriptor contains rendezvous parameters as follows:
 *
 * tag                - Tag string associated with a particular rendezvous.
 * hashedTag          - Hash obtained from the above tag.
 * conversationType   - Specifies conversation type associated with a particular rendezvous.
 * authenticationType - Specifies authentication type of each rendezvous user.
 * durationSeconds    - Defines the time span between rendezvous creation and its automatic deactivation
 *                      (at most one value).
 * expiresAt          - Set to the point of time when a rendezvous gets automatically deactivated and expires
 *                      (at most one value).
 * responseCountLimit - This value determines how many times the rendezvous can be responded to.
 * requesterKeyPair   - Key pair of the requester.
 * ownershipKeyPair   - Ownership key pair of the rendezvous.
 */
public class RendezvousDescriptor implements Comparable<RendezvousDescriptor> {
    private static class RendezvousDescriptorMarshaller
            implements WireFormatMarshaller<RendezvousDescriptor> {

        @Override
        public void marshal(final RendezvousDescriptor value, final WireFormatWriter w) throws IOException {
            w.writeConstructorStart("RendezvousDescriptor");
            w.writeFieldStart("authenticationType");
            RendezvousAuthType.marshaller.marshal(value.authenticationType, w);
            w.writeEnd();
            w.writeFieldStart("conversationType");
            w.writeString(value.conversationType);
            w.writeEnd();
            w.writeFieldStart("durationSeconds");
            Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(value.durationSeconds, w);
            w.writeEnd();
            w.writeFieldStart("expiresAt");
            Set.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(value.expiresAt, w);
            w.writeEnd();
            w.writeFieldStart("hashedTag");
            w.writeQUID(value.hashedTag);
            w.writeEnd();
            w.writeFieldStart("ownershipKeyPair");
            KeyPairLF.marshaller.marshal(value.ownershipKeyPair, w);
            w.writeEnd();
            w.writeFieldStart("requesterKeyPair");
            KeyPairLF.marshaller.marshal(value.requesterKeyPair, w);
            w.writeEnd();
            w.writeFieldStart("responseCountLimit");
            RendezvousResponseCountLimit.marshaller.marshal(value.responseCountLimit, w);
            w.writeEnd();
            w.writeFieldStart("tag");
            w.writeString(value.tag);
            w.writeEnd();
            w.writeEnd();
        }
    }


    private static class RendezvousDescriptorUnmarshaller
            implements WireFormatUnmarshaller<RendezvousDescriptor> {

        @Override
        public RendezvousDescriptor unmarshal(final WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"RendezvousDescriptor".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException(
                        "RendezvousDescriptor", constructorSymbol, r.getLastPosition());
            }

            final String authenticationTypeFieldSymbol = r.readFieldStart();
            if (!"authenticationType".equals(authenticationTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "authenticationType", authenticationTypeFieldSymbol, r.getLastPosition());
            }
            final RendezvousAuthType authenticationType = RendezvousAuthType.unmarshaller.unmarshal(r);
            r.readEnd();

            final String conversationTypeFieldSymbol = r.readFieldStart();
            if (!"conversationType".equals(conversationTypeFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "conversationType", conversationTypeFieldSymbol, r.getLastPosition());
            }
            final String conversationType = r.readString();
            r.readEnd();

            final String durationSecondsFieldSymbol = r.readFieldStart();
            if (!"durationSeconds".equals(durationSecondsFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "durationSeconds", durationSecondsFieldSymbol, r.getLastPosition());
            }
            final Set<Integer> durationSeconds = Set.<Integer>unmarshaller(
                    WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(r);
            r.readEnd();

            final String expiresAtFieldSymbol = r.readFieldStart();
            if (!"expiresAt".equals(expiresAtFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "expiresAt", expiresAtFieldSymbol, r.getLastPosition());
            }
            final Set<UtcDateTime> expiresAt = Set.<UtcDateTime>unmarshaller(
                    WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(r);
            r.readEnd();

            final String hashedTagFieldSymbol = r.readFieldStart();
            if (!"hashedTag".equals(hashedTagFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "hashedTag", hashedTagFieldSymbol, r.getLastPosition());
            }
            final QUID hashedTag = r.readQUID();
            r.readEnd();

            final String ownershipKeyPairFieldSymbol = r.readFieldStart();
            if (!"ownershipKeyPair".equals(ownershipKeyPairFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "ownershipKeyPair", ownershipKeyPairFieldSymbol, r.getLastPosition());
            }
            final KeyPairLF ownershipKeyPair = KeyPairLF.unmarshaller.unmarshal(r);
            r.readEnd();

            final String requesterKeyPairFieldSymbol = r.readFieldStart();
            if (!"requesterKeyPair".equals(requesterKeyPairFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "requesterKeyPair", requesterKeyPairFieldSymbol, r.getLastPosition());
            }
            final KeyPairLF requesterKeyPair = KeyPairLF.unmarshaller.unmarshal(r);
            r.readEnd();

            final String responseCountLimitFieldSymbol = r.readFieldStart();
            if (!"responseCountLimit".equals(responseCountLimitFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "responseCountLimit", responseCountLimitFieldSymbol, r.getLastPosition());
            }
            final RendezvousResponseCountLimit responseCountLimit = RendezvousResponseCountLimit.unmarshaller.unmarshal(r);
            r.readEnd();

            final String tagFieldSymbol = r.readFieldStart();
            if (!"tag".equals(tagFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException(
                        "tag", tagFieldSymbol, r.getLastPosition());
            }
            final String tag = r.readString();
            r.readEnd();

            r.readEnd();
            return new RendezvousDescriptor(
                    tag,
                    hashedTag,
                    conversationType,
                    authenticationType,
                    durationSeconds,
                    expiresAt,
                    responseCountLimit,
                    requesterKeyPair,
                    ownershipKeyPair);
        }
    }


    /**
     * Marshaller that can be used to serialize the type
     */
    public static final WireFormatMarshaller<RendezvousDescriptor> marshaller =
            new RendezvousDescriptorMarshaller();


    /**
     * Unmarshaller that can be used to deserialize the type
     */
    public static final WireFormatUnmarshaller<RendezvousDescriptor> unmarshaller =
            new RendezvousDescriptorUnmarshaller();


    private final String tag;
    private final QUID hashedTag;
    private final String conversationType;
    private final RendezvousAuthType authenticationType;
    private final Set<Integer> durationSeconds;
    private final Set<UtcDateTime> expiresAt;
    private final RendezvousResponseCountLimit responseCountLimit;
    private final KeyPairLF requesterKeyPair;
    private final KeyPairLF ownershipKeyPair;


    /**
     * Constructs immutable instance
     *
     * @param tag Tag string associated with a particular rendezvous.
     *
     * @param hashedTag Hash obtained from the above tag.
     *
     * @param conversationType Specifies conversation type associated with a particular rendezvous.
     *
     * @param authenticationType Specifies authentication type of each rendezvous user.
     *
     * @param durationSeconds Defines the time span between rendezvous creation and its automatic deactivation.
     *                        Holds at most one value.
     *
     * @param expiresAt Set to the point of time when a rendezvous gets automatically deactivated and expires.
     *                  Holds at most one value.
     *
     * @param responseCountLimit This value determines how many times the rendezvous can be responded to.
     *
     * @param requesterKeyPair Key pair of the requester.
     *
     * @param ownershipKeyPair Ownership key pair of the rendezvous.
     *
     * @see #getTag()
     * @see #getHashedTag()
     * @see #getConversationType()
     * @see #getAuthenticationType()
     * @see #getDurationSeconds()
     * @see #getExpiresAt()
     * @see #getResponseCountLimit()
     * @see #getRequesterKeyPair()
     * @see #getOwnershipKeyPair()
     *
     * @exception IllegalArgumentException if one of the parameter values is invalid, e.g. null or out of range
     */
    public RendezvousDescriptor(final String tag,
                                final QUID hashedTag,
                                final String conversationType,
                                final RendezvousAuthType authenticationType,
                                final Set<Integer> durationSeconds,
                                final Set<UtcDateTime> expiresAt,
                                final RendezvousResponseCountLimit responseCountLimit,
                                final KeyPairLF requesterKeyPair,
                                final KeyPairLF ownershipKeyPair) {
        if (tag == null) {
            throw new IllegalArgumentException("tag must not be null");
        }
        if (hashedTag == null) {
            throw new IllegalArgumentException("hashedTag must not be null");
        }
        if (conversationType == null) {
            throw new IllegalArgumentException("conversationType must not be null");
        }
        if (authenticationType == null) {
            throw new IllegalArgumentException("authenticationType must not be null");
        }
        if (durationSeconds == null) {
            throw new IllegalArgumentException("durationSeconds must not be null");
        }
        if (expiresAt == null) {
            throw new IllegalArgumentException("expiresAt must not be null");
        }
        if (responseCountLimit == null) {
            throw new IllegalArgumentException("responseCountLimit must not be null");
        }
        if (requesterKeyPair == null) {
            throw new IllegalArgumentException("requesterKeyPair must not be null");
        }
        if (ownershipKeyPair == null) {
            throw new IllegalArgumentException("ownershipKeyPair must not be null");
        }
        if (durationSeconds.size() > 1) {
            throw new IllegalArgumentException("size of durationSeconds (" + durationSeconds.size() + ") is not within constraint: 0..1");
        }
        if (expiresAt.size() > 1) {
            throw new IllegalArgumentException("size of expiresAt (" + expiresAt.size() + ") is not within constraint: 0..1");
        }
        this.tag = tag;
        this.hashedTag = hashedTag;
        this.conversationType = conversationType;
        this.authenticationType = authenticationType;
        this.durationSeconds = durationSeconds;
        this.expiresAt = expiresAt;
        this.responseCountLimit = responseCountLimit;
        this.requesterKeyPair = requesterKeyPair;
        this.ownershipKeyPair = ownershipKeyPair;
    }


    /**
     * Tag string associated with a particular rendezvous.
     *
     * @return String instance
     */
    public String getTag() {
        return this.tag;
    }


    /**
     * Hash obtained from the above tag.
     *
     * @return QUID instance
     */
    public QUID getHashedTag() {
        return this.hashedTag;
    }


    /**
     * Specifies conversation type associated with a particular rendezvous.
     *
     * @return String instance
     */
    public String getConversationType() {
        return this.conversationType;
    }


    /**
     * Specifies authentication type of each rendezvous user.
     *
     * @return RendezvousAuthType instance
     */
    public RendezvousAuthType getAuthenticationType() {
        return this.authenticationType;
    }


    /**
     * Defines the time span between rendezvous creation and its automatic deactivation.
     *
     * @return Set of Integer instances
     */
    public Set<Integer> getDurationSeconds() {
        return this.durationSeconds;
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
     * This value determines how many times the rendezvous can be responded to.
     *
     * @return RendezvousResponseCountLimit instance
     */
    public RendezvousResponseCountLimit getResponseCountLimit() {
        return this.responseCountLimit;
    }


    /**
     * Key pair of the requester.
     *
     * @return KeyPairLF instance
     */
    public KeyPairLF getRequesterKeyPair() {
        return this.requesterKeyPair;
    }


    /**
     * Ownership key pair of the rendezvous.
     *
     * @return KeyPairLF instance
     */
    public KeyPairLF getOwnershipKeyPair() {
        return this.ownershipKeyPair;
    }



    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }


        final RendezvousDescriptor other = (RendezvousDescriptor) object;
        if (!this.tag.equals(other.tag)) {
            return false;
        }
        if (!this.hashedTag.equals(other.hashedTag)) {
            return false;
        }
        if (!this.conversationType.equals(other.conversationType)) {
            return false;
        }
        if (!this.authenticationType.equals(other.authenticationType)) {
            return false;
        }
        if (!this.durationSeconds.equals(other.durationSeconds)) {
            return false;
        }
        if (!this.expiresAt.equals(other.expiresAt)) {
            return false;
        }
        if (!this.responseCountLimit.equals(other.responseCountLimit)) {
            return false;
        }
        if (!this.requesterKeyPair.equals(other.requesterKeyPair)) {
            return false;
        }
        if (!this.ownershipKeyPair.equals(other.ownershipKeyPair)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + this.tag.hashCode();
        result = 31 * result + this.hashedTag.hashCode();
        result = 31 * result + this.conversationType.hashCode();
        result = 31 * result + this.authenticationType.hashCode();
        result = 31 * result + this.durationSeconds.hashCode();
        result = 31 * result + this.expiresAt.hashCode();
        result = 31 * result + this.responseCountLimit.hashCode();
        result = 31 * result + this.requesterKeyPair.hashCode();
        result = 31 * result + this.ownershipKeyPair.hashCode();
        return result;
    }

    @Override
    public int compareTo(final RendezvousDescriptor object) {
        final RendezvousDescriptor other = (RendezvousDescriptor) object;
        int cmp = this.authenticationType.compareTo(other.authenticationType);
        if (cmp != 0) return cmp;
        cmp = this.conversationType.compareTo(other.conversationType);
        if (cmp != 0) return cmp;
        cmp = this.durationSeconds.compareTo(other.durationSeconds);
        if (cmp != 0) return cmp;
        cmp = this.expiresAt.compareTo(other.expiresAt);
        if (cmp != 0) return cmp;
        cmp = this.hashedTag.compareTo(other.hashedTag);
        if (cmp != 0) return cmp;
        cmp = this.ownershipKeyPair.compareTo(other.ownershipKeyPair);
        if (cmp != 0) return cmp;
        cmp = this.requesterKeyPair.compareTo(other.requesterKeyPair);
        if (cmp != 0) return cmp;
        cmp = this.responseCountLimit.compareTo(other.responseCountLimit);
        if (cmp != 0) return cmp;
        cmp = this.tag.compareTo(other.tag);
        if (cmp != 0) return cmp;
        return cmp;
    }


    @Override
    public String toString() {
        return new StringBuilder().append("RendezvousDescriptor(").append("tag: ").append(this.tag).append(", hashedTag: ")
                .append(this.hashedTag).append(", conversationType: ").append(this.conversationType)
                .append(", authenticationType: ").append(this.authenticationType).append(", durationSeconds: ")
                .append(this.durationSeconds).append(", expiresAt: ").append(this.expiresAt).append(", responseCountLimit: ")
                .append(this.responseCountLimit).append(", requesterKeyPair: ").append(this.requesterKeyPair)
                .append(", ownershipKeyPair: ").append(this.ownershipKeyPair).append(')').toString();
    }

}
