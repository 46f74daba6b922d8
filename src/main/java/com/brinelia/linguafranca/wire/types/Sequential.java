/*
 * Declares index-based access, which SequenceIterator combines with size to walk the elements.
 */
package com.brinelia.linguafranca.wire.types;

public interface Sequential<T> {
    T get(int index);
}
