/*
 * Singleton rejection reason for a rendezvous that has already reached its maximum number of
 * responses; it holds no data and is encoded as a constructor symbol with no fields.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

//Rejection reason when the maximal number of response of the rendezvous has been reached.
public class RendezvousResponseMaxResponseCountReached extends RendezvousResponseRejectionReason implements Comparable<RendezvousResponseRejectionReason> {
 /**
  * With the constructor private, this is the sole instance, so equals compares references and
  * hashCode returns a fixed constant.
  */
 public static final RendezvousResponseMaxResponseCountReached instance = new RendezvousResponseMaxResponseCountReached();
 private RendezvousResponseMaxResponseCountReached() {
 super();
}
 @Override
 public boolean equals(Object object) {
 return this == object;
}
 @Override
 public int hashCode() {
 return -1605729902;
}
 @Override
 public int compareTo(RendezvousResponseRejectionReason object) {
 return 0;
}
 @Override
 public String toString() {
 return new StringBuilder().append("RendezvousResponseMaxResponseCountReached(").append(')')
.toString();
}
 @Override
protected void marshal(WireFormatWriter w) throws IOException {
 final RendezvousResponseMaxResponseCountReached value = this;
 w.writeConstructorStart("RendezvousResponseMaxResponseCountReached");
 w.writeEnd();
}
 /**
  * Returns the shared instance without reading from r, leaving the constructor symbol and end
  * marker to the caller, so decoding never creates a new object.
  */
 public static RendezvousResponseRejectionReason unmarshal(WireFormatReader r) throws IOException {
 return instance;
}
 public  <T> T acceptVisitor(RendezvousResponseRejectionReason.Visitor<T> visitor) {
 return visitor.visitRendezvousResponseMaxResponseCountReached(this);
}
}
