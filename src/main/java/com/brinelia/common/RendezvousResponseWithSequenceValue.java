/*
 * Pairs one RendezvousResponse with a 64-bit sequence value and carries its own static marshaller
 * and unmarshaller, which read and write the constructor tag themselves. The marshaller writes the
 * "RendezvousResponseWithSequenceValue" tag, then the "response" field, then the "sequenceValue"
 * field, each closed by an end, and a final end for the tag. The unmarshaller expects exactly that
 * order and rejects a wrong tag or field name. Equality, hashing and ordering all use both fields,
 * response first.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class RendezvousResponseWithSequenceValue implements Comparable<RendezvousResponseWithSequenceValue> {

	/**
	 * The field order here must match the unmarshaller, which reads response before sequenceValue
	 * and checks each by name.
	 */
	private static class RendezvousResponseWithSequenceValueMarshaller implements WireFormatMarshaller<RendezvousResponseWithSequenceValue> {
		@Override
		public void marshal(RendezvousResponseWithSequenceValue value, WireFormatWriter w) throws IOException {
			w.writeConstructorStart("RendezvousResponseWithSequenceValue");
			w.writeFieldStart("response");
			RendezvousResponse.marshaller.marshal(value.response, w);
			w.writeEnd();
			w.writeFieldStart("sequenceValue");
			w.writeInt64(value.sequenceValue);
			w.writeEnd();
			w.writeEnd();
		}
	}
	private static class RendezvousResponseWithSequenceValueUnmarshaller implements WireFormatUnmarshaller<RendezvousResponseWithSequenceValue> {
		@Override
		public RendezvousResponseWithSequenceValue unmarshal(WireFormatReader r) throws IOException {
			String constructorSymbol = r.readConstructorStart();
			// This reader checks the tag itself, so a stream holding any other constructor fails
			// with the expected and actual names and the last position.
			if ( !"RendezvousResponseWithSequenceValue".equals(constructorSymbol) ) {
				throw new WireFormatException.UnexpectedConstructorException("RendezvousResponseWithSequenceValue", constructorSymbol, r.getLastPosition());
			}
			String responseFieldSymbol = r.readFieldStart();
			if( !"response".equals(responseFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("response", responseFieldSymbol, r.getLastPosition());
			RendezvousResponse response = RendezvousResponse.unmarshaller.unmarshal(r);
			r.readEnd();
			String sequenceValueFieldSymbol = r.readFieldStart();
			if( !"sequenceValue".equals(sequenceValueFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("sequenceValue", sequenceValueFieldSymbol, r.getLastPosition());
			long sequenceValue = r.readInt64();
			// This end closes the sequenceValue field, and the next one closes the constructor
			// opened at the start.
			r.readEnd();
			r.readEnd();
			return new RendezvousResponseWithSequenceValue(response, sequenceValue);
		}
	}
	public static final WireFormatMarshaller<RendezvousResponseWithSequenceValue> marshaller = new RendezvousResponseWithSequenceValueMarshaller();
	public static final WireFormatUnmarshaller<RendezvousResponseWithSequenceValue> unmarshaller = new RendezvousResponseWithSequenceValueUnmarshaller();

	private final RendezvousResponse response;
	private final long sequenceValue;

	public RendezvousResponseWithSequenceValue(RendezvousResponse response, long sequenceValue) {
		// Only the response can be null. The long sequence value accepts any value, negatives
		// included.
		if ( response == null ) throw new IllegalArgumentException("response must not be null");
		this.response = response;
		this.sequenceValue = sequenceValue;
	}
	public RendezvousResponse getResponse() { return response; }
	public long getSequenceValue() { return sequenceValue; }

	@Override
	public boolean equals(Object object) {
		if ( this == object ) return true;
		if ( object == null || getClass() != object.getClass() ) return false;
		RendezvousResponseWithSequenceValue other = (RendezvousResponseWithSequenceValue)object;
		if ( !response.equals(other.response) ) return false;
		if ( sequenceValue != other.sequenceValue ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime*result + response.hashCode();
		// Folds the long into an int by XOR of its high and low halves. For example, 2^32 + 5
		// gives 5 ^ 1 = 4, and plain 5 gives 5.
		result = prime*result + (int) (sequenceValue ^ (sequenceValue >>> 32));
		return result;
	}

	@Override
	public int compareTo(RendezvousResponseWithSequenceValue object) {
		RendezvousResponseWithSequenceValue other = object;
		int cmp;
		cmp = response.compareTo(other.response);
		if ( cmp != 0 ) return cmp;
		// Compares without subtraction, so any pair of longs, even Long.MIN_VALUE against
		// Long.MAX_VALUE, yields -1, 0 or 1. For equal responses, sequence values 3 and 7 give -1.
		cmp = (sequenceValue==other.sequenceValue ? 0 : (sequenceValue<other.sequenceValue ? -1 : 1));
		if ( cmp != 0 ) return cmp;
		return cmp;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousResponseWithSequenceValue(")
			.append("response: ").append(response)
			.append(", sequenceValue: ").append(sequenceValue)
			.append(')').toString();
	}
}
