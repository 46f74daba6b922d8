/*
 * Holds a rendezvous record and converts it to and from the wire format. The record has a
 * byte-sequence reference, a string tag, an optional integer duration, an optional expiry time and
 * a one-response flag. Every instance is built through the constructor's null and size checks,
 * including instances built by the unmarshaller. The marshaller and unmarshaller must visit the
 * same fields in the same order, which is alphabetical by field name, each wrapped in a field
 * start and end inside one constructor frame. equals, hashCode and compareTo each cover all five
 * fields.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalRendezvous implements Comparable<LocalRendezvous> {

    private final ByteSequence ref;
    private final String tag;
    /**
     * An optional value held as a Set of zero or one element; the constructor rejects larger sets,
     * and expiresAt follows the same rule.
     */
    private final Set<Integer> duration;
    private final Set<UtcDateTime> expiresAt;
    private final boolean responsesLimitedToOne;

    /**
     * All null checks run before the size checks, so a call with a null tag and a two-element
     * duration reports the null tag. Nothing is assigned until every check passes. The sets are
     * stored as passed, not copied.
     */
    public LocalRendezvous(ByteSequence ref, String tag, Set<Integer> duration, Set<UtcDateTime> expiresAt, boolean responsesLimitedToOne) {
        super();
        if (ref == null) {
            throw new IllegalArgumentException("ref must not be null");
        }
        if (tag == null) {
            throw new IllegalArgumentException("tag must not be null");
        }
        if (duration == null) {
            throw new IllegalArgumentException("duration must not be null");
        }
        if (expiresAt == null) {
            throw new IllegalArgumentException("expiresAt must not be null");
        }
        // Only an upper bound is checked: an empty set means the value is absent, one element
        // means present, and two or more throws.
        if (duration.size() > 1) {
            throw new IllegalArgumentException("size of duration (" + duration.size() + ") is not within constraint: 0..1");
        }
        if (expiresAt.size() > 1) {
            throw new IllegalArgumentException("size of expiresAt (" + expiresAt.size() + ") is not within constraint: 0..1");
        }
        this.ref = ref;
        this.tag = tag;
        this.duration = duration;
        this.expiresAt = expiresAt;
        this.responsesLimitedToOne = responsesLimitedToOne;
    }

    public ByteSequence getRef() {
        return ref;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the stored Set reference itself; an empty set means no duration was given.
     */
    public Set<Integer> getDuration() {
        return duration;
    }

    public Set<UtcDateTime> getExpiresAt() {
        return expiresAt;
    }

    public boolean isResponsesLimitedToOne() {
        return responsesLimitedToOne;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // LocalRendezvous even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        LocalRendezvous other = ((LocalRendezvous) o);
        if (!ref.equals(other.ref)) {
            return false;
        }
        if (!tag.equals(other.tag)) {
            return false;
        }
        if (!duration.equals(other.duration)) {
            return false;
        }
        if (!expiresAt.equals(other.expiresAt)) {
            return false;
        }
        if (responsesLimitedToOne != other.responsesLimitedToOne) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with a multiplier of 31 in declaration order. The flag is the last step
        // and adds 1 when true and 0 when false, so two records differing only in the flag hash
        // exactly 1 apart.
        int result = 1;
        final int prime = 31;
        result = prime * result + ref.hashCode();
        result = prime * result + tag.hashCode();
        result = prime * result + duration.hashCode();
        result = prime * result + expiresAt.hashCode();
        result = prime * result + (responsesLimitedToOne?1:0);
        return result;
    }

    @Override
    public int compareTo(LocalRendezvous o) {
        // Fields are compared in alphabetical name order rather than declaration order: duration,
        // expiresAt, ref, the flag, then tag. The first non-zero result is returned.
        int cmp;
        LocalRendezvous other = (LocalRendezvous) o;
        cmp = duration.compareTo(other.duration);
        if (cmp != 0) {
            return cmp;
        }
        cmp = expiresAt.compareTo(other.expiresAt);
        if (cmp != 0) {
            return cmp;
        }
        cmp = ref.compareTo(other.ref);
        if (cmp != 0) {
            return cmp;
        }
        // false sorts before true: false compared with true gives -1, and true compared with false
        // gives 1.
        cmp = responsesLimitedToOne == other.responsesLimitedToOne ? 0 : responsesLimitedToOne ? 1 : -1;
        if (cmp != 0) {
            return cmp;
        }
        cmp = tag.compareTo(other.tag);
        if (cmp != 0) {
            return cmp;
        }
        return cmp;
    }

    @Override
    public String toString() {
        return "LocalRendezvous(" + "ref: " + ref + ", tag: " + tag + ", duration: " + duration + ", expiresAt: " + expiresAt + ", responsesLimitedToOne: " + responsesLimitedToOne + ')' ;
    }

    /**
     * Shared instances with no fields of their own; the marshaller writes, and the unmarshaller
     * reads, the same layout.
     */
    public static final WireFormatMarshaller<LocalRendezvous> marshaller = new LocalRendezvousMarshaller();
    public static final WireFormatUnmarshaller<LocalRendezvous> unmarshaller = new LocalRendezvousUnmarshaller();
    private static class LocalRendezvousMarshaller implements WireFormatMarshaller<LocalRendezvous> {

        public void marshal(LocalRendezvous _localRendezvous_, WireFormatWriter _wfw_) throws IOException {
            // Layout: a LocalRendezvous constructor frame holding five field frames in
            // alphabetical order, each closed by writeEnd, and then a final writeEnd that closes
            // the constructor frame. The unmarshaller expects exactly this sequence.
            _wfw_.writeConstructorStart("LocalRendezvous");
            _wfw_.writeFieldStart("duration");
            // Sets are written through a Set marshaller built around the element marshaller: int32
            // here and UTC date-time for expiresAt.
            Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(_localRendezvous_.duration, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("expiresAt");
            Set.marshaller(WireFormatPrimitiveMarshallers.utcDateTimeMarshaller).marshal(_localRendezvous_.expiresAt, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("ref");
            ByteSequence.marshaller.marshal(_localRendezvous_.ref, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("responsesLimitedToOne");
            _wfw_.writeBoolean(_localRendezvous_.responsesLimitedToOne);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("tag");
            _wfw_.writeString(_localRendezvous_.tag);
            _wfw_.writeEnd();
            // Closes the constructor frame opened at the top, matching the reader's final readEnd.
            _wfw_.writeEnd();
        }

    }


    private static class LocalRendezvousUnmarshaller implements WireFormatUnmarshaller<LocalRendezvous> {

        public LocalRendezvous unmarshal(WireFormatReader _wfr_)throws IOException {
            {
                // Reads strictly in sequence. Each name must match the expected one at its
                // position, or an exception carrying the reader's last position is thrown. No
                // field can be skipped or reordered.
                java.lang.String _constructorSymbol_=_wfr_.readConstructorStart();
                if (!"LocalRendezvous".equals(_constructorSymbol_)) {
                    throw new WireFormatException.UnexpectedConstructorException("LocalRendezvous", _constructorSymbol_, _wfr_.getLastPosition());
                }
                java.lang.String _fieldSymbol_=_wfr_.readFieldStart();
                if (!"duration".equals(_fieldSymbol_)) {
                    throw new WireFormatException.UnexpectedFieldException("duration", _fieldSymbol_, _wfr_.getLastPosition());
                }
                // Values are read into locals in wire order and only combined at the end, because
                // the constructor takes them in a different order.
                Set<Integer> duration = Set.unmarshaller(WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_0=_wfr_.readFieldStart();
                if (!"expiresAt".equals(_fieldSymbol_0)) {
                    throw new WireFormatException.UnexpectedFieldException("expiresAt", _fieldSymbol_0, _wfr_.getLastPosition());
                }
                Set<UtcDateTime> expiresAt = Set.unmarshaller(WireFormatPrimitiveMarshallers.utcDateTimeUnmarshaller).unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_1=_wfr_.readFieldStart();
                if (!"ref".equals(_fieldSymbol_1)) {
                    throw new WireFormatException.UnexpectedFieldException("ref", _fieldSymbol_1, _wfr_.getLastPosition());
                }
                ByteSequence ref = ByteSequence.unmarshaller.unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_2=_wfr_.readFieldStart();
                if (!"responsesLimitedToOne".equals(_fieldSymbol_2)) {
                    throw new WireFormatException.UnexpectedFieldException("responsesLimitedToOne", _fieldSymbol_2, _wfr_.getLastPosition());
                }
                boolean responsesLimitedToOne = _wfr_.readBoolean();
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_3=_wfr_.readFieldStart();
                if (!"tag".equals(_fieldSymbol_3)) {
                    throw new WireFormatException.UnexpectedFieldException("tag", _fieldSymbol_3, _wfr_.getLastPosition());
                }
                java.lang.String tag = _wfr_.readString();
                _wfr_.readEnd();
                _wfr_.readEnd();
                // The constructor checks the decoded values again. A stream with two duration
                // elements therefore reads without error but fails here with
                // IllegalArgumentException rather than a WireFormatException.
                return new LocalRendezvous(ref, tag, duration, expiresAt, responsesLimitedToOne);
            }
        }

    }


}
