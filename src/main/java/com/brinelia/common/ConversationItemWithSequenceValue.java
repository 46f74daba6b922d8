/*
 * Pairs an EncryptedConversationItem with a ByteSequence sequence value and converts the pair to
 * and from the wire format. On the wire it is a record tagged "ConversationItemWithSequenceValue"
 * with two named fields, "item" then "sequenceValue". The marshaller and unmarshaller must agree
 * on that order, because the reader rejects any symbol that differs from the one it expects at
 * each step. Instances are immutable, refuse null fields, and base equality, hashing and ordering
 * on both fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationItemWithSequenceValue implements Comparable<ConversationItemWithSequenceValue> {

    /**
     * Every writeConstructorStart or writeFieldStart is matched by a writeEnd, so the readEnd
     * calls in the unmarshaller consume exactly the same structure.
     */
    private static class ConversationItemWithSequenceValueMarshaller implements WireFormatMarshaller<ConversationItemWithSequenceValue> {

        @Override
        public void marshal(ConversationItemWithSequenceValue value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("ConversationItemWithSequenceValue");

            w.writeFieldStart("item");
            // The nested item is written by EncryptedConversationItem's own marshaller, between
            // this field's start and end markers.
            EncryptedConversationItem.marshaller.marshal(value.item, w);
            w.writeEnd();

            w.writeFieldStart("sequenceValue");
            ByteSequence.marshaller.marshal(value.sequenceValue, w);
            w.writeEnd();

            // Closes the constructor opened at the top; leaving it out would leave the record open
            // for whatever the reader parses next.
            w.writeEnd();
        }
    }

    public static final WireFormatMarshaller<ConversationItemWithSequenceValue> marshaller = new ConversationItemWithSequenceValueMarshaller();

    /**
     * Reads tokens in the order the marshaller writes them, so renaming or reordering a field
     * means changing both classes together. Any unexpected symbol throws with the reader's last
     * position.
     */
    private static class ConversationItemWithSequenceValueUnmarshaller implements WireFormatUnmarshaller<ConversationItemWithSequenceValue> {

        @Override
        public ConversationItemWithSequenceValue unmarshal(WireFormatReader r) throws IOException {
            final String constructorSymbol = r.readConstructorStart();
            if (!"ConversationItemWithSequenceValue".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationItemWithSequenceValue", constructorSymbol, r.getLastPosition());
            }

            final String itemFieldSymbol = r.readFieldStart();
            if (!"item".equals(itemFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("item", itemFieldSymbol, r.getLastPosition());
            }
            final EncryptedConversationItem item = EncryptedConversationItem.unmarshaller.unmarshal(r);
            r.readEnd();

            final String sequenceValueFieldSymbol = r.readFieldStart();
            if (!"sequenceValue".equals(sequenceValueFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
            }
            final ByteSequence sequenceValue = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();

            // Consumes the constructor's closing end after both fields have been read.
            r.readEnd();

            // Building through the public constructor applies the same null checks to decoded data
            // as to values built in code.
            return new ConversationItemWithSequenceValue(item, sequenceValue);
        }
    }

    public static final WireFormatUnmarshaller<ConversationItemWithSequenceValue> unmarshaller = new ConversationItemWithSequenceValueUnmarshaller();

    private final EncryptedConversationItem item;
    private final ByteSequence sequenceValue;

    /**
     * Both arguments are required; a null throws IllegalArgumentException, so equals, hashCode and
     * compareTo can dereference the fields without checks.
     */
    public ConversationItemWithSequenceValue(EncryptedConversationItem item, ByteSequence sequenceValue) {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }
        if (sequenceValue == null) {
            throw new IllegalArgumentException("sequenceValue must not be null");
        }
        this.item = item;
        this.sequenceValue = sequenceValue;
    }

    public EncryptedConversationItem getItem() {
        return this.item;
    }

    public ByteSequence getSequenceValue() {
        return this.sequenceValue;
    }

    /**
     * Compare with Object
     * @param object the object to compare with
     * @return boolean true if equal | false otherwise
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to an instance of this class.
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }

        final ConversationItemWithSequenceValue other = (ConversationItemWithSequenceValue) object;

        if (!this.item.equals(other.item)) {
            return false;
        }
        if (!this.sequenceValue.equals(other.sequenceValue)) {
            return false;
        }
        return true;
    }

    /**
     * Override of hashCode
     * @return int hash code
     */
    @Override
    public int hashCode() {
        // Combines the two field hashes with multiplier 31. For example, an item hash of 5 and a
        // sequence hash of 7 give 31 * (31 * 1 + 5) + 7 = 1123.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.item.hashCode();
        result = prime * result + this.sequenceValue.hashCode();
        return result;
    }

    /**
     * Compares by item, then by sequenceValue.
     * @param object  The object to compare with
     * @return int 0  if equal
     */
    @Override
    public int compareTo(ConversationItemWithSequenceValue object) {
        final ConversationItemWithSequenceValue other = object;
        int cmp;

        // The item decides the order first; sequenceValue only breaks ties between equal items. A
        // null argument throws NullPointerException here.
        cmp = this.item.compareTo(other.item);
        if (cmp != 0) {
            return cmp;
        }

        cmp = this.sequenceValue.compareTo(other.sequenceValue);
        if (cmp != 0) {
            return cmp;
        }

        // Reached only when both comparisons returned 0, so this returns 0, consistent with equals
        // when the field comparisons agree with their equals.
        return cmp;
    }

    /**
     * To string override
     * @return String
     */
    @Override
    public String toString() {
        // Produces text such as "ConversationItemWithSequenceValue(item: ..., sequenceValue: ...)"
        // using each field's own toString.
        return new StringBuilder()
        .append("ConversationItemWithSequenceValue(")
        .append("item: ").append(this.item).append(", ")
        .append("sequenceValue: ").append(this.sequenceValue).append(')')
        .toString();
    }
}
