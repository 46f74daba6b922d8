/*
 * Wraps the single ByteSequence sequenceValue and converts it to and from the wire format as a
 * record tagged "ConversationPublishResult" with one field, "sequenceValue". The marshaller and
 * unmarshaller must agree on the tag and field name, since the reader throws on any other symbol.
 * Equality, hashing and ordering all depend only on that one field.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationPublishResult implements Comparable<ConversationPublishResult> {

    /**
     * Writes the tag, the one field between its start and end markers, and a closing end that
     * balances the tag.
     */
    private static class ConversationPublishResultMarshaller implements WireFormatMarshaller<ConversationPublishResult> {

        @Override
        public void marshal(ConversationPublishResult value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationPublishResult");

            w.writeFieldStart("sequenceValue");
            ByteSequence.marshaller.marshal(value.sequenceValue, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    /**
     * Wrapped up WireFormatMarshaller
     */
    public static final WireFormatMarshaller<ConversationPublishResult> marshaller = new ConversationPublishResultMarshaller();

    /**
     * Checks the tag and field symbol before reading the value. A mismatch throws a
     * WireFormatException subtype with the reader's last position.
     */
    private static class ConversationPublishResultUnmarshaller implements WireFormatUnmarshaller<ConversationPublishResult> {

        @Override
        public ConversationPublishResult unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"ConversationPublishResult".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationPublishResult", constructorSymbol, r.getLastPosition());
            }

            final String sequenceValueFieldSymbol = r.readFieldStart();
            if (!"sequenceValue".equals(sequenceValueFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
            }
            final ByteSequence sequenceValue = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();

            // Consumes the closing end of the constructor, so the reader is positioned after this
            // record when the method returns.
            r.readEnd();

            // Using the constructor applies the null check to decoded values too.
            return new ConversationPublishResult(sequenceValue);
        }
    }

    /**
     * Wrapped up WireFormatUnmarshaller
     */
    public static final WireFormatUnmarshaller<ConversationPublishResult> unmarshaller = new ConversationPublishResultUnmarshaller();

    private final ByteSequence sequenceValue;

    /**
     * A null sequenceValue throws IllegalArgumentException, so the other methods can use the field
     * without checks.
     */
    public ConversationPublishResult(ByteSequence sequenceValue) {
        if (sequenceValue == null) {
            throw new IllegalArgumentException("sequenceValue must not be null");
        }
        this.sequenceValue = sequenceValue;
    }

    public ByteSequence getSequenceValue() {
        return this.sequenceValue;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        final ConversationPublishResult other = (ConversationPublishResult) object;

        if (!this.sequenceValue.equals(other.sequenceValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With one field the hash is 31 + sequenceValue.hashCode(); a field hash of 10 gives 41.
        result = prime * result + this.sequenceValue.hashCode();
        return result;
    }

    @Override
    public int compareTo(ConversationPublishResult object) {
        final ConversationPublishResult other = object;
        int cmp;

        // The ordering is exactly that of the wrapped ByteSequence values.
        cmp = this.sequenceValue.compareTo(other.sequenceValue);
        if (cmp != 0) {
            return cmp;
        }

        return cmp;
    }

    @Override
    public String toString() {
        // Produces "ConversationPublishResult(sequenceValue: ...)" using the ByteSequence's own
        // toString.
        return new StringBuilder()
        .append("ConversationPublishResult(")
        .append("sequenceValue: ").append(this.sequenceValue).append(')')
        .toString();
    }

}
