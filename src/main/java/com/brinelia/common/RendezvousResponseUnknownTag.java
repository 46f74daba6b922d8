/*
 * Represents the unknown-tag outcome as a stateless RendezvousRespondResult singleton, with
 * identity equality, a fixed hash, and a wire form that is just the constructor tag followed by
 * one end.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousResponseUnknownTag extends RendezvousRespondResult implements Comparable<RendezvousRespondResult> {

	public static final RendezvousResponseUnknownTag instance = new RendezvousResponseUnknownTag();

	private RendezvousResponseUnknownTag() {}

	@Override
	public boolean equals(Object object) {
		return this == object;
	}

	@Override
	public int hashCode() {
		return 2007651526;
	}

	@Override
	public int compareTo(RendezvousRespondResult object) {
		// Returns 0 for every argument, whatever its variant.
		return 0;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousResponseUnknownTag(")
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousResponseUnknownTag value = this;
		w.writeConstructorStart("RendezvousResponseUnknownTag");
		w.writeEnd();
	}
	public static RendezvousRespondResult unmarshal(WireFormatReader r) throws IOException {
		// Nothing is read, because the caller has consumed the tag and reads the end. Returning
		// the shared instance keeps identity-based equals working.
		return instance;
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousResponseUnknownTag(this);
	}
}
