/*
 * Abstract base for a family of four operation kinds. Its wire marshaller hands writing to each
 * subclass, and its unmarshaller reads the constructor symbol and dispatches on it. Reading
 * consumes the constructor start and end itself, so each subclass's static unmarshal only reads
 * what lies between them. The Visitor interface lets callers branch on the concrete kind without
 * casts.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatException;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.WireFormatMarshaller;
import com.brinelia.linguafranca.wire.types.WireFormatUnmarshaller;

import java.io.IOException;

public abstract class OperationType implements Comparable<OperationType>
{
	private static class OperationTypeMarshaller implements WireFormatMarshaller<OperationType>
	{
		@Override
		public void marshal(OperationType value, WireFormatWriter w) throws IOException
		{
			// Writing is left entirely to the subclass's marshal; nothing is emitted here.
			value.marshal(w);
		}
	}

	private static class OperationTypeUnmarshaller implements WireFormatUnmarshaller<OperationType>
	{
		@Override
		public OperationType unmarshal(WireFormatReader r) throws IOException
		{
			String constructorSymbol = r.readConstructorStart();
			if ("OperationCreate".equals(constructorSymbol))
			{
				OperationType operation = OperationCreate.unmarshal(r);
				// Closes the constructor opened by readConstructorStart above. If the subclass
				// reader also consumed this end, this call would read the following token instead.
				r.readEnd();
				return operation;
			}
			if ("OperationGet".equals(constructorSymbol))
			{
				OperationType operation = OperationGet.unmarshal(r);
				r.readEnd();
				return operation;
			}
			if ("OperationList".equals(constructorSymbol))
			{
				OperationType operation = OperationList.unmarshal(r);
				r.readEnd();
				return operation;
			}
			if ("OperationDelete".equals(constructorSymbol))
			{
				OperationType operation = OperationDelete.unmarshal(r);
				r.readEnd();
				return operation;
			}
			// Any symbol outside the four known names fails here. Adding an operation kind
			// therefore means adding a branch above and a method to Visitor.
			throw new WireFormatException.UnknownConstructorException(constructorSymbol, r.getLastPosition());
		}
	}

	public static final WireFormatMarshaller<OperationType> marshaller = new OperationTypeMarshaller();
	public static final WireFormatUnmarshaller<OperationType> unmarshaller = new OperationTypeUnmarshaller();

	protected abstract void marshal(WireFormatWriter w) throws IOException;

	public static interface Visitor<T>
	{
		T visitOperationCreate(OperationCreate operationCreate);
		T visitOperationGet(OperationGet operationGet);
		T visitOperationList(OperationList operationList);
		T visitOperationDelete(OperationDelete operationDelete);
	}

	public abstract <T> T acceptVisitor(Visitor<T> visitor);
}
