/*
 * Holds a message body as a ByteSequence together with its ConversationMessageMetadata, and
 * converts the pair to and from the wire format. On the wire the record is tagged
 * "ConversationMessage" and has the fields "body" then "metadata". The constructor, however, takes
 * metadata first, so the unmarshaller reads body before metadata and then passes the two in
 * swapped order. Equality and hashing check metadata before body, while compareTo orders by body
 * first.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationMessage implements Comparable<ConversationMessage> {

    private static class ConversationMessageMarshaller implements WireFormatMarshaller<ConversationMessage> {

        @Override
        public void marshal(ConversationMessage value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationMessage");

            w.writeFieldStart("body");
            // The body is written before the metadata, and the unmarshaller depends on this order
            // when it checks field symbols.
            ByteSequence.marshaller.marshal(value.body, w);
            w.writeEnd();

            w.writeFieldStart("metadata");
            ConversationMessageMetadata.marshaller.marshal(value.metadata, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    /**
     * wrapped up WireFormatMarshaller
     */
    public static final WireFormatMarshaller<ConversationMessage> marshaller = new ConversationMessageMarshaller();

    /**
     * Reads the constructor tag and both fields in wire order. A wrong tag or field name throws a
     * WireFormatException subtype carrying the reader's last position.
     */
    private static class ConversationMessageUnmarshaller implements WireFormatUnmarshaller<ConversationMessage> {

        @Override
        public ConversationMessage unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"ConversationMessage".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationMessage", constructorSymbol, r.getLastPosition());
            }

            final String bodyFieldSymbol = r.readFieldStart();
            if (!"body".equals(bodyFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("body", bodyFieldSymbol, r.getLastPosition());
            }
            final ByteSequence body = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();

            final String metadataFieldSymbol = r.readFieldStart();
            if (!"metadata".equals(metadataFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("metadata", metadataFieldSymbol, r.getLastPosition());
            }
            final ConversationMessageMetadata metadata = ConversationMessageMetadata.unmarshaller.unmarshal(r);
            r.readEnd();

            r.readEnd();

            // The argument order follows the constructor signature (metadata, body), not the order
            // the fields were read in.
            return new ConversationMessage(metadata, body);
        }
    }

    /**
     * wrapped up WireFormatUnmarshaller
     */
    public static final WireFormatUnmarshaller<ConversationMessage> unmarshaller = new ConversationMessageUnmarshaller();

    private final ConversationMessageMetadata metadata;
    private final ByteSequence body;

    /**
     * Both references are required; a null throws IllegalArgumentException before any field is
     * assigned.
     */
    public ConversationMessage(ConversationMessageMetadata metadata, ByteSequence body) {
        if (metadata == null) {
            throw new IllegalArgumentException("metadata must not be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("body must not be null");
        }
        this.metadata = metadata;
        this.body = body;
    }

    public ConversationMessageMetadata getMetadata() {
        return this.metadata;
    }

    public ByteSequence getBody() {
        return this.body;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        final ConversationMessage other = (ConversationMessage) object;

        if (!this.metadata.equals(other.metadata)) {
            return false;
        }
        if (!this.body.equals(other.body)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Metadata goes in first, so the hash is 31 * (31 + metadata hash) + body hash.
        result = prime * result + this.metadata.hashCode();
        result = prime * result + this.body.hashCode();
        return result;
    }

    @Override
    public int compareTo(ConversationMessage object) {
        final ConversationMessage other = object;
        int cmp;

        // Body bytes decide the order first. Two messages with equal bodies fall back to metadata
        // ordering, which begins with the creation time.
        cmp = this.body.compareTo(other.body);
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.metadata.compareTo(other.metadata);
        if (cmp != 0) {
            return cmp;
        }

        return cmp;
    }

    @Override
    public String toString() {
        // Lists metadata before body, matching the field order rather than the wire order.
        return new StringBuilder()
        .append("ConversationMessage(")
        .append("metadata: ").append(this.metadata).append(", ")
        .append("body: ").append(this.body).append(')')
        .toString();
    }

}
