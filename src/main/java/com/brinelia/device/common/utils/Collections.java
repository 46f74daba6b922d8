/*
 * Static helpers that group, map, filter, subtract and union values held in the wire-format
 * Sequence and Set types. Each method builds a java.util HashSet or ArrayList from its input,
 * calls a caller-supplied Function1 or Function2 where it takes one, and converts the result with
 * the matching fromCollection factory. Set results pass through a HashSet, so results that are
 * equal by equals and hashCode collapse to one. Sequence results keep input order and duplicates.
 */
package com.brinelia.device.common.utils;

import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class Collections {

  /**
   * Private constructor, so this holder of static methods cannot be instantiated.
   */
  private Collections() {
  }

  /**
   * Buckets values by the key func returns and keeps encounter order inside each bucket. It then
   * returns the buckets as a Set of Sequences and drops the keys; for example [1,2,3,4] keyed by
   * parity yields {[1,3],[2,4]}. Keys match by HashMap equality, so a null key forms its own
   * bucket.
   */
  public static <K, V extends Comparable<V>> Set<Sequence<V>> groupBy(Sequence<V> values, Function1<V, K> func) {
    Map<K, List<V>> grouped = new HashMap<>();

    for (V v : values) {
      K k = func.apply(v);

      // The first value seen for a key creates its bucket; later values with an equal key append
      // to it.
      if (grouped.get(k) == null) {
        grouped.put(k, new ArrayList<>());
      }

      grouped.get(k).add(v);
    }

    java.util.Set<Sequence<V>> accumulator = new HashSet<>();

    for (List<V> group : grouped.values()) {
      accumulator.add(Sequence.fromCollection(group));
    }

    return Set.fromCollection(accumulator);
  }

  /**
   * Collects the head of every non-empty sequence; empty sequences add nothing, and equal heads
   * merge into one element.
   */
  public static <V extends Comparable<V>> Set<V> first(Set<Sequence<V>> values) {
    java.util.Set<V> accumulator = new HashSet<>();

    for (Sequence<V> seq : values) {
      if (!seq.isEmpty()) {
        accumulator.add(seq.get(0));
      }
    }

    return Set.fromCollection(accumulator);
  }

  public static <V extends Comparable<V>> Set<V> last(Set<Sequence<V>> values) {
    java.util.Set<V> accumulator = new HashSet<>();

    for (Sequence<V> seq : values) {
      // The isEmpty check keeps size() - 1 from reaching index -1.
      if (!seq.isEmpty()) {
        accumulator.add(seq.get(seq.size() - 1));
      }
    }

    return Set.fromCollection(accumulator);
  }

  /**
   * Equal results collapse, so the output can hold fewer elements than the input.
   */
  public static <A extends Comparable<A>, B extends Comparable<B>> Set<B> map(Set<A> values, Function1<A, B> func) {
    java.util.Set<B> accumulator = new HashSet<>();

    for (A a : values) {
      B b = func.apply(a);

      accumulator.add(b);
    }

    return Set.fromCollection(accumulator);
  }


  public static <A extends Comparable<A>, B extends Comparable<B>> Sequence<B> map(Sequence<A> values, Function1<A, B> func) {
    List<B> accumulator = new ArrayList<>();

    for (A a : values) {
      B b = func.apply(a);

      accumulator.add(b);
    }

    return Sequence.fromCollection(accumulator);
  }

  public static <A extends Comparable<A>> Sequence<A> filter(Sequence<A> values, Function1<A, Boolean> predicate) {
    List<A> accumulator = new ArrayList<>();

    for (A a : values) {
      Boolean result = predicate.apply(a);

      // A null Boolean from predicate throws NullPointerException on unboxing here.
      if (result) {
        accumulator.add(a);
      }
    }

    return Sequence.fromCollection(accumulator);
  }

  public static <A extends Comparable<A>> Set<A> filter(Set<A> values, Function1<A, Boolean> predicate) {
    java.util.Set<A> accumulator = new HashSet<>();

    for (A a : values) {
      Boolean result = predicate.apply(a);

      if (result) {
        accumulator.add(a);
      }
    }

    return Set.fromCollection(accumulator);
  }

  /**
   * Keeps each value for which predicate(other, value) is false against every element of others,
   * so empty others keeps all values. A match ends the inner scan early; the worst case makes one
   * call per value-and-other pair.
   */
  public static <V extends Comparable<V>> Set<V> subtract(Set<V> values, Set<V> others, Function2<V, V, Boolean> predicate) {
    java.util.Set<V> accumulator = new HashSet<>();

    for (V value : values) {
      boolean found = false;

      for (V other : others) {
        boolean result = predicate.apply(other, value);

        if (result) {
          found = true;
          break;
        }
      }

      if (!found) {
        accumulator.add(value);
      }
    }

    return Set.fromCollection(accumulator);
  }

  /**
   * Union of any number of sets; an element found in several inputs appears once.
   */
  public static <V extends Comparable<V>> Set<V> concat(Set<V>... values) {
    java.util.Set<V> accumulator = new HashSet<>();

    for (Set<V> set : values) {
      for (V value : set) {
        accumulator.add(value);
      }
    }

    return Set.fromCollection(accumulator);
  }
}
