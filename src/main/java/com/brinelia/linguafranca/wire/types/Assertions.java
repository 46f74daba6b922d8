/*
 * Static argument checks. noNullElements walks the collection in iteration order and throws
 * IllegalArgumentException giving the index of the first null it meets.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.Collection;

public class Assertions {

	public static void noNullElements(Collection<?> collection) {
		int index = 0;
		for (Object element : collection) {
			if (element == null) throw new IllegalArgumentException("null element at index " + index);
			index++;
		}
	}

	private Assertions() {
	}

}
