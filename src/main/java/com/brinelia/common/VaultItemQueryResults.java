/*
 * Holds the result of a vault item query: a sequence of encrypted item headers, a current flag and
 * a set of QUID sequence ids, all fixed at construction. The nested marshaller and unmarshaller,
 * exposed through the static marshaller and unmarshaller fields, convert an instance to and from
 * the wire format. On the wire it is a constructor named VaultItemQueryResults holding three named
 * fields. Each field is opened by writeFieldStart and closed by writeEnd, and a final writeEnd
 * closes the constructor. Both sides must agree on field order, and the unmarshaller rejects any
 * other name or order. equals, hashCode and compareTo use the same three fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

/**
 * VaultItemQueryResults.
 */
public class VaultItemQueryResults implements Comparable<VaultItemQueryResults> {

	/**
	 * Writes the fields in alphabetical name order (current, results, sequenceIds), not in
	 * constructor order. The unmarshaller expects exactly this order, so a change on one side
	 * needs the same change on the other.
	 */
	private static class VaultItemQueryResultsMarshaller implements WireFormatMarshaller<VaultItemQueryResults> {

		@Override
		public void marshal(VaultItemQueryResults value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("VaultItemQueryResults");
			w.writeFieldStart("current");
			w.writeBoolean(value.current);
			w.writeEnd();
			w.writeFieldStart("results");
			// Element encoding is delegated to EncryptedVaultItemHeader.marshaller wrapped in a
			// sequence marshaller, so each header's own wire shape is nested inside this field.
			Sequence.marshaller(EncryptedVaultItemHeader.marshaller).marshal(value.results, w);
			w.writeEnd();
			w.writeFieldStart("sequenceIds");
			Set.marshaller(WireFormatPrimitiveMarshallers.quidMarshaller).marshal(value.sequenceIds, w);
			w.writeEnd();
			// Pairs with writeConstructorStart; the three earlier writeEnd calls close only the
			// fields.
			w.writeEnd();
		}
	}

	/**
	 * Reads the structure in the fixed order the marshaller writes it and stops at the first
	 * mismatch. A wrong constructor symbol or field name throws with the reader's last position,
	 * so fields cannot be reordered, omitted or added without breaking existing data.
	 */
	private static class VaultItemQueryResultsUnmarshaller implements WireFormatUnmarshaller<VaultItemQueryResults> {

		@Override
		@SuppressWarnings("unchecked")
		public VaultItemQueryResults unmarshal(WireFormatReader r) throws IOException {
			final String constructorSymbol = r.readConstructorStart();
			if (!"VaultItemQueryResults".equals(constructorSymbol)) {
				throw new WireFormatException.UnexpectedConstructorException("VaultItemQueryResults",
						constructorSymbol, r.getLastPosition());
			}
			final String currentFieldSymbol = r.readFieldStart();
			if (!"current".equals(currentFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("current", currentFieldSymbol, r.getLastPosition());
			}
			boolean current = r.readBoolean();
			r.readEnd();
			final String resultsFieldSymbol = r.readFieldStart();
			if (!"results".equals(resultsFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("results", resultsFieldSymbol, r.getLastPosition());
			}
			Sequence<EncryptedVaultItemHeader> results = Sequence.unmarshaller(EncryptedVaultItemHeader.unmarshaller).unmarshal(r);
			r.readEnd();
			final String sequenceIdsFieldSymbol = r.readFieldStart();
			if (!"sequenceIds".equals(sequenceIdsFieldSymbol)) {
				throw new WireFormatException.UnexpectedFieldException("sequenceIds", sequenceIdsFieldSymbol, r.getLastPosition());
			}
			Set<QUID> sequenceIds = Set.unmarshaller(WireFormatPrimitiveMarshallers.quidUnmarshaller).unmarshal(r);
			r.readEnd();
			// The first readEnd closes the sequenceIds field and this one closes the constructor,
			// matching the marshaller's final writeEnd.
			r.readEnd();
			// The wire order is current, results, sequenceIds, but the constructor takes results
			// first, so the arguments are rearranged here. The constructor's null checks then
			// apply to the decoded values too.
			return new VaultItemQueryResults(results, current, sequenceIds);
		}
	}

	public static final WireFormatMarshaller<VaultItemQueryResults> marshaller = new VaultItemQueryResultsMarshaller();
	public static final WireFormatUnmarshaller<VaultItemQueryResults> unmarshaller = new VaultItemQueryResultsUnmarshaller();
	private final Sequence<EncryptedVaultItemHeader> results;
	private final boolean current;
	private final Set<QUID> sequenceIds;

	/**
	 * Rejects null collections so that equals, hashCode, compareTo and toString can dereference
	 * results and sequenceIds without checks; current is a primitive and needs none.
	 */
	public VaultItemQueryResults(Sequence<EncryptedVaultItemHeader> results, boolean current, Set<QUID> sequenceIds) {
		if (results == null) {
			throw new IllegalArgumentException("results must not be null");
		}
		if (sequenceIds == null) {
			throw new IllegalArgumentException("sequenceIds must not be null");
		}
		this.results = results;
		this.current = current;
		this.sequenceIds = sequenceIds;
	}

	public Sequence<EncryptedVaultItemHeader> getResults() {
		return this.results;
	}

	public boolean isCurrent() {
		return this.current;
	}

	public Set<QUID> getSequenceIds() {
		return this.sequenceIds;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals an instance of
		// this class.
		if ((object == null) || (getClass() != object.getClass())) {
			return false;
		}
		VaultItemQueryResults other = (VaultItemQueryResults) object;
		if (!this.results.equals(other.results)) {
			return false;
		}
		if (this.current != other.current) {
			return false;
		}
		if (!this.sequenceIds.equals(other.sequenceIds)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + this.results.hashCode();
		// The flag adds 1 for true and 0 for false. For example, with both collection hashes 0 the
		// result is 29822 for true and 29791 for false.
		result = (prime * result) + (this.current ? 1 : 0);
		result = (prime * result) + this.sequenceIds.hashCode();
		return result;
	}

	@Override
	public int compareTo(VaultItemQueryResults object) {
		VaultItemQueryResults other = (VaultItemQueryResults) object;
		int cmp;
		// Orders false before true. The flag is compared before results even though results comes
		// first in the constructor, because ordering follows field-name order: current, results,
		// sequenceIds.
		cmp = (this.current == other.current) ? 0 : (!this.current ? -1 : 1);
		if (cmp != 0) {
			return cmp;
		}
		cmp = this.results.compareTo(other.results);
		if (cmp != 0) {
			return cmp;
		}
		cmp = this.sequenceIds.compareTo(other.sequenceIds);
		if (cmp != 0) {
			return cmp;
		}
		return cmp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("VaultItemQueryResults(");
		sb.append("results: ").append(this.results).append(", ");
		sb.append("current: ").append(this.current).append(", ");
		sb.append("sequenceIds: ").append(this.sequenceIds);
		sb.append(')');
		return sb.toString();
	}
}
