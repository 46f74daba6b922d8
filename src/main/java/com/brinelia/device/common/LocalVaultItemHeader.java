/*
 * Pairs a reference with a LocalVaultItemMetadata record and converts the pair to and from the
 * wire format. It uses the same metadata type as LocalVaultItem, but the reference must always be
 * present and there is no body. Both fields must be non-null, and there are no size rules because
 * neither field is a set. The marshaller writes metadata then ref inside one constructor frame,
 * delegating to each field type's marshaller. The unmarshaller reads them back in that order, and
 * compareTo uses the same order.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalVaultItemHeader implements Comparable<LocalVaultItemHeader> {

    private final ByteSequence ref;
    private final LocalVaultItemMetadata metadata;

    /**
     * Both arguments are checked for null before either field is assigned, and they are stored as
     * passed.
     */
    public LocalVaultItemHeader(ByteSequence ref, LocalVaultItemMetadata metadata) {
        super();
        if (ref == null) {
            throw new IllegalArgumentException("ref must not be null");
        }
        if (metadata == null) {
            throw new IllegalArgumentException("metadata must not be null");
        }
        this.ref = ref;
        this.metadata = metadata;
    }

    public ByteSequence getRef() {
        return ref;
    }

    public LocalVaultItemMetadata getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means a subclass instance is never equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        LocalVaultItemHeader other = ((LocalVaultItemHeader) o);
        if (!ref.equals(other.ref)) {
            return false;
        }
        if (!metadata.equals(other.metadata)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The result is 31 * (31 + ref.hashCode()) + metadata.hashCode(), so swapping the two fold
        // lines changes the hash.
        int result = 1;
        final int prime = 31;
        result = prime * result + ref.hashCode();
        result = prime * result + metadata.hashCode();
        return result;
    }

    @Override
    public int compareTo(LocalVaultItemHeader o) {
        int cmp;
        LocalVaultItemHeader other = (LocalVaultItemHeader) o;
        // Metadata is compared first, so headers sort by metadata and fall back to ref only when
        // metadata compares equal.
        cmp = metadata.compareTo(other.metadata);
        if (cmp != 0) {
            return cmp;
        }
        cmp = ref.compareTo(other.ref);
        if (cmp != 0) {
            return cmp;
        }
        return cmp;
    }

    @Override
    public String toString() {
        return "LocalVaultItemHeader(" + "ref: " + ref + ", metadata: " + metadata + ')' ;
    }

    public static final WireFormatMarshaller<LocalVaultItemHeader> marshaller = new LocalVaultItemHeaderMarshaller();
    public static final WireFormatUnmarshaller<LocalVaultItemHeader> unmarshaller = new LocalVaultItemHeaderUnmarshaller();
    private static class LocalVaultItemHeaderMarshaller implements WireFormatMarshaller<LocalVaultItemHeader> {

        public void marshal(LocalVaultItemHeader _localVaultItemHeader_, WireFormatWriter _wfw_) throws IOException {
            // Layout: a LocalVaultItemHeader constructor frame holding a metadata field frame and
            // then a ref field frame, each closed by writeEnd, followed by the closing writeEnd.
            // The unmarshaller expects exactly this sequence.
            _wfw_.writeConstructorStart("LocalVaultItemHeader");
            _wfw_.writeFieldStart("metadata");
            LocalVaultItemMetadata.marshaller.marshal(_localVaultItemHeader_.metadata, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("ref");
            ByteSequence.marshaller.marshal(_localVaultItemHeader_.ref, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeEnd();
        }

    }


    private static class LocalVaultItemHeaderUnmarshaller implements WireFormatUnmarshaller<LocalVaultItemHeader> {

        public LocalVaultItemHeader unmarshal(WireFormatReader _wfr_)throws IOException {
            {
                // Constructor and field names are checked at each position. Any mismatch throws
                // with the reader's last position, and fields cannot be reordered or skipped.
                java.lang.String _constructorSymbol_=_wfr_.readConstructorStart();
                if (!"LocalVaultItemHeader".equals(_constructorSymbol_)) {
                    throw new WireFormatException.UnexpectedConstructorException("LocalVaultItemHeader", _constructorSymbol_, _wfr_.getLastPosition());
                }
                java.lang.String _fieldSymbol_=_wfr_.readFieldStart();
                if (!"metadata".equals(_fieldSymbol_)) {
                    throw new WireFormatException.UnexpectedFieldException("metadata", _fieldSymbol_, _wfr_.getLastPosition());
                }
                LocalVaultItemMetadata metadata = LocalVaultItemMetadata.unmarshaller.unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_0=_wfr_.readFieldStart();
                if (!"ref".equals(_fieldSymbol_0)) {
                    throw new WireFormatException.UnexpectedFieldException("ref", _fieldSymbol_0, _wfr_.getLastPosition());
                }
                ByteSequence ref = ByteSequence.unmarshaller.unmarshal(_wfr_);
                _wfr_.readEnd();
                _wfr_.readEnd();
                // Builds through the constructor, so decoded values get the same null checks as
                // any other caller's.
                return new LocalVaultItemHeader(ref, metadata);
            }
        }

    }


}
