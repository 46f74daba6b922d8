/*
 * Holds a sequence of RendezvousResponse values with one 64-bit sequence value, encoded under the
 * "RendezvousResponsesResult" tag. Marshalling builds a sequence marshaller from the element
 * marshaller, writes the "responses" field, then the "sequenceValue" field, then the closing end.
 * Unmarshalling mirrors that order and fails on an unexpected tag or field name. Equality, hashing
 * and ordering combine both fields, with the responses compared first.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class RendezvousResponsesResult implements Comparable<RendezvousResponsesResult> {

	private static class RendezvousResponsesResultMarshaller implements WireFormatMarshaller<RendezvousResponsesResult> {
		@Override
		public void marshal(RendezvousResponsesResult value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("RendezvousResponsesResult");
			w.writeFieldStart("responses");
			// Sequence.marshaller wraps the per-element marshaller, so each response is written in
			// RendezvousResponse's encoding inside the one field.
			Sequence.marshaller(RendezvousResponse.marshaller).marshal(value.responses, w);
			w.writeEnd();
			w.writeFieldStart("sequenceValue");
			w.writeInt64(value.sequenceValue);
			w.writeEnd();
			w.writeEnd();
		}
	}
	private static class RendezvousResponsesResultUnmarshaller implements WireFormatUnmarshaller<RendezvousResponsesResult> {
		@Override
		public RendezvousResponsesResult unmarshal(WireFormatReader r) throws IOException {
			String constructorSymbol = r.readConstructorStart();
			if ( !"RendezvousResponsesResult".equals(constructorSymbol) ) {
				throw new WireFormatException.UnexpectedConstructorException("RendezvousResponsesResult", constructorSymbol, r.getLastPosition());
			}
			String responsesFieldSymbol = r.readFieldStart();
			if( !"responses".equals(responsesFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("responses", responsesFieldSymbol, r.getLastPosition());
			// Mirrors the writer: the sequence unmarshaller is built around RendezvousResponse's
			// unmarshaller, the counterpart of the element marshaller used there.
			final Sequence<RendezvousResponse> responses = Sequence.unmarshaller(RendezvousResponse.unmarshaller).unmarshal(r);
			r.readEnd();
			String sequenceValueFieldSymbol = r.readFieldStart();
			if( !"sequenceValue".equals(sequenceValueFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
			long sequenceValue = r.readInt64();
			r.readEnd();
			// Closes the constructor; the end before it closed the sequenceValue field.
			r.readEnd();
			return new RendezvousResponsesResult(responses, sequenceValue);
		}
	}
	public static final WireFormatMarshaller<RendezvousResponsesResult> marshaller = new RendezvousResponsesResultMarshaller();
	public static final WireFormatUnmarshaller<RendezvousResponsesResult> unmarshaller = new RendezvousResponsesResultUnmarshaller();

	private final Sequence<RendezvousResponse> responses;
	private final long sequenceValue;

	public RendezvousResponsesResult(Sequence<RendezvousResponse> responses, long sequenceValue) {
		// A null list is refused, though an empty sequence passes, and sequenceValue takes any
		// long.
		if ( responses == null ) throw new IllegalArgumentException("responses must not be null");
		this.responses = responses;
		this.sequenceValue = sequenceValue;
	}
	public Sequence<RendezvousResponse> getResponses() { return responses; }
	public long getSequenceValue() { return sequenceValue; }

	@Override
	public boolean equals(Object object) {
		if ( this == object ) return true;
		if ( object == null || getClass() != object.getClass() ) return false;
		RendezvousResponsesResult other = (RendezvousResponsesResult)object;
		if ( !responses.equals(other.responses) ) return false;
		if ( sequenceValue != other.sequenceValue ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime*result + responses.hashCode();
		// The high and low halves of sequenceValue are XORed into the hash. For -1 both halves are
		// all ones, so the term is 0.
		result = prime*result + (int) (sequenceValue ^ (sequenceValue >>> 32));
		return result;
	}

	@Override
	public int compareTo(RendezvousResponsesResult object) {
		RendezvousResponsesResult other = object;
		int cmp;
		// Ordering depends first on Sequence's own compareTo, and falls to the sequence value only
		// when that reports 0.
		cmp = responses.compareTo(other.responses);
		if ( cmp != 0 ) return cmp;
		// Sequence values compare by direct test, giving -1, 0 or 1. For example, 9 against 2
		// yields 1.
		cmp = (sequenceValue==other.sequenceValue ? 0 : (sequenceValue<other.sequenceValue ? -1 : 1));
		if ( cmp != 0 ) return cmp;
		return cmp;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousResponsesResult(")
			.append("responses: ").append(responses)
			.append(", sequenceValue: ").append(sequenceValue)
			.append(')').toString();
	}
}
