/*
 * Immediate result for a failed operation, holding a non-empty sequence of errors. getResult
 * always throws NoSuchElementException with the errors in its message. Equality and hashing use
 * the errors alone, whatever T is.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.NoSuchElementException;

public class Failure<T> extends ImmediateResult<T> {

	private final Sequence<ErrorInfo> errors;

	public Failure(Sequence<ErrorInfo> errors) {
		if (errors == null) throw new IllegalArgumentException("errors must not be null");
		// Rejecting an empty sequence guarantees that every Failure reports at least one error.
		if (errors.isEmpty()) throw new IllegalArgumentException("errors must not be an empty sequence");
		this.errors = errors;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@Override
	public boolean isFailure() {
		return true;
	}

	@Override
	public Sequence<ErrorInfo> getErrors() {
		return errors;
	}

	@Override
	public T getResult() {
		throw new NoSuchElementException("Operation failed: " + errors);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Failure failure = (Failure) o;
		if (!errors.equals(failure.errors)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return errors.hashCode();
	}

	@Override
	public String toString() {
		return String.format("Failure(errors: %s)", errors);
	}

}
