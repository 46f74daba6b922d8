/*
 * Stands as one operation kind among the OperationType variants, carrying no data, so one shared
 * instance serves every use and compares, hashes and serializes by identity alone.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

public class OperationDelete extends OperationType implements Comparable<OperationType>
{
	public static final OperationDelete instance = new OperationDelete();

	private OperationDelete()
	{
	}

	@Override
	public boolean equals(Object object)
	{
		return this == object;
	}

	@Override
	public int hashCode()
	{
		// A fixed constant agrees with identity equals because only one instance can exist.
		return 1038554578;
	}

	@Override
	public int compareTo(OperationType object)
	{
		if (this == object)
		{
			return 0;
		}
		return getClass().getName().compareTo(object.getClass().getName());
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
				.append("OperationDelete(")
				.append(')')
				.toString();
	}

	@Override
	protected void marshal(WireFormatWriter w) throws IOException
	{
		OperationDelete value = this;
		w.writeConstructorStart("OperationDelete");
		// Only the tag and an end marker are written, so unmarshal needs nothing from the reader
		// and simply returns the singleton.
		w.writeEnd();
	}

	public static OperationType unmarshal(WireFormatReader r) throws IOException
	{
		return instance;
	}

	@Override
	public <T> T acceptVisitor(Visitor<T> visitor)
	{
		return visitor.visitOperationDelete(this);
	}
}
