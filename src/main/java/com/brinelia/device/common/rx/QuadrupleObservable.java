/*
 * Works like the pair version but with four slots: a Quadruple is lifted so that exactly one
 * element comes from an Observable, produced by a caller function or by ResultObservable.from,
 * while the other three are wrapped in Observable.just. zip then rebuilds a Quadruple from one
 * item of each stream. The four streams are public fields, so callers can also subscribe to them
 * separately instead of zipping.
 */
package com.brinelia.device.common.rx;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Quadruple;
import com.brinelia.linguafranca.wire.types.Result;

import rx.Observable;

public class QuadrupleObservable<F, S, T, Q> {

    public final Observable<F> first;
    public final Observable<S> second;
    public final Observable<T> third;
    public final Observable<Q> fourth;

    private QuadrupleObservable(Observable<F> f, Observable<S> s, Observable<T> t, Observable<Q> q) {
        this.first = f;
        this.second = s;
        this.third = t;
        this.fourth = q;
    }

    /**
     * The function is applied eagerly inside lift1; its result type A replaces F in the first
     * slot, while S, T and Q pass through unchanged.
     */
    public static <A, F, S, T, Q> QuadrupleObservable<A, S, T, Q> lift1(Quadruple<F, S, T, Q> quadruple, Function1<F, Observable<A>> from) {
        return new QuadrupleObservable<>(
                from.apply(quadruple.first),
                Observable.just(quadruple.second),
                Observable.just(quadruple.third),
                Observable.just(quadruple.fourth)
        );
    }

    public static <B, F, S, T, Q> QuadrupleObservable<F, B, T, Q> lift2(Quadruple<F, S, T, Q> quadruple, Function1<S, Observable<B>> from) {
        return new QuadrupleObservable<>(
                Observable.just(quadruple.first),
                from.apply(quadruple.second),
                Observable.just(quadruple.third),
                Observable.just(quadruple.fourth)
        );
    }

    public static <C, F, S, T, Q> QuadrupleObservable<F, S, C, Q> lift3(Quadruple<F, S, T, Q> quadruple, Function1<T, Observable<C>> from) {
        return new QuadrupleObservable<>(
                Observable.just(quadruple.first),
                Observable.just(quadruple.second),
                from.apply(quadruple.third),
                Observable.just(quadruple.fourth)
        );
    }

    public static <D, F, S, T, Q> QuadrupleObservable<F, S, T, D> lift4(Quadruple<F, S, T, Q> quadruple, Function1<Q, Observable<D>> from) {
        return new QuadrupleObservable<>(
                Observable.just(quadruple.first),
                Observable.just(quadruple.second),
                Observable.just(quadruple.third),
                from.apply(quadruple.fourth)
        );
    }

    /**
     * Requires the fourth element to be a Result whose value type is Comparable; the other three
     * are left as they are.
     */
    public static <F, S, T, Q extends Comparable<Q>> QuadrupleObservable<F, S, T, Q> lift4(Quadruple<F, S, T, Result<Q>> quadruple) {
        return new QuadrupleObservable<>(
                Observable.just(quadruple.first),
                Observable.just(quadruple.second),
                Observable.just(quadruple.third),
                ResultObservable.from(quadruple.fourth)
        );
    }

    /**
     * Emits at most one Quadruple, because three of the sources each emit a single item; an empty
     * lifted stream gives no output, and an error from any source fails the whole zip.
     */
    public Observable<Quadruple<F, S, T, Q>> zip() {
        return Observable.zip(first, second, third, fourth, (f, s, t, q) -> Quadruple.create(f, s, t, q));
    }

}
