/*
 * Holds one of two alternatives, an interchange header or error info. Each constructor rejects
 * null and sets the other field to null, so exactly one of isInterchangeHeader and isErrorInfo
 * returns true. Callers test with those methods before calling the matching getter, because asking
 * for the absent alternative throws NoSuchElementException.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.NoSuchElementException;

public class ServiceResponseHeader {
    
    private final InterchangeHeader interchangeHeader;
    private final ErrorInfo errorInfo;
    
    public ServiceResponseHeader(InterchangeHeader interchangeHeader) {
        if (interchangeHeader == null) {
            throw new IllegalArgumentException("interchangeHeader must not be null");
        }
        this.interchangeHeader = interchangeHeader;
        this.errorInfo = null;
    }
    
    public ServiceResponseHeader(ErrorInfo errorInfo) {
        if (errorInfo == null) {
            throw new IllegalArgumentException("errorInfo must not be null");
        }
        this.errorInfo = errorInfo;
        this.interchangeHeader = null;
    }
    
    public boolean isInterchangeHeader() { return interchangeHeader != null; }
    
    public boolean isErrorInfo() { return errorInfo != null; }
    
    /**
     * The guard checks whether the other alternative is present, which under the constructor rule
     * is the same as this one being absent.
     */
    public InterchangeHeader getInterchangeHeader() {
        if (isErrorInfo()) {
            throw new NoSuchElementException("No interchange header present");
        }
        return interchangeHeader;
    }
    
    public ErrorInfo getErrorInfo() {
        if (isInterchangeHeader()) {
            throw new NoSuchElementException("No error info header present");
        }
        return errorInfo;
    }
    
}
