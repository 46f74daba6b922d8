/*
 * Represents the single-response count limit as a field-less RendezvousResponseCountLimit
 * singleton whose wire form is only its constructor tag and one end.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousSingleResponse extends RendezvousResponseCountLimit implements Comparable<RendezvousResponseCountLimit> {

	public static final RendezvousSingleResponse instance = new RendezvousSingleResponse();

	private RendezvousSingleResponse() {}

	@Override
	public boolean equals(Object object) {
		return this == object;
	}

	@Override
	public int hashCode() {
		return -369092130;
	}

	@Override
	public int compareTo(RendezvousResponseCountLimit object) {
		// Returns 0 against any count limit, including RendezvousUnlimitedResponses.
		return 0;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousSingleResponse(")
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousSingleResponse value = this;
		w.writeConstructorStart("RendezvousSingleResponse");
		w.writeEnd();
	}
	public static RendezvousResponseCountLimit unmarshal(WireFormatReader r) throws IOException {
		// Consumes nothing and returns the shared instance, so identity-based equals still holds
		// after a round trip. The caller reads the tag and the end.
		return instance;
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousSingleResponse(this);
	}
}
