/*
 * Unchecked exception that carries a non-null sequence of errors. Equality and hashing depend only
 * on that sequence. No message is passed to the superclass, so getMessage returns null, and
 * toString prints only the sequence, without the class name.
 */
package com.brinelia.linguafranca.wire.types;

/**
 * Unchecked exception carrying a sequence of {@link ErrorInfo} values.
 */
public class ErrorInfoWrapperException extends RuntimeException {

    private final Sequence<ErrorInfo> errors;

    public ErrorInfoWrapperException(Sequence<ErrorInfo> errors) {
        if (errors == null) throw new IllegalArgumentException("errors must not be null");
        this.errors = errors;
    }

    public Sequence<ErrorInfo> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return errors.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ErrorInfoWrapperException that = (ErrorInfoWrapperException) o;

        if (!errors.equals(that.errors)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return errors.hashCode();
    }
}
