/*
 * Wraps an ordered list of comparable elements and pairs it with nested codecs that write it to
 * and read it from the wire. The public constructor passes the input to Assertions.noNullElements,
 * then copies it into a private ArrayList, and every factory method goes through that constructor.
 * Reads go through get, size and iterator; SequenceIterator walks indexes through get. The
 * marshaller emits a sequence-start marker, then each element through the element marshaller, then
 * an end marker, and the unmarshaller expects the same order and stops at the end marker.
 */
package com.brinelia.linguafranca.wire.types;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Sequence<T extends Comparable<T>> implements FiniteIterable<T, Sequence<T>>, Sequential<T> {

    /**
     * A private copy, so later changes to the caller's collection do not show through; no method
     * shown here modifies it after construction.
     */
    private final List<T> value;
    
    /**
     * Builds a codec for whole sequences from one for single elements, so codecs compose; for
     * example, marshaller(WireFormatPrimitiveMarshallers.int32Marshaller) writes a Sequence of
     * Integer.
     */
    public static <T extends Comparable<T>> WireFormatMarshaller<Sequence<T>> marshaller(WireFormatMarshaller<T> marshaller) {
        return new ListSequenceMarshaller<>(marshaller);
    }
    
    public static <T extends Comparable<T>> WireFormatUnmarshaller<Sequence<T>> unmarshaller(WireFormatUnmarshaller<T> unmarshaller) {
        return new ListSequenceUnmarshaller<>(unmarshaller);
    }
    
    public static <T extends Comparable<T>> Sequence<T> fromCollection(Collection<T> coll) {
        return new Sequence<>(coll);
    }
    
    @SafeVarargs
    public static <T extends Comparable<T>> Sequence<T> create(T... elements) {
        // Arrays.asList only views the varargs array; the constructor's copy keeps the Sequence
        // independent of that array.
        return new Sequence<>(Arrays.asList(elements));
    }
    
    public static <T extends Comparable<T>> Sequence<T> empty() {
        return new Sequence<>(Collections.<T>emptyList());
    }
    
    public Sequence(Collection<? extends T> collection) {
        if (collection == null) {
            throw new IllegalArgumentException("collection must not be null");
        }
        Assertions.noNullElements(collection);
        
        value = new ArrayList<>(collection);
    }
    
    public T get(int index) {
        return value.get(index);
    }
    
    public int size() {
        return value.size();
    }
    
    public boolean isEmpty() {
        return value.isEmpty();
    }
    
    public Iterator<T> iterator() {
        return new SequenceIterator<>(this);
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        
        Sequence other = (Sequence) object;
        // List.equals compares element by element in order, so [1, 2] and [2, 1] differ; the
        // getClass check above means a subclass instance never equals a plain Sequence.
        return value.equals(other.value);
    }
    
    @Override
    public int hashCode() {
        return value.hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append('[');
        
        for (T element : this) {
            // A length above 1 means something already follows the opening bracket, so the
            // separator goes before every element but the first: 1, 2, 3 gives [1, 2, 3].
            if (buf.length() > 1)
                buf.append(", ");
            buf.append(element);
        }
        
        buf.append(']');
        return buf.toString();
    }
    
    public int compareTo(Sequence<T> other) {
        return new FiniteIterableComparator<T, Sequence<T>>().compare(this, other);
    }

    private static class ListSequenceMarshaller<T extends Comparable<T>> implements WireFormatMarshaller<Sequence<T>> {
        
        private final WireFormatMarshaller<T> marshaller;
        
        public ListSequenceMarshaller(WireFormatMarshaller<T> marshaller) {
            this.marshaller = marshaller;
        }
        
        public void marshal(Sequence<T> value, WireFormatWriter w) throws IOException {
            w.writeSequenceStart();
            for (T element : value) {
                marshaller.marshal(element, w);
            }
            w.writeEnd();
        }
        
    }
    
    private static class ListSequenceUnmarshaller<T extends Comparable<T>> implements WireFormatUnmarshaller<Sequence<T>> {
        
        private final WireFormatUnmarshaller<T> unmarshaller;
        
        public ListSequenceUnmarshaller(WireFormatUnmarshaller<T> unmarshaller) {
            this.unmarshaller = unmarshaller;
        }

        public Sequence<T> unmarshal(WireFormatReader r) throws IOException {
            r.readSequenceStart();
            // An end marker right after the start means zero elements; the end marker is consumed
            // so the reader is left past this sequence.
            if (r.isPositionedBeforeEndMarker()) {
                r.readEnd();
                return new Sequence<>(Collections.<T>emptyList());
            }
            
            ArrayList<T> elements = new ArrayList<>();
            // Each element unmarshaller call has to consume one whole element so that the loop
            // reaches the end marker; the collected list then goes through the constructor's
            // checks.
            while (! r.isPositionedBeforeEndMarker()) {
                T element = unmarshaller.unmarshal(r);
                elements.add(element);
            }
            r.readEnd();
            return new Sequence<>(elements);
        }
        
    }
    
}
