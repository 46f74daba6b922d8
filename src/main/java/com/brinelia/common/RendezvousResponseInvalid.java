/*
 * Singleton rejection reason for an invalid rendezvous response with no fields; marshal writes
 * only the constructor symbol and its end marker.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

//Rejection reason because the rendezvous response is invalid.
public class RendezvousResponseInvalid extends RendezvousResponseRejectionReason implements Comparable<RendezvousResponseRejectionReason> {
 /**
  * The constructor is private, so this is the only instance; reference equality in equals is
  * therefore enough, and the constant hashCode agrees with it.
  */
 public static final RendezvousResponseInvalid instance = new RendezvousResponseInvalid();
 private RendezvousResponseInvalid() {
 super();
}
 @Override
 public boolean equals(Object object) {
 return this == object;
}
 @Override
 public int hashCode() {
 return 599858145;
}
 @Override
 public int compareTo(RendezvousResponseRejectionReason object) {
 return 0;
}
 @Override
 public String toString() {
 return new StringBuilder().append("RendezvousResponseInvalid(").append(')')
.toString();
}
 @Override
protected void marshal(WireFormatWriter w) throws IOException {
 final RendezvousResponseInvalid value = this;
 w.writeConstructorStart("RendezvousResponseInvalid");
 w.writeEnd();
}
 /**
  * Consumes nothing from the reader; the caller reads the constructor start and end around this
  * call.
  */
 public static RendezvousResponseRejectionReason unmarshal(WireFormatReader r) throws IOException {
 return instance;
}
 public  <T> T acceptVisitor(RendezvousResponseRejectionReason.Visitor<T> visitor) {
 return visitor.visitRendezvousResponseInvalid(this);
}
}
