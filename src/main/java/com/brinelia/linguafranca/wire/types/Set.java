/*
 * Wraps a sorted collection of comparable elements with no duplicates and pairs it with nested
 * codecs for the wire. The constructor passes the input to Assertions.noNullElements and copies it
 * into a TreeSet, so elements are ordered by their compareTo and any two that compare as 0 keep
 * only one entry. Iteration, toString and marshalling all walk that TreeSet in ascending order.
 * The unmarshaller rebuilds the set through the same constructor, so repeated elements read from
 * the wire collapse.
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
import java.util.TreeSet;

public class Set<T extends Comparable<T>> implements FiniteIterable<T, Set<T>> {

    /**
     * Kept in natural ordering; for example, create(3, 1, 3) stores 1 and 3 and has size 2.
     */
    private final TreeSet<T> value;
    
    public static <T extends Comparable<T>> WireFormatMarshaller<Set<T>> marshaller(WireFormatMarshaller<T> marshaller) {
        return new SetMarshaller<>(marshaller);
    }
    
    public static <T extends Comparable<T>> WireFormatUnmarshaller<Set<T>> unmarshaller(WireFormatUnmarshaller<T> unmarshaller) {
        return new SetUnmarshaller<>(unmarshaller);
    }
    
    public static <T extends Comparable<T>> Set<T> fromCollection(Collection<T> coll) {
        return new Set<>(coll);
    }
    
    @SafeVarargs
    public static <T extends Comparable<T>> Set<T> create(T... elements) {
        return new Set<>(Arrays.asList(elements));
    }
    
    public static <T extends Comparable<T>> Set<T> fromNullable(T element) {
        // Maps null to the empty set and any other value to a one-element set, so an optional
        // value becomes a set of size 0 or 1.
        return element != null ? fromCollection(Collections.singleton(element)) : Set.<T>empty();
    }
    
    public static <T extends Comparable<T>> Set<T> empty() {
        return new Set<>(Collections.<T>emptySet());
    }
    
    public Set(Collection<? extends T> collection) {
        if (collection == null) {
            throw new IllegalArgumentException("collection must not be null");
        }
        Assertions.noNullElements(collection);
        value = new TreeSet<>(collection);
    }

    public int size() {
        return value.size();
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    public Iterator<T> iterator() {
        return new SetIterator<>(this);
    }
    
    /**
     * Forwards to the TreeSet's own iterator, reaching the private field through nested-class
     * access, so elements come out in ascending order.
     */
    public static class SetIterator<T extends Comparable<T>> extends ImmutableIterator<T> {
        
        private final Iterator<T> iterator;
        
        public SetIterator(Set<T> set) {
            this.iterator = set.value.iterator();
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public T next() {
            return iterator.next();
        }
        
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        
        Set other = (Set) object;
        // TreeSet equality holds when both sets contain the same elements, whatever the insertion
        // order, so create(2, 1) equals create(1, 2).
        return value.equals(other.value);
    }
    
    @Override
    public int hashCode() {
        return value.hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append('{');
        
        for (T element : this) {
            // Same separator rule as in Sequence.toString: 1, 2 gives {1, 2}.
            if (buf.length() > 1)
                buf.append(", ");
            buf.append(element);
        }
        
        buf.append('}');
        return buf.toString();
    }
    
    public int compareTo(Set<T> other) {
        return new FiniteIterableComparator<T, Set<T>>().compare(this, other);
    }
    
    private static class SetMarshaller<T extends Comparable<T>> implements WireFormatMarshaller<Set<T>> {
        
        private final WireFormatMarshaller<T> marshaller;
        
        public SetMarshaller(WireFormatMarshaller<T> marshaller) {
            this.marshaller = marshaller;
        }
        
        public void marshal(Set<T> value, WireFormatWriter w) throws IOException {
            w.writeSetStart();
            // Elements are written in ascending order because the iterator walks the TreeSet.
            for (T element : value) {
                marshaller.marshal(element, w);
            }
            w.writeEnd();
        }
        
    }
    
    private static class SetUnmarshaller<T extends Comparable<T>> implements WireFormatUnmarshaller<Set<T>> {
        
        private final WireFormatUnmarshaller<T> unmarshaller;
        
        public SetUnmarshaller(WireFormatUnmarshaller<T> unmarshaller) {
            this.unmarshaller = unmarshaller;
        }

        public Set<T> unmarshal(WireFormatReader r) throws IOException {
            r.readSetStart();
            // An empty set on the wire is a start marker followed directly by an end marker, and
            // that end marker is consumed before returning.
            if (r.isPositionedBeforeEndMarker()) {
                r.readEnd();
                return new Set<>(Collections.<T>emptySet());
            }
            
            // Elements are gathered in a list first and handed to the constructor, which sorts
            // them and drops duplicates; wire order 5, 2, 5 reads as {2, 5}.
            ArrayList<T> elements = new ArrayList<>();
            while (! r.isPositionedBeforeEndMarker()) {
                T element = unmarshaller.unmarshal(r);
                elements.add(element);
            }
            r.readEnd();
            return new Set<>(elements);
        }
        
    }
    
}
