/*
 * Holds a vault item and converts it to and from the wire format. The item has an optional
 * byte-sequence reference, a LocalVaultItemMetadata record and a byte-sequence body. Metadata is
 * written and read by delegating to LocalVaultItemMetadata's own marshaller and unmarshaller,
 * nested inside this item's metadata field frame. Fields travel in alphabetical order (body,
 * metadata, ref), and compareTo uses the same order. Unlike in LocalVaultItemHeader, the reference
 * here may be absent.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public class LocalVaultItem implements Comparable<LocalVaultItem> {

    /**
     * Zero or one reference; an empty set means the item has no reference.
     */
    private final Set<ByteSequence> ref;
    private final LocalVaultItemMetadata metadata;
    private final ByteSequence body;

    /**
     * Null checks on all three arguments come first, then the size of ref, and nothing is assigned
     * unless all pass. The set and the body are stored as passed.
     */
    public LocalVaultItem(Set<ByteSequence> ref, LocalVaultItemMetadata metadata, ByteSequence body) {
        super();
        if (ref == null) {
            throw new IllegalArgumentException("ref must not be null");
        }
        if (metadata == null) {
            throw new IllegalArgumentException("metadata must not be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("body must not be null");
        }
        // Only the upper bound is enforced, so an empty ref set is valid.
        if (ref.size() > 1) {
            throw new IllegalArgumentException("size of ref (" + ref.size() + ") is not within constraint: 0..1");
        }
        this.ref = ref;
        this.metadata = metadata;
        this.body = body;
    }

    public Set<ByteSequence> getRef() {
        return ref;
    }

    public LocalVaultItemMetadata getMetadata() {
        return metadata;
    }

    public ByteSequence getBody() {
        return body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means subclass instances never compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        LocalVaultItem other = ((LocalVaultItem) o);
        if (!ref.equals(other.ref)) {
            return false;
        }
        if (!metadata.equals(other.metadata)) {
            return false;
        }
        if (!body.equals(other.body)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds ref, metadata and body with 31 in that order. With only ref, result is 31 +
        // ref.hashCode() before metadata is mixed in, and reordering these lines would change
        // every hash.
        int result = 1;
        final int prime = 31;
        result = prime * result + ref.hashCode();
        result = prime * result + metadata.hashCode();
        result = prime * result + body.hashCode();
        return result;
    }

    @Override
    public int compareTo(LocalVaultItem o) {
        int cmp;
        LocalVaultItem other = (LocalVaultItem) o;
        // Body is compared first, then metadata through its own compareTo, then the ref set. Two
        // items with different bodies are therefore ordered by body regardless of their metadata.
        cmp = body.compareTo(other.body);
        if (cmp != 0) {
            return cmp;
        }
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
        return "LocalVaultItem(" + "ref: " + ref + ", metadata: " + metadata + ", body: " + body + ')' ;
    }

    public static final WireFormatMarshaller<LocalVaultItem> marshaller = new LocalVaultItemMarshaller();
    public static final WireFormatUnmarshaller<LocalVaultItem> unmarshaller = new LocalVaultItemUnmarshaller();
    private static class LocalVaultItemMarshaller implements WireFormatMarshaller<LocalVaultItem> {

        public void marshal(LocalVaultItem _localVaultItem_, WireFormatWriter _wfw_) throws IOException {
            // Layout: a LocalVaultItem constructor frame, then body, metadata and ref field frames
            // each closed by writeEnd, then a closing writeEnd. The metadata's own frames nest
            // inside the metadata field frame.
            _wfw_.writeConstructorStart("LocalVaultItem");
            _wfw_.writeFieldStart("body");
            ByteSequence.marshaller.marshal(_localVaultItem_.body, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("metadata");
            LocalVaultItemMetadata.marshaller.marshal(_localVaultItem_.metadata, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeFieldStart("ref");
            // The ref set is written through a Set marshaller built around the ByteSequence
            // element marshaller.
            Set.marshaller(ByteSequence.marshaller).marshal(_localVaultItem_.ref, _wfw_);
            _wfw_.writeEnd();
            _wfw_.writeEnd();
        }

    }


    private static class LocalVaultItemUnmarshaller implements WireFormatUnmarshaller<LocalVaultItem> {

        public LocalVaultItem unmarshal(WireFormatReader _wfr_)throws IOException {
            {
                // Reads fields strictly in the written order, and any name mismatch throws with
                // the reader's last position.
                java.lang.String _constructorSymbol_=_wfr_.readConstructorStart();
                if (!"LocalVaultItem".equals(_constructorSymbol_)) {
                    throw new WireFormatException.UnexpectedConstructorException("LocalVaultItem", _constructorSymbol_, _wfr_.getLastPosition());
                }
                java.lang.String _fieldSymbol_=_wfr_.readFieldStart();
                if (!"body".equals(_fieldSymbol_)) {
                    throw new WireFormatException.UnexpectedFieldException("body", _fieldSymbol_, _wfr_.getLastPosition());
                }
                ByteSequence body = ByteSequence.unmarshaller.unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_0=_wfr_.readFieldStart();
                if (!"metadata".equals(_fieldSymbol_0)) {
                    throw new WireFormatException.UnexpectedFieldException("metadata", _fieldSymbol_0, _wfr_.getLastPosition());
                }
                // Delegates to the metadata unmarshaller; the readEnd after it closes the metadata
                // field frame opened by readFieldStart.
                LocalVaultItemMetadata metadata = LocalVaultItemMetadata.unmarshaller.unmarshal(_wfr_);
                _wfr_.readEnd();
                java.lang.String _fieldSymbol_1=_wfr_.readFieldStart();
                if (!"ref".equals(_fieldSymbol_1)) {
                    throw new WireFormatException.UnexpectedFieldException("ref", _fieldSymbol_1, _wfr_.getLastPosition());
                }
                Set<ByteSequence> ref = Set.unmarshaller(ByteSequence.unmarshaller).unmarshal(_wfr_);
                _wfr_.readEnd();
                _wfr_.readEnd();
                // The constructor checks the decoded values again, so a ref set with two elements
                // throws IllegalArgumentException here even after a successful read.
                return new LocalVaultItem(ref, metadata, body);
            }
        }

    }


}
