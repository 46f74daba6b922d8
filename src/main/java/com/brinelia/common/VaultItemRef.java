/*
 * Identifies one vault item by vault id, sequence id, a 64-bit sequence value and item id, all
 * fixed at construction. The static marshaller and unmarshaller encode it as a VaultItemRef
 * constructor with four named fields in alphabetical order: itemId, sequenceId, sequenceValue,
 * vaultId. Decoding checks each symbol and throws on any mismatch. It then rebuilds the object
 * through the constructor, so the null checks also guard decoded data. equals, hashCode, compareTo
 * and toString all cover the same four fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * VaultItemRef.
 */
public class VaultItemRef implements Comparable<VaultItemRef> {

	/**
	 * Three fields are QUIDs written with writeQUID and one is a signed 64-bit integer. The order
	 * here is the wire contract that the unmarshaller checks.
	 */
	private static class VaultItemRefMarshaller implements WireFormatMarshaller<VaultItemRef> {

		@Override
		public void marshal(VaultItemRef value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("VaultItemRef");
			w.writeFieldStart("itemId");
			w.writeQUID(value.itemId);
			w.writeEnd();
			w.writeFieldStart("sequenceId");
			w.writeQUID(value.sequenceId);
			w.writeEnd();
			w.writeFieldStart("sequenceValue");
			w.writeInt64(value.sequenceValue);
			w.writeEnd();
			w.writeFieldStart("vaultId");
			w.writeQUID(value.vaultId);
			w.writeEnd();
			w.writeEnd();
		}
	}

	/**
	 * Each field is read as start symbol, checked name, value and readEnd. A name out of place
	 * throws UnexpectedFieldException carrying the expected name, the found name and the reader's
	 * last position.
	 */
	private static class VaultItemRefUnmarshaller implements WireFormatUnmarshaller<VaultItemRef> {

		@Override
		@SuppressWarnings("unchecked")
		public VaultItemRef unmarshal(WireFormatReader r) throws IOException {
			final String constructorSymbol = r.readConstructorStart();
			if (!"VaultItemRef".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("VaultItemRef",
						constructorSymbol, r.getLastPosition());
			}
			final String itemIdFieldSymbol = r.readFieldStart();
			if (!"itemId".equals(itemIdFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("itemId", itemIdFieldSymbol, r.getLastPosition());
			}
			QUID itemId = r.readQUID();
			r.readEnd();
			final String sequenceIdFieldSymbol = r.readFieldStart();
			if (!"sequenceId".equals(sequenceIdFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("sequenceId", sequenceIdFieldSymbol, r.getLastPosition());
			}
			QUID sequenceId = r.readQUID();
			r.readEnd();
			final String sequenceValueFieldSymbol = r.readFieldStart();
			if (!"sequenceValue".equals(sequenceValueFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
			}
			long sequenceValue = r.readInt64();
			r.readEnd();
			final String vaultIdFieldSymbol = r.readFieldStart();
			if (!"vaultId".equals(vaultIdFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("vaultId", vaultIdFieldSymbol, r.getLastPosition());
			}
			QUID vaultId = r.readQUID();
			r.readEnd();
			r.readEnd();
			// The constructor takes vaultId first and itemId last, the reverse of wire order.
			// Three arguments share the QUID type, so swapping any of them here would still
			// compile and would silently mix up the ids.
			return new VaultItemRef(vaultId, sequenceId, sequenceValue, itemId);
		}
	}

	public static final WireFormatMarshaller<VaultItemRef> marshaller = new VaultItemRefMarshaller();
	public static final WireFormatUnmarshaller<VaultItemRef> unmarshaller = new VaultItemRefUnmarshaller();
	private final QUID vaultId;
	private final QUID sequenceId;
	private final long sequenceValue;
	private final QUID itemId;

	/**
	 * Rejects null for the three QUIDs; sequenceValue is a primitive long and accepts any value,
	 * including zero and negatives.
	 */
	public VaultItemRef(QUID vaultId, QUID sequenceId, long sequenceValue, QUID itemId) {
		if (vaultId == null) {
			throw new IllegalArgumentException("vaultId must not be null");
		}
		if (sequenceId == null) {
			throw new IllegalArgumentException("sequenceId must not be null");
		}
		if (itemId == null) {
			throw new IllegalArgumentException("itemId must not be null");
		}
		this.vaultId = vaultId;
		this.sequenceId = sequenceId;
		this.sequenceValue = sequenceValue;
		this.itemId = itemId;
	}

	public QUID getVaultId() {
		return this.vaultId;
	}

	public QUID getSequenceId() {
		return this.sequenceId;
	}

	public long getSequenceValue() {
		return this.sequenceValue;
	}

	public QUID getItemId() {
		return this.itemId;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}
		VaultItemRef other = (VaultItemRef) object;
		if (!this.vaultId.equals(other.vaultId)) {
			return false;
		}
		if (!this.sequenceId.equals(other.sequenceId)) {
			return false;
		}
		if (this.sequenceValue != other.sequenceValue) {
			return false;
		}
		if (!this.itemId.equals(other.itemId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.vaultId.hashCode();
		result = (prime * result) + this.sequenceId.hashCode();
		// Folds the long into an int by XORing its high and low 32 bits, the same scheme as
		// Long.hashCode. For example, 0x0000000100000001 gives high 1 XOR low 1 and contributes 0,
		// just as a sequenceValue of 0 does.
		result = (prime * result) + (int) (this.sequenceValue ^ (this.sequenceValue >>> 32));
		result = (prime * result) + this.itemId.hashCode();
		return result;
	}

	@Override
	public int compareTo(VaultItemRef object) {
		VaultItemRef other = (VaultItemRef) object;
		int cmp;
		// Ordering starts with itemId, then sequenceId, sequenceValue and vaultId. Refs with the
		// same item id therefore sort together regardless of vault.
		cmp = this.itemId.compareTo(other.itemId);
		if (cmp != 0) {
			return cmp;
		}
		cmp = this.sequenceId.compareTo(other.sequenceId);
		if (cmp != 0) {
			return cmp;
		}
		// Compares with explicit branches instead of subtracting. A subtraction could overflow for
		// longs far apart and, once narrowed to int, report the wrong sign.
		cmp = (this.sequenceValue == other.sequenceValue) ? 0 : (this.sequenceValue < other.sequenceValue ? -1 : 1);
		if (cmp != 0) {
			return cmp;
		}
		cmp = this.vaultId.compareTo(other.vaultId);
		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VaultItemRef(");
		sb.append("vaultId: ").append(this.vaultId).append(", ");
		sb.append("sequenceId: ").append(this.sequenceId).append(", ");
		sb.append("sequenceValue: ").append(this.sequenceValue).append(", ");
		sb.append("itemId: ").append(this.itemId);
		sb.append(')');
		return sb.toString();
	}
}
