/*
 * Singleton rejection reason for a rendezvous whose duration has elapsed; it holds no data, so
 * equality is identity and the wire form is a bare constructor with no fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

//Rejection reason because rendezvous duration is elapsed.
public class RendezvousResponseDurationElapsed extends RendezvousResponseRejectionReason implements Comparable<RendezvousResponseRejectionReason> {
 /**
  * The private constructor leaves this as the only instance, which is why equals can compare
  * references.
  */
 public static final RendezvousResponseDurationElapsed instance = new RendezvousResponseDurationElapsed();
 private RendezvousResponseDurationElapsed() {
 super();
}
 @Override
 public boolean equals(Object object) {
 return this == object;
}
 @Override
 public int hashCode() {
 return -1257009870;
}
 @Override
 public int compareTo(RendezvousResponseRejectionReason object) {
 return 0;
}
 @Override
 public String toString() {
 return new StringBuilder().append("RendezvousResponseDurationElapsed(").append(')')
.toString();
}
 @Override
protected void marshal(WireFormatWriter w) throws IOException {
 final RendezvousResponseDurationElapsed value = this;
 w.writeConstructorStart("RendezvousResponseDurationElapsed");
 w.writeEnd();
}
 /**
  * Reads nothing from r and returns the shared instance; the caller must already have read the
  * constructor symbol and must read the end marker itself.
  */
 public static RendezvousResponseRejectionReason unmarshal(WireFormatReader r) throws IOException {
 return instance;
}
 public  <T> T acceptVisitor(RendezvousResponseRejectionReason.Visitor<T> visitor) {
 return visitor.visitRendezvousResponseDurationElapsed(this);
}
}
