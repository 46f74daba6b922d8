/*
 * An immediate successful result holding a value, which may be null; getErrors throws
 * NoSuchElementException because a success has no errors.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Success<T> extends ImmediateResult<T> {

	private final T result;

	public Success(T result) {
		this.result = result;
	}

	@Override
	public boolean isSuccess() {
		return true;
	}

	@Override
	public boolean isFailure() {
		return false;
	}

	@Override
	public Sequence<ErrorInfo> getErrors() {
		throw new NoSuchElementException("Operation succeeded: " + result);
	}

	@Override
	public T getResult() {
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Equality compares the value and the exact class, so a Success never equals an instance
		// of a subclass or of another Result type, even with the same value.
		return Objects.equals(result, ((Success) o).result);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(result);
	}

	@Override
	public String toString() {
		return String.format("Success(result: %s)", result);
	}

}
