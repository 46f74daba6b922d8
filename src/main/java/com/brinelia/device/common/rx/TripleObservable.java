package com.brinelia.device.common.rx;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Triple;
import com.brinelia.linguafranca.wire.types.Result;

import rx.Observable;

/**
 * This class allows for chaining {@link Observable} operations on triples, by applying the
 * Functor methods to a specific element of a triple, the result object will contain an
 * {@link Observable} for the corresponding element and just values for the others.
 * <p>
 * The methods {@link #lift1(Triple, Function1)}, {@link #lift2(Triple, Function1)},
 * {@link #lift3(Triple, Function1)} or {@link #lift3(Triple)} can be used in a chain for individual
 * element flat mappings and will compose into a single zip operation.
 * <p>
 * In order to retrieve the concatenated flat-mapped value, use the {@link #zip()} method which will
 * produce the {@link Observable} representing the {@link Triple} in the initial order.
 *
 * @param <F> - the type of the first element of the Triple
 * @param <S> - the type of the second element of the Triple
 * @param <T> - the type of the third element of the Triple
 */
public class TripleObservable<F, S, T> {

    private final Observable<F> first;
    private final Observable<S> second;
    private final Observable<T> third;

    private TripleObservable(final Observable<F> first, final Observable<S> second, final Observable<T> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <V, F, S, T> TripleObservable<V, S, T> lift1(Triple<F, S, T> triple, Function1<F, Observable<V>> mapping) {
        return new TripleObservable<>(mapping.apply(triple.first), Observable.just(triple.second), Observable.just(triple.third));
    }

    public static <V, F, S, T> TripleObservable<F, V, T> lift2(Triple<F, S, T> triple, Function1<S, Observable<V>> mapping) {
        return new TripleObservable<>(Observable.just(triple.first), mapping.apply(triple.second), Observable.just(triple.third));
    }

    public static <V, F, S, T> TripleObservable<F, S, V> lift3(Triple<F, S, T> triple, Function1<T, Observable<V>> mapping) {
        return new TripleObservable<>(Observable.just(triple.first), Observable.just(triple.second), mapping.apply(triple.third));
    }

    public static <F, S, T extends Comparable<T>> TripleObservable<F, S, T> lift3(Triple<F, S, Result<T>> result) {
        return new TripleObservable<>(Observable.just(result.first), Observable.just(result.second), ResultObservable.from(result.third));
    }

    public Observable<Triple<F, S, T>> zip() {
        return Observable.zip(first, second, third, (f, s, t) -> Triple.create(f, s, t));
    }

}
