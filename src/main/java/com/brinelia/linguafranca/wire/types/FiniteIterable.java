/*
 * Iterable with a known size, comparable to others of its own type U, whose elements are
 * themselves comparable.
 */
package com.brinelia.linguafranca.wire.types;

public interface FiniteIterable<T extends Comparable<T>, U extends FiniteIterable<T, U>> extends Iterable<T>, Comparable<U> {

	int size();

	boolean isEmpty();

}
