/*
 * Holds an immutable pairing of a QUID sequence identifier with a 64-bit value, plus the
 * wire-format code that moves it. The marshaller writes a "VaultSequenceState" constructor holding
 * two named fields in fixed order, each closed by an end mark, then a final end. The unmarshaller
 * reads the same order and throws, with the reader's last position, on any other constructor or
 * field name. Equality, hashing and ordering all use both fields, and ordering compares the
 * identifier before the value.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class VaultSequenceState implements Comparable<VaultSequenceState> {

    private final QUID sequenceId;
    private final long sequenceValue;
    public static final WireFormatMarshaller<VaultSequenceState> marshaller = new VaultSequenceStateMarshaller();

    private static class VaultSequenceStateMarshaller implements WireFormatMarshaller<VaultSequenceState> {

        /**
         * The field order and the three end marks must match unmarshal step for step, because the
         * reader checks each name in sequence. Swapping the two fields here would make every read
         * fail with UnexpectedFieldException.
         */
        public void marshal(VaultSequenceState value, WireFormatWriter w) throws IOException {
            w.writeConstructorStart("VaultSequenceState");
            w.writeFieldStart("sequenceId");
            w.writeQUID(value.sequenceId);
            w.writeEnd();
            w.writeFieldStart("sequenceValue");
            w.writeInt64(value.sequenceValue);
            w.writeEnd();
            w.writeEnd();
        }
    }

    public static final WireFormatUnmarshaller<VaultSequenceState> unmarshaller = new VaultSequenceStateUnmarshaller();

    private static class VaultSequenceStateUnmarshaller implements WireFormatUnmarshaller<VaultSequenceState> {

        public VaultSequenceState unmarshal(WireFormatReader r) throws IOException {
            String constructorSymbol = r.readConstructorStart();
            if (!"VaultSequenceState".equals(constructorSymbol)) {
                throw new WireFormatException.UnexpectedConstructorException("VaultSequenceState", constructorSymbol, r.getLastPosition());
            }
            String sequenceIdFieldSymbol = r.readFieldStart();
            if (!"sequenceId".equals(sequenceIdFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("sequenceId", sequenceIdFieldSymbol, r.getLastPosition());
            }
            QUID sequenceId = r.readQUID();
            r.readEnd();
            String sequenceValueFieldSymbol = r.readFieldStart();
            if (!"sequenceValue".equals(sequenceValueFieldSymbol)) {
                throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
            }
            long sequenceValue = r.readInt64();
            r.readEnd();
            // This third readEnd closes the constructor opened by readConstructorStart, matching
            // the outer writeEnd in marshal.
            r.readEnd();
            return new VaultSequenceState(sequenceId, sequenceValue);
        }
    }

    public VaultSequenceState(QUID sequenceId, long sequenceValue) {
        // A null identifier is rejected so that equals, hashCode and compareTo can dereference
        // sequenceId without checks. The value has no range limit and may be any long, negatives
        // included.
        if (sequenceId == null) throw new IllegalArgumentException("sequenceId must not be null");
        this.sequenceId = sequenceId;
        this.sequenceValue = sequenceValue;
    }

    public QUID getSequenceId() {
        return this.sequenceId;
    }

    public long getSequenceValue() {
        return this.sequenceValue;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        VaultSequenceState other = (VaultSequenceState) object;
        if (!this.sequenceId.equals(other.sequenceId)) return false;
        if (this.sequenceValue != other.sequenceValue) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.sequenceId.hashCode();
        // Folds the 64-bit value into an int by XOR-ing its high and low halves. For example,
        // 1L<<32 XOR 1 truncates to 1.
        result = prime * result + (int) (this.sequenceValue ^ (this.sequenceValue >>> 32));
        return result;
    }

    /**
     * Orders first by sequenceId and, when those compare equal, by sequenceValue.
     */
    public int compareTo(VaultSequenceState object) {
        VaultSequenceState other = object;
        int cmp = 0;
        cmp = this.sequenceId.compareTo(other.sequenceId);
        if (cmp != 0) {
            return cmp;
        }
        // A three-way test is used instead of subtraction, which can overflow. For example,
        // Long.MIN_VALUE minus 1 would wrap to a large positive number and invert the order.
        cmp = this.sequenceValue == other.sequenceValue ? 0 : this.sequenceValue < other.sequenceValue ? -1 : 1;
        if (cmp != 0) {
            return cmp;
        }
        return cmp;
    }

    public String toString() {
        return "VaultSequenceState(" +
                "sequenceId: " +
                this.sequenceId +
                ", sequenceValue: " +
                this.sequenceValue +
                ')';
    }
}
