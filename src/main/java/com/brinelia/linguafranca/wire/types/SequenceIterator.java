/*
 * Walks any indexable sequence by position, calling get(pos) and then advancing pos while pos is
 * below size(), which is re-read on each hasNext call.
 */
package com.brinelia.linguafranca.wire.types;

public class SequenceIterator<T extends Comparable<T>, U extends FiniteIterable<T, U> & Sequential<T>> extends ImmutableIterator<T> {
    
    private final U sequence;
    private int pos;
    
    public SequenceIterator(U sequence) {
        this.sequence = sequence;
        this.pos = 0;
    }
    
    public boolean hasNext() {
        return pos < sequence.size();
    }
    
    public T next() {
        return sequence.get(pos++);
    }
    
}
