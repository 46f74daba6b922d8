/*
 * Orders finite iterables by size first, with the smaller first. Equal sizes are compared element
 * by element in iteration order, and the first non-zero element comparison is the result.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.Comparator;
import java.util.Iterator;

public class FiniteIterableComparator<T extends Comparable<T>, U extends FiniteIterable<T, U>> implements Comparator<U> {

	@Override
	public int compare(U o1, U o2) {
		int cmp = o1.size() - o2.size();
		if (cmp != 0) return Integer.signum(cmp);
		Iterator<T> iter1 = o1.iterator();
		Iterator<T> iter2 = o2.iterator();
		// The sizes are equal at this point, so iter2 has an element whenever iter1 does.
		while (iter1.hasNext()) {
			T t1 = iter1.next();
			T t2 = iter2.next();
			cmp = t1.compareTo(t2);
			if (cmp != 0) return cmp;
		}
		return 0;
	}

}
