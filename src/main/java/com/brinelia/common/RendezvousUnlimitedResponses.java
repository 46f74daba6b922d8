/*
 * Represents the unlimited-responses count limit as a stateless RendezvousResponseCountLimit
 * singleton with identity equality and a fixed hash.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class RendezvousUnlimitedResponses extends RendezvousResponseCountLimit implements Comparable<RendezvousResponseCountLimit> {

	public static final RendezvousUnlimitedResponses instance = new RendezvousUnlimitedResponses();

	private RendezvousUnlimitedResponses() {}

	@Override
	public boolean equals(Object object) {
		return this == object;
	}

	@Override
	public int hashCode() {
		return 1242622758;
	}

	@Override
	public int compareTo(RendezvousResponseCountLimit object) {
		// Reports 0 for any count limit passed in, RendezvousSingleResponse included.
		return 0;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("RendezvousUnlimitedResponses(")
			.append(')').toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException {
		RendezvousUnlimitedResponses value = this;
		// Only the tag and its end are written, since there are no fields.
		w.writeConstructorStart("RendezvousUnlimitedResponses");
		w.writeEnd();
	}
	public static RendezvousResponseCountLimit unmarshal(WireFormatReader r) throws IOException {
		// Nothing is read. The shared instance is returned so identity equality survives a round
		// trip, and the caller reads the end.
		return instance;
	}
	@Override
	public <T> T acceptVisitor(Visitor<T> visitor) {
		return visitor.visitRendezvousUnlimitedResponses(this);
	}
}
