package com.brinelia.linguafranca.wire.types;

import java.util.Iterator;

/**
 * An iterator that cannot remove elements.
 */
public abstract class ImmutableIterator<T> implements Iterator<T> {

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("immutable");
    }
}
