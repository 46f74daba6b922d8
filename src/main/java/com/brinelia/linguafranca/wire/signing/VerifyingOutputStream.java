/*
 * Abstract output stream that collects the bytes written to it and, through subclasses, reports
 * from verify whether a given signature matches them.
 */
package com.brinelia.linguafranca.wire.signing;

import com.brinelia.linguafranca.wire.types.ByteSequence;

import java.io.OutputStream;

public abstract class VerifyingOutputStream extends OutputStream {

	public abstract boolean verify(ByteSequence signature);

}
