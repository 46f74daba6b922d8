/*
 * Holds three values of independent types in public final fields, created only through the static
 * factory; the apply methods map the values into a new triple, and the single-slot variants pass
 * the other two values through unchanged.
 */
package com.brinelia.device.common.utils;

public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    private Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <F, S, T> Triple<F, S, T> create(F first, S second, T third) {
        return new Triple<>(first, second, third);
    }

    public <A> Triple<A, S, T> apply1(Function1<F, A> func) {
        return apply(func, x -> x, x -> x);
    }

    public <B> Triple<F, B, T> apply2(Function1<S, B> func) {
        return apply(x -> x, func, x -> x);
    }

    public <C> Triple<F, S, C> apply3(Function1<T, C> func) {
        return apply(x -> x, x -> x, func);
    }

    /**
     * Builds a four-element Quadruple whose last two slots both hold the same third value.
     */
    public Quadruple<F, S, T, T> expend3() {
        return Quadruple.create(first, second, third, third);
    }

    public <A, B, C> Triple<A, B, C> apply(Function1<F, A> func1, Function1<S, B> func2, Function1<T, C> func3) {
        // Each function runs exactly once, in order first, second, third; this triple is left
        // unchanged.
        return new Triple<>(func1.apply(first), func2.apply(second), func3.apply(third));
    }
}
