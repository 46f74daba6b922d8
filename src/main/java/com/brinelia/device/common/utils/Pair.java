/*
 * Two-value tuple with final fields, built through create. Its apply methods return a new Pair
 * with one or both fields transformed, leaving the original unchanged.
 */
package com.brinelia.device.common.utils;

public class Pair<F, S> {
  public final F first;
  public final S second;

  private Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  public static <F, S> Pair<F, S> create(F first, S second) {
    return new Pair<>(first, second);
  }

  /**
   * apply1 and apply2 reuse apply and pass the untouched field through an identity lambda.
   */
  public <A> Pair<A, S> apply1(Function1<F, A> func) {
    return apply(func, x -> x);
  }

  public <B> Pair<F, B> apply2(Function1<S, B> func) {
    return apply(x -> x, func);
  }

  public <A, B> Pair<A, B> apply(Function1<F, A> func1, Function1<S, B> func2) {
    return new Pair<>(func1.apply(first), func2.apply(second));
  }
}
