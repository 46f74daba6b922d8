/*
 * Callback interface that receives a whole sequence of errors in a single call.
 */
package com.brinelia.linguafranca.wire.types;

/**
 * Receives errors.
 */
public interface ErrorListener {

	void onErrors(Sequence<ErrorInfo> errors);

}
