/*
 * Holds the outcome of a conversation item query: a sequence of ConversationItemWithSequenceValue
 * entries, a byte-sequence value named maxSequenceValue and a current flag. It converts this to
 * and from the wire format through the static marshaller and unmarshaller. The constructor rejects
 * null references, and equals, hashCode and compareTo read the same three fields, so instances can
 * serve as map keys or be sorted. Encoding writes a constructor block named after the class with
 * the fields in the fixed order current, items, maxSequenceValue. The unmarshaller accepts only
 * that order, so the two must be changed together.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class ConversationQueryItemsResult implements Comparable<ConversationQueryItemsResult> {

    private final Sequence<ConversationItemWithSequenceValue> items;
    private final ByteSequence maxSequenceValue;
    /**
     * Compared first in compareTo, so every result with current false sorts before any result with
     * current true.
     */
    private final boolean current;

    /**
     * Both references are stored exactly as passed in; a null for either throws
     * IllegalArgumentException before any field is assigned.
     */
    public ConversationQueryItemsResult(Sequence<ConversationItemWithSequenceValue> items, ByteSequence maxSequenceValue, boolean current) {
        if (items == null) throw new IllegalArgumentException("items must not be null");
        if (maxSequenceValue == null) throw new IllegalArgumentException("maxSequenceValue must not be null");
        this.items = items;
        this.maxSequenceValue = maxSequenceValue;
        this.current = current;

    }

    public Sequence<ConversationItemWithSequenceValue> getItems() {
        return items;
    }

    public ByteSequence getMaxSequenceValue() {
        return maxSequenceValue;
    }

    public boolean isCurrent() {
        return current;
    }

    @Override
    public boolean equals(Object object) {
        if(this == object)
            return true;
        if(object == null || getClass() != object.getClass())
            return false;
        ConversationQueryItemsResult other = (ConversationQueryItemsResult) object;
        // Equality delegates to the equals of Sequence and ByteSequence, so two results are equal
        // only when all three fields match under those types' rules.
        if(!this.items.equals(other.items))
            return false;
        if(!this.maxSequenceValue.equals(other.maxSequenceValue))
            return false;
        if(!(this.current == other.current))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // The usual 31-multiplier combination: with an items hash of 5, a maxSequenceValue hash of
        // 7 and current true, the result is ((31*1+5)*31+7)*31+1 = 1123*31+1 = 34814.
        result = prime * result + this.items.hashCode();
        result = prime * result + this.maxSequenceValue.hashCode();
        result = prime * result + (this.current ? 1 : 0);

        return result;
    }

    @Override
    public int compareTo(ConversationQueryItemsResult object) {
        final ConversationQueryItemsResult other = object;

        int cmp;
        // Booleans order false before true: this.current false against other.current true gives
        // -1, the reverse gives 1, and equal flags fall through to items.
        cmp = ((this.current == other.current) ? 0 : (this.current ? 1 : -1));
        if (cmp != 0) return cmp;
        // Reached only on a tie in current; a tie here falls through to maxSequenceValue, and a
        // tie in all three fields returns 0.
        cmp = this.items.compareTo(other.items);
        if (cmp != 0) return cmp;
        cmp = this.maxSequenceValue.compareTo(other.maxSequenceValue);
        if (cmp != 0) return cmp;

        return cmp;
    }

    /**
     * Renders as ConversationQueryItemsResult(items: ..., maxSequenceValue: ..., current: ...)
     * using each field's own toString.
     */
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("ConversationQueryItemsResult(");
        buff.append("items"); buff.append(": "); buff.append(this.items);
        buff.append(", ");
        buff.append("maxSequenceValue"); buff.append(": "); buff.append(this.maxSequenceValue);
        buff.append(", ");
        buff.append("current"); buff.append(": "); buff.append(this.current);
        buff.append(')');

        return buff.toString();
    }

    public static final WireFormatMarshaller<ConversationQueryItemsResult> marshaller = new ConversationQueryItemsResultMarshaller();

    private static class ConversationQueryItemsResultMarshaller implements WireFormatMarshaller<ConversationQueryItemsResult> {

        public ConversationQueryItemsResultMarshaller() {
        }

        public void marshal(ConversationQueryItemsResult value, WireFormatWriter w) throws IOException {
            // Opens a constructor block that the final writeEnd closes; each field sits inside its
            // own writeFieldStart/writeEnd pair.
            w.writeConstructorStart("ConversationQueryItemsResult");

            w.writeFieldStart("current");
            w.writeBoolean(value.current);
            w.writeEnd();
            w.writeFieldStart("items");
            // Elements are written through ConversationItemWithSequenceValue's marshaller, so that
            // class decides the layout of each element.
            Sequence.marshaller(ConversationItemWithSequenceValue.marshaller).marshal(value.items, w);
            w.writeEnd();
            w.writeFieldStart("maxSequenceValue");
            ByteSequence.marshaller.marshal(value.maxSequenceValue, w);
            w.writeEnd();

            w.writeEnd();
        }
    }

    public static final WireFormatUnmarshaller<ConversationQueryItemsResult> unmarshaller = new ConversationQueryItemsResultUnmarshaller();

    private static class ConversationQueryItemsResultUnmarshaller implements WireFormatUnmarshaller<ConversationQueryItemsResult> {

        public ConversationQueryItemsResult unmarshal(WireFormatReader r) throws IOException {
            // Each symbol read is checked against the expected name and, on mismatch, throws with
            // r.getLastPosition(), so a misnamed or reordered field fails where it is read and no
            // partial object is built.
            String constructorSymbol = r.readConstructorStart();
            if (!"ConversationQueryItemsResult".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("ConversationQueryItemsResult", constructorSymbol,
                    r.getLastPosition());
            }

            String currentFieldSymbol = r.readFieldStart();
            if (!"current".equals(currentFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("current", currentFieldSymbol,
                    r.getLastPosition());
            }
            boolean current = r.readBoolean();
            r.readEnd();
            String itemsFieldSymbol = r.readFieldStart();
            if (!"items".equals(itemsFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("items", itemsFieldSymbol,
                    r.getLastPosition());
            }
            Sequence<ConversationItemWithSequenceValue> items = Sequence.unmarshaller(ConversationItemWithSequenceValue.unmarshaller).unmarshal(r);
            r.readEnd();
            String maxSequenceValueFieldSymbol = r.readFieldStart();
            if (!"maxSequenceValue".equals(maxSequenceValueFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("maxSequenceValue", maxSequenceValueFieldSymbol,
                    r.getLastPosition());
            }
            ByteSequence maxSequenceValue = ByteSequence.unmarshaller.unmarshal(r);
            r.readEnd();
            // The first readEnd closes the maxSequenceValue field and this second one closes the
            // constructor block opened at the top.
            r.readEnd();
            // Building through the constructor applies its null checks again to the decoded
            // values.
            return new ConversationQueryItemsResult(items, maxSequenceValue, current);
        }
    }
}
