/*
 * Four-value tuple with final fields, built through create. The apply methods return a new
 * Quadruple with fields transformed, leaving this one as it is. drop1 to drop4 return a Triple of
 * the other three fields, in their original order.
 */
package com.brinelia.device.common.utils;

public class Quadruple<F, S, T, Q> {
  public final F first;
  public final S second;
  public final T third;
  public final Q fourth;

  private Quadruple(F first, S second, T third, Q fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  public static <F, S, T, Q> Quadruple<F, S, T, Q> create(F first, S second, T third, Q fourth) {
    return new Quadruple<>(first, second, third, fourth);
  }

  /**
   * apply1 to apply4 route through apply with identity lambdas on the other three fields, so only
   * one field's value and type change.
   */
  public <A> Quadruple<A, S, T, Q> apply1(Function1<F, A> func) {
    return apply(func, x -> x, x -> x, x -> x);
  }

  public <B> Quadruple<F, B, T, Q> apply2(Function1<S, B> func) {
    return apply(x -> x, func, x -> x, x -> x);
  }

  public <C> Quadruple<F, S, C, Q> apply3(Function1<T, C> func) {
    return apply(x -> x, x -> x, func, x -> x);
  }

  public <D> Quadruple<F, S, T, D> apply4(Function1<Q, D> func) {
    return apply(x -> x, x -> x, x -> x, func);
  }

  /**
   * Calls each function once, from first to fourth; for example apply(x -> x + 1, ...) on (1, ...)
   * gives (2, ...).
   */
  public <A, B, C, D> Quadruple<A, B, C, D> apply(Function1<F, A> func1, Function1<S, B> func2, Function1<T, C> func3, Function1<Q, D> func4) {
    return new Quadruple<>(func1.apply(first), func2.apply(second), func3.apply(third), func4.apply(fourth));
  }

  /**
   * Each dropN omits the Nth field, so drop2 on (a, b, c, d) gives (a, c, d).
   */
  public Triple<S, T, Q> drop1() {
    return Triple.create(second, third, fourth);
  }

  public Triple<F, T, Q> drop2() {
    return Triple.create(first, third, fourth);
  }

  public Triple<F, S, Q> drop3() {
    return Triple.create(first, second, fourth);
  }

  public Triple<F, S, T> drop4() {
    return Triple.create(first, second, third);
  }
}
