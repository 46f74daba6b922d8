/*
 * Carries the reason a response was rejected as one RendezvousRespondResult variant, and equality,
 * hash, ordering, text and wire form all derive from that reason. The wire layout is the
 * constructor tag, a "reason" field holding the nested reason encoding, then two ends. unmarshal
 * starts after the tag and stops before the last end, leaving both to the dispatching caller.
 * acceptVisitor sends the visitor to its rejected-case method.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousResponseRejected extends RendezvousRespondResult implements Comparable<RendezvousRespondResult> {

	private final RendezvousResponseRejectionReason reason;

	public RendezvousResponseRejected(RendezvousResponseRejectionReason reason) {
		// The reason is required, so later calls can use it without null checks.
		if ( reason == null ) throw new IllegalArgumentException("reason must not be null");
		this.reason = reason;
	}
	public RendezvousResponseRejectionReason getReason() { return reason; }

	@Override
	public boolean equals(Object object) {
		if ( this == object ) return true;
		if ( object == null || getClass() != object.getClass() ) return false;
		RendezvousResponseRejected other = (RendezvousResponseRejected)object;
		if ( !reason.equals(other.reason) ) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime*result + reason.hashCode();
		return result;
	}

	@Override
	public int compareTo(RendezvousRespondResult object) {
		if ( !( object instanceof RendezvousResponseRejected) ) {
			// Against another variant the class names decide, as -1 or 1. Compared with
			// RendezvousResponseUnknownTag the names split at 'R' versus 'U', so this one sorts
			// first.
			return Integer.signum(getClass().getName().compareTo(object.getClass().getName()));
		}
		RendezvousResponseRejected other = (RendezvousResponseRejected)object;
		int cmp;
		cmp = reason.compareTo(other.reason);
		if ( cmp != 0 ) return cmp;
		return cmp;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousResponseRejected(")
			.append("reason: ").append(reason)
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousResponseRejected value = this;
		w.writeConstructorStart("RendezvousResponseRejected");
		w.writeFieldStart("reason");
		// The shared reason marshaller calls the concrete reason's own marshal, which writes that
		// reason's constructor tag inside this field.
		RendezvousResponseRejectionReason.marshaller.marshal(value.reason, w);
		w.writeEnd();
		w.writeEnd();
	}
	public static RendezvousRespondResult unmarshal(WireFormatReader r) throws IOException {
		String reasonFieldSymbol = r.readFieldStart();
		if( !"reason".equals(reasonFieldSymbol) ) throw new WireFormatException.UnexpectedFieldException("reason", reasonFieldSymbol, r.getLastPosition());
		// The reason unmarshaller reads the nested tag and its end itself, so the readEnd that
		// follows closes only the "reason" field.
		RendezvousResponseRejectionReason reason = RendezvousResponseRejectionReason.unmarshaller.unmarshal(r);
		r.readEnd();
		return new RendezvousResponseRejected(reason);
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousResponseRejected(this);
	}
}
