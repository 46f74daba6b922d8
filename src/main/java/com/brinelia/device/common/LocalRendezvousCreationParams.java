/*
 * Holds the inputs for creating a rendezvous and converts them to and from the wire format. The
 * inputs are a tag, an optional duration and a one-response flag; the reference and expiry fields
 * of LocalRendezvous are not among them. The constructor rejects a null tag, a null duration and a
 * duration set with more than one element. The unmarshaller builds its result through that
 * constructor, so decoded values get the same checks. Fields are written and read in alphabetical
 * name order inside a single constructor frame, and compareTo follows that same order.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalRendezvousCreationParams implements Comparable<LocalRendezvousCreationParams> {

    private final String tag;
    /**
     * Zero or one element; an empty set means no duration was given.
     */
    private final Set<Integer> duration;
    private final boolean responsesLimitedToOne;

    /**
     * Nulls are checked before the size, and fields are assigned only after all checks pass. The
     * duration set is kept as passed, not copied.
     */
    public LocalRendezvousCreationParams(String tag, Set<Integer> duration, boolean responsesLimitedToOne) {
        super();
        if (tag == null) {
            throw new IllegalArgumentException("tag must not be null");
        }
        if (duration == null) {
            throw new IllegalArgumentException("duration must not be null");
        }
        // An empty set is allowed; only two or more elements throw.
        if (duration.size() > 1) {
            throw new IllegalArgumentException("size of duration (" + duration.size() + ") is not within constraint: 0..1");
        }
        this.tag = tag;
        this.duration = duration;
        this.responsesLimitedToOne = responsesLimitedToOne;
    }

    public String getTag() {
        return tag;
    }

    public Set<Integer> getDuration() {
        return duration;
    }

    public boolean isResponsesLimitedToOne() {
        return responsesLimitedToOne;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        LocalRendezvousCreationParams other = ((LocalRendezvousCreationParams) o);
        if (!tag.equals(other.tag)) {
            return false;
        }
        if (!duration.equals(other.duration)) {
            return false;
        }
        if (responsesLimitedToOne != other.responsesLimitedToOne) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds with 31 in declaration order. The flag is the last step and adds 1 when true and 0
        // when false, so params differing only in the flag hash exactly 1 apart.
        int result = 1;
        final int prime = 31;
        result = prime * result + tag.hashCode();
        result = prime * result + duration.hashCode();
        result = prime * result + (responsesLimitedToOne?1:0);
        return result;
    }

    @Override
    public int compareTo(LocalRendezvousCreationParams o) {
        int cmp;
        LocalRendezvousCreationParams other = (LocalRendezvousCreationParams) o;
        // Order: duration, then the flag, then tag. This is the same alphabetical order used on
        // the wire.
        cmp = duration.compareTo(other.duration);
        if (cmp != 0) {
            return cmp;
        }
        // false sorts before true: false compared with true gives -1.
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
        return "LocalRendezvousCreationParams(" + "tag: " + tag + ", duration: " + duration + ", responsesLimitedToOne: " + responsesLimitedToOne + ')' ;
    }

    /**
     * Shared instances with no fields of their own.
     */
    public static final WireFormatMarshaller<LocalRendezvousCreationParams> marshaller = new LocalRendezvousCreationParamsMarshaller();
    public static final WireFormatUnmarshaller<LocalRendezvousCreationParams> unmarshaller = new LocalRendezvousCreationParamsUnmarshaller();
    private static class LocalRendezvousCreationParamsMarshaller implements WireFormatMarshaller<LocalRendezvousCreationParams> {

        public void marshal(LocalRendezvousCreationParams _localRendezvousCreationParams_, WireFormatWriter _wfw_) throws IOException {
            // Writes a LocalRendezvousCreationParams constructor frame holding duration,
            // responsesLimitedToOne and tag in that order. Each field is closed by writeEnd and
            // the frame by the last writeEnd. The unmarshaller depends on this exact sequence.
            _wfw_.writeConstructorStart("LocalRendezvousCreationParams");
            _wfw_.writeFieldStart("duration");
            Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(_localRendezvousCreationParams_.duration, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("responsesLimitedToOne");
            _wfw_.writeBoolean(_localRendezvousCreationParams_.responsesLimitedToOne);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("tag");
            _wfw_.writeString(_localRendezvousCreationParams_.tag);
            _wfw_.writeEnd();
            _wfw_.writeEnd();
        }

    }


    private static class LocalRendezvousCreationParamsUnmarshaller implements WireFormatUnmarshaller<LocalRendezvousCreationParams> {

        public LocalRendezvousCreationParams unmarshal(WireFormatReader _wfr_)throws IOException {
            {
                // Each read must see the expected name at its position. A mismatched constructor
                // or field name throws with the reader's last position, and no field can be
                // skipped or reordered.
                java.lang.String _constructorSymbol_=_wfr_.readConstructorStart();
                if (!"LocalRendezvousCreationParams".equals(_constructorSymbol_)) {
                    throw new WireFormatException.UnexpectedConstructorException("LocalRendezvousCreationParams", _constructorSymbol_, _wfr_.getLastPosition());
                }
                java.lang.String _fieldSymbol_=_wfr_.readFieldStart();
                if (!"duration".equals(_fieldSymbol_)) {
                    throw new WireFormatException.UnexpectedFieldException("duration", _fieldSymbol_, _wfr_.getLastPosition());
                }
                Set<Integer> duration = Set.unmarshaller(WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_0=_wfr_.readFieldStart();
                if (!"responsesLimitedToOne".equals(_fieldSymbol_0)) {
                    throw new WireFormatException.UnexpectedFieldException("responsesLimitedToOne", _fieldSymbol_0, _wfr_.getLastPosition());
                }
                boolean responsesLimitedToOne = _wfr_.readBoolean();
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_1=_wfr_.readFieldStart();
                if (!"tag".equals(_fieldSymbol_1)) {
                    throw new WireFormatException.UnexpectedFieldException("tag", _fieldSymbol_1, _wfr_.getLastPosition());
                }
                java.lang.String tag = _wfr_.readString();
                _wfr_.readEnd();
                _wfr_.readEnd();
                // Building through the constructor means a decoded duration with two elements
                // raises IllegalArgumentException here, after the wire read has already succeeded.
                return new LocalRendezvousCreationParams(tag, duration, responsesLimitedToOne);
            }
        }

    }


}
